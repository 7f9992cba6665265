/*
 * Runs three programs that read or write files: Step1_ExtractIssueID2 gets its paths as options,
 * while CheckDLChanges and ImportDsm use fixed absolute paths. For those two, withPathAside moves
 * whatever already stands at the path into a sibling folder, lets the test build its fixture there
 * and restores the original afterwards, even when the test fails. run swaps System.out to capture
 * printed text, and one test starts the extractor in a child JVM so that its exit code can be
 * checked.
 */
package edu.rendanor.cs.issuespace.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/** Step1_ExtractIssueID2, CheckDLChanges and ImportDsm, on the paths their code names. */
public class PathProgramsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * System.out is restored in finally, so a throwing program leaves later tests writing to the
	 * real console.
	 */
	private static String run(Runnable program) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			program.run();
		} finally {
			System.setOut(old);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Runs the test with what stands at path moved aside, then removes what the test made there
	 * (with the folders above path it had to create) and puts the original back.
	 */
	private static void withPathAside(File path, ThrowingRunnable test) throws Throwable {
		// Walks up from the parent of path and keeps the highest folder that does not exist yet;
		// e.g. if /Users exists but /Users/analyst does not, created is /Users/analyst, and it
		// stays null when the parent already exists.
		File created = null;
		for (File f = path.getAbsoluteFile().getParentFile(); f != null && !f.exists(); f = f.getParentFile())
			created = f;
		File aside = null;
		if (path.exists()) {
			// The aside folder is made next to path, so the move is a rename inside one directory.
			aside = Files.createTempDirectory(path.getParentFile().toPath(), "aside").toFile();
			Files.move(path.toPath(), new File(aside, path.getName()).toPath());
		}
		try {
			test.run();
		} finally {
			// Deleting the highest created folder also removes every folder made below it;
			// otherwise only what now stands at path is removed.
			FileUtils.deleteQuietly(created != null ? created : path);
			if (aside != null) {
				// The original goes back only after the deletion, once path is free again.
				Files.move(new File(aside, path.getName()).toPath(), path.toPath());
				aside.delete();
			}
		}
	}

	@Test
	public void extractsTheFirstKeyOfEachLine() throws Exception {
		File jira = tmp.newFolder("jira");
		// The two key elements stand on separate lines, and each line yields its key.
		FileUtils.writeStringToFile(new File(jira, "a.xml"),
				"<item>\n<key id=\"101\">HADOOP-1</key>\n<title>x</title>\n<key id=\"7\">HADOOP-22</key>\n", "UTF-8");
		File out = new File(tmp.getRoot(), "bugs.csv");
		Step1_ExtractIssueID2.main(new String[] { "-jira", jira.getPath(), "-out", out.getPath() });
		assertEquals(Arrays.asList("BugID", "HADOOP-1", "HADOOP-22"), Files.readAllLines(out.toPath()));
	}

	@Test
	public void missingOptionPrintsHelpAndExitsWithOne() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				Step1_ExtractIssueID2.class.getName(), "-jira", tmp.getRoot().getPath())
				.redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so a full pipe cannot block the child; stderr
		// is merged into the same stream.
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(1, p.waitFor());
		assertTrue(output, output.contains("Missing required option: out"));
		assertTrue(output, output.contains("-out,--outBugIDs"));
	}

	@Test
	public void reportsLabelsWhoseValueMovedMoreThanFiveHundredths() throws Throwable {
		File file = new File("/Users/analyst/Downloads/dl-output.txt");
		withPathAside(file, () -> {
			file.getParentFile().mkdirs();
			// Each block is a marker line, an issue label, then label and value pairs; values
			// change 0.50→0.52 (0.02), →0.60 (0.08), →0.61 (0.01) and 0.30→0.31, so only s3 passes
			// 0.05, and ISSUE-1 is the one issue counted.
			FileUtils.writeLines(file, Arrays.asList(
					"Generate Strutual DSM", "ISSUE-1", "0.50", "s2", "0.52", "s3", "0.60", "s4", "0.61", "end",
					"Generate Strutual DSM", "ISSUE-2", "0.30", "t2", "0.31"));
			String out = run(() -> {
				try {
					CheckDLChanges.main(new String[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			List<String> lines = Arrays.asList(out.split("\\R"));
			assertEquals(2, lines.size());
			// The change is measured from the previous value, not the first: against 0.50, s4
			// would also have moved by 0.11.
			assertTrue(lines.get(0), lines.get(0).startsWith("s3 ,0.0"));
			assertEquals("# of issue DL changed :   1", lines.get(1));
		});
	}

	@Test
	public void listsTheImportCommandOfEachSnapshot() throws Throwable {
		File cases = new File("/Users/analyst/Downloads/cases");
		withPathAside(cases, () -> {
			cases.mkdirs();
			// notes.txt sits beside the two snapshots and gets no import command.
			for (String name : new String[] { "ABC-v1.dsm", "ABC-v2.dsm", "notes.txt" })
				new File(cases, name).createNewFile();
			String out = run(() -> {
				try {
					ImportDsm.main(new String[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			String[] lines = out.split("\\R");
			assertEquals(4, lines.length);
			assertTrue(lines[0], lines[0].startsWith("echo \"bin/dv8-console minos:import-dsm"));
			// The part after the dash, v1, becomes -name, and the part before it, ABC, names the
			// project file under a fixed Documents path.
			assertTrue(out.contains("-name v1 -project /Users/analyst/Documents/IssueSpace-cases/dv8-projects/ABC.dv8-proj"
					+ " /Users/analyst/Downloads/cases/ABC-v1.dsm\n"));
			assertTrue(out.contains("-name v2 "));
		});
	}
}
