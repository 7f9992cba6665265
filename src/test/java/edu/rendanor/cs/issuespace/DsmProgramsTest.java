/*
 * Writes small DSM and CSV inputs into a temporary folder, runs each program either through
 * Jobs.inDir with its main class name or by calling its main directly, and checks the lines it
 * prints or the files it writes. Each DSM here has the same layout: the type list in brackets, the
 * file count, one row of space-separated cells per file (one character per type, or 0), then the
 * file names. The DSM constant is shared by three tests; the others build their own inputs.
 */
package edu.rendanor.cs.issuespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;
import edu.rendanor.cs.issuespace.parser.dsm.parseDSM;
import edu.rendanor.cs.issuespace.parser.dsm.programSeedRandom;
import edu.rendanor.cs.issuespace.program.CalculateEconomicSaving;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The DSM-based issuespace programs, each run as its README command does, and the rules they rest on. */
public class DsmProgramsTest {
	/**
	 * A new folder for each test, removed afterwards by JUnit, so the inputs of one test never
	 * show up in the folder another test scans.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * 8 files: 0<->1 a cycle; 2 implements 3 and 4 depends on both (improper inheritance); six
	 * dependents of 6 (an unstable API); 7 only has an Include dependency, a kind parseDSM drops,
	 * so it stands alone (modularity violation).
	 */
	static final String DSM = "[Call,Use,Implement,Include]\n8\n"
			+ "0 1000 0 0 0 0 1000 0\n"
			+ "0100 0 0 0 0 0 1000 0\n"
			+ "0 0 0 0010 0 0 1000 0\n"
			+ "0 0 0 0 0 0 1000 0\n"
			+ "0 0 1000 1000 0 0 1100 0\n"
			+ "0 0 0 0 0 0 1000 0\n"
			+ "0 0 0 0 0 0 0 0\n"
			+ "0001 0 0 0 0 0 0 0\n"
			+ "src.f0_cc\nsrc.f1_cc\nsrc.f2_cc\nsrc.f3_cc\nsrc.f4_cc\nsrc.f5_cc\nsrc.f6_cc\nsrc.f7_cc\n";

	@Test
	public void analyzeDsmPrintsOneRowPerDsmOfTheFolder() throws Exception {
		File dir = tmp.getRoot();
		// The file name without .dsm becomes the first field of its row, as the expected rows
		// show.
		Jobs.write(dir, "rand-dsm/101835.dsm", DSM);
		// One Call from x.A to x.B; the expected row gives size 2 and 0 for all three issue
		// counts.
		Jobs.write(dir, "rand-dsm/7.dsm", "[Call]\n2\n0 1\n0 0\nx.A\nx.B\n");
		// Not a .dsm file; the expected output has no row for it.
		Jobs.write(dir, "rand-dsm/notes.txt", "skipped");
		// \\R splits on any line break, so the check holds whatever separator the program prints.
		List<String> out = Arrays.asList(Jobs.inDir(dir, "edu.rendanor.cs.issuespace.program.ProgramAnalyzeDSM").split("\\R"));
		assertEquals("IssueID, DSM Size, Unstable API Occurence, Cycle Occurence, Modularity Violation Occurence", out.get(0));
		// Compared as sets because the test does not fix the order in which the folder's files are
		// read.
		assertEquals(new HashSet<String>(Arrays.asList("101835,8,1,1,1", "7,2,0,0,0")),
				new HashSet<String>(out.subList(1, out.size())));
	}

	@Test
	public void dsmTestPrintsTheParsedDsm() throws Exception {
		Jobs.write(tmp.getRoot(), "test/101835.dsm", DSM);
		String out = Jobs.inDir(tmp.getRoot(), "edu.rendanor.cs.issuespace.parser.dsm.test");
		// The dump starts with the name of the file without .dsm, then the size.
		assertTrue(out, out.startsWith("101835 size=8"));
		// File 4's row of the 0/1 matrix: its cells for files 2, 3 and 6 are 1, the Call+Use cell
		// included.
		assertTrue(out, out.contains("0 0 1 1 0 0 1 0") && out.contains("src.f7_cc"));
	}

	@Test
	public void parseDsmCountsArchitectureIssues() throws Exception {
		IssueDsm d = parseDSM.parse(Jobs.write(tmp.getRoot(), "a.dsm", DSM).getPath());
		assertEquals("a", d.issueID);
		assertEquals(8, d.size);
		// a Call+Use cell counts two dependencies but one matrix entry
		assertEquals(12, d.depCount);
		// Eleven non-Include cells, the Call+Use one counted twice, make the 12 above; in the
		// matrix that cell is a single 1.
		assertEquals(1, d.matrix[4][6]);
		// File 7's only cell is an Include, so its row stays 0.
		assertEquals(0, d.matrix[7][0]);
		// Order is api, cycle, mv, improperi: one unstable API (file 6), one cycle (0 and 1), one
		// lone file (7), one improper inheritance (2, 3, 4).
		assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(d.api, d.cycle, d.mv, d.improperi));

		// mutual inheritance of 0 and 1, both used by 2: one cycle, the pair's hits halved to 2
		IssueDsm m = parseDSM.parse(Jobs.write(tmp.getRoot(), "m.dsm",
				"[Implement,Call]\n3\n0 10 0\n10 0 0\n01 01 0\na\nb\nc\n").getPath());
		assertEquals(Arrays.asList(0, 1, 0, 2), Arrays.asList(m.api, m.cycle, m.mv, m.improperi));

		// A DSM with only its type line: the test expects size 0 and an empty file list rather
		// than an error.
		IssueDsm empty = parseDSM.parse(Jobs.write(tmp.getRoot(), "e.dsm", "[Call]\n").getPath());
		assertEquals(0, empty.size);
		assertTrue(empty.files.isEmpty());
	}

	/**
	 * Parsing and sampling 510 files must finish within 20 seconds.
	 */
	@Test(timeout = 20000)
	public void seedRandomPrints500DistinctFiles() throws Exception {
		// 510 files in a ring: row i has its only 1 in column (i+1) % 510, so file 509 depends on
		// file 0.
		StringBuilder sb = new StringBuilder("[Call]\n510\n");
		for (int i = 0; i < 510; i++) {
			for (int j = 0; j < 510; j++)
				sb.append(j == 0 ? "" : " ").append(j == (i + 1) % 510 ? "1" : "0");
			sb.append('\n');
		}
		for (int i = 0; i < 510; i++)
			sb.append("pkg.F").append(i).append('\n');
		final String dsm = Jobs.write(tmp.getRoot(), "big.dsm", sb.toString()).getPath();
		List<String> names = Arrays.asList(Jobs.stdout(() -> programSeedRandom.main(new String[] { dsm })).split("\\R"));
		// Of 510 files, exactly 500 are printed, and no name appears twice.
		assertEquals(500, names.size());
		assertEquals(500, new HashSet<String>(names).size());
		// Each printed name is one of the DSM's own pkg.F names.
		for (String n : names)
			assertTrue(n, n.matches("pkg\\.F\\d+"));

		// fewer than 500 files: all of them
		final String small = Jobs.write(tmp.getRoot(), "small.dsm", "[Call]\n3\n0 1 0\n0 0 1\n1 0 0\np.A\np.B\np.C\n").getPath();
		// With 3 files, fewer than 500, the test expects each of them exactly once.
		names = Arrays.asList(Jobs.stdout(() -> programSeedRandom.main(new String[] { small })).split("\\R"));
		assertEquals(new HashSet<String>(Arrays.asList("p.A", "p.B", "p.C")), new HashSet<String>(names));
		assertEquals(3, names.size());
	}

	@Test
	public void economicSavingWritesNormalisedTable() throws Exception {
		File d = tmp.getRoot();
		// A depends on B.
		Jobs.write(d, "debt/A.dsm", "[Call]\n2\n0 1\n0 0\norg.apache.x.A\norg.apache.x.B\n");
		// C and D depend on B, so B belongs to both debt spaces.
		Jobs.write(d, "debt/B.dsm", "[Call]\n3\n0 0 0\n1 0 0\n1 0 0\norg.apache.x.B\norg.apache.x.C\norg.apache.x.D\n");
		Jobs.write(d, "proj.dsm", "[Call]\n2\n0 0\n0 0\norg.apache.x.A\norg.apache.x.E\n");
		// The A row carries a source-folder prefix, yet the expected 4 bugs for A show it still
		// matches file A.
		Jobs.write(d, "bug.csv", "File,Bugs\nsrc/main/java/org.apache.x.A,4\norg.apache.x.B,2\norg.apache.x.E,7\n");
		Jobs.write(d, "change.csv", "File,Changes\norg.apache.x.C,3\n");
		Jobs.write(d, "bugchurn.csv", "File,Churn\norg.apache.x.B,40\n");
		Jobs.write(d, "changechurn.csv", "File,Churn\norg.apache.x.D,100\n");
		File out = new File(d, "out.csv");
		// Order: project DSM, debt folder, bug, change, bug churn and change churn tables, output
		// path; each is then made absolute under the temporary folder.
		String[] args = { "proj.dsm", "debt", "bug.csv", "change.csv", "bugchurn.csv", "changechurn.csv", "out.csv" };
		for (int i = 0; i < args.length; i++)
			args[i] = new File(d, args[i]).getPath();
		CalculateEconomicSaving.main(args);
		List<String> rows = Arrays.asList(Jobs.read(out).split("\\R"));
		assertTrue(rows.get(0).startsWith("DRSpace Leading File,DRSpace Size,Norm Size,"));
		// B is shared by both spaces, so it adds 1/2 to each norm size
		assertTrue(rows.contains("A.dsm,2,1.5,6,4.5,0,0.0,40,30.0,0,0.0"));
		// Each norm column fits raw × norm size ÷ size: for B.dsm the norm size is C + D + half of
		// B = 2.5, and 2 bugs × 2.5 ÷ 3 = 1.6667; in the A row 6 bugs (A 4, B 2) × 1.5 ÷ 2 = 4.5.
		assertTrue(rows.contains("B.dsm,3,2.5,2,1.6666666666666667,3,2.5,40,33.333333333333336,100,83.33333333333334"));
		// Totals over proj.dsm's files A and E: 2 files and 4 + 7 = 11 bugs; the change and churn
		// rows name none of them.
		assertEquals("Proj Total,2,,11,,0,,0,,0,", rows.get(rows.size() - 1));

		out.delete();
		// Run again without the output path: the test expects no output file.
		CalculateEconomicSaving.main(Arrays.copyOf(args, 6));
		assertTrue(!out.exists());
	}

	@Test
	public void countSimilarIssuesWritesDistributions() throws Exception {
		File d = tmp.getRoot();
		// Similar counts 2, 2, 0 and 5 give rows of value,count: 0 once, 2 twice, 5 once.
		Jobs.write(d, "analyzedResult/similarSet/security0.8.csv", "IssueID,Similar\n1,2\n2,2\n3,0\n4,5\n");
		Jobs.write(d, "analyzedResult/similarSet/bug0.8.csv", "IssueID,Similar\n7,1\n8,1\n");
		Jobs.inDir(d, "edu.rendanor.cs.issuespace.util.analyze.countSimilarIssues");
		assertEquals(new HashSet<String>(Arrays.asList("0,1", "2,2", "5,1")), new HashSet<String>(Arrays.asList(
				Jobs.read(new File(d, "analyzedResult/similarSet/security0.8-distribution.csv")).split("\\R"))));
		// Both rows have 1, so the single row is 1,2.
		assertEquals("1,2", Jobs.read(new File(d, "analyzedResult/similarSet/bug0.8-distribution.csv")).trim());
	}
}
