/*
 * Drives the ArchDRH Program end to end, and CommandLine where both are compared: -c clusters a
 * DSM into a .clsx design rule hierarchy, -s splits out the space of a rules file, and bad or
 * -help command lines print the usage. The DSM text gives the dependency types, the size, one row
 * per element with one cell per column (a string of flags in the header's type order, or 0), and
 * then the names. capture and restore swap System.out and System.err for buffers around every
 * test, so tests assert on both streams.
 */
package edu.rendanor.cs.rise.ArchDRH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.rise.minos.cluster.FileParser;
import edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The two modes and the usage errors of the ArchDRH Program, on a small DSM. */
public class ProgramTest {

	/**
	 * Base <- Util, Impl1 (types Use, Implement); Impl1 <-> Impl2 (a cycle); ClientA uses Impl1,
	 * ClientB Util and Base; Main calls both clients; Lonely is isolated.
	 */
	static final String DSM = "[Call,Use,Implement]\n8\n"
			+ "0 0 0 0 0 0 0 0\n"
			+ "010 0 0 0 0 0 0 0\n"
			+ "001 0 0 100 0 0 0 0\n"
			+ "0 010 100 0 0 0 0 0\n"
			+ "0 0 100 0 0 0 0 0\n"
			+ "010 110 0 0 0 0 0 0\n"
			+ "0 0 0 0 100 100 0 0\n"
			+ "0 0 0 0 0 0 0 0\n"
			+ "Base\nUtil\nImpl1\nImpl2\nClientA\nClientB\nMain\nLonely\n";

	/**
	 * Each test writes its DSMs and outputs into a fresh folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both buffers are filled by the PrintStreams that capture installs; a test may reset err
	 * between runs.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream oldOut, oldErr;

	/**
	 * Runs before each test; keeps the real streams so that restore can put them back.
	 */
	@Before
	public void capture() {
		oldOut = System.out;
		oldErr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void restore() {
		System.setOut(oldOut);
		System.setErr(oldErr);
	}

	/**
	 * The caller must pass a bare name, since no subfolders are made.
	 */
	File write(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void clusterThenSplit() throws Exception {
		File dsm = write("A.dsm", DSM);
		String outClsx = new File(tmp.getRoot(), "OUT").getPath();
		// The program appends .clsx to -outClsx, so the file read next is OUT.clsx.
		Program.main(new String[] { "-c", "-inDsm", dsm.getPath(), "-outClsx", outClsx });
		assertTrue(out.toString().contains("Load dsm from file: " + dsm.getPath() + " size:8"));
		Clustering drh = FileParser.load(new File(outClsx + ".clsx"));
		assertEquals(new HashSet<String>(Arrays.asList("Base", "Util", "Impl1", "Impl2", "ClientA", "ClientB",
				"Main", "Lonely")), new HashSet<String>(drh.items()));

		// NotInDsm names no DSM element, and the split must still finish without writing to
		// stderr.
		File rules = write("RULES", "Util\nNotInDsm\n");
		File dir = tmp.newFolder("out");
		// -drspace names both outputs, NAME.clsx and NAME.dsm, inside the -o folder.
		Program.main(new String[] { "-s", "-inDsm", dsm.getPath(), "-inClsx", outClsx + ".clsx", "-rules",
				rules.getPath(), "-o", dir.getPath(), "-drspace", "NAME" });
		assertTrue(out.toString().contains("Split out 6 elements"));
		// Util, its dependents Impl2 and ClientB, and the clusters holding them: {Util, Base} and
		// {ClientA, Impl1, Impl2}; Main and Lonely go.
		Clustering space = FileParser.load(new File(dir, "NAME.clsx"));
		WeightedDigraph<String> sub = BiWeightedFileParser.load(new File(dir, "NAME.dsm"));
		HashSet<String> kept = new HashSet<String>(Arrays.asList("Util", "Base", "Impl1", "Impl2", "ClientA",
				"ClientB"));
		assertEquals(kept, new HashSet<String>(space.items()));
		assertEquals(kept, sub.vertices());
		// The sub-DSM lists its vertices in the same order as the clsx items.
		assertEquals(new java.util.ArrayList<String>(space.items()), new java.util.ArrayList<String>(sub.vertices()));
		// The edge runs from the dependency to its dependent, and its weight is the cell text:
		// ClientB's row holds 110 under Util, Call and Use.
		assertEquals("110", sub.getEdge("Util", "ClientB").weight());
		// The eight edges among the six kept elements: Util→Base, Impl1→Base, Impl2→Impl1,
		// Impl1→Impl2, Util→Impl2, Impl1→ClientA, Base→ClientB and Util→ClientB; Main's two calls
		// go with Main.
		assertEquals(8, sub.edges().size());
		assertEquals("", err.toString());
	}

	@Test
	public void splitWithoutOutputDirWritesIntoTheWorkingDirectory() throws Exception {
		File dsm = write("A.dsm", DSM);
		String clsx = new File(tmp.getRoot(), "OUT").getPath();
		Program.main(new String[] { "-c", "-inDsm", dsm.getPath(), "-outClsx", clsx });
		File rules = write("RULES", "Util\n");
		// both programs, each as a child process started in its own working directory
		for (Class<?> main : new Class<?>[] { Program.class, CommandLine.class }) {
			File dir = tmp.newFolder(main.getSimpleName());
			// Without -o, the outputs land in the child's working directory; inheritIO sends the
			// child's output to the real console, not to the captured buffers.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), main.getName(), "-s", "-inDsm", dsm.getPath(), "-inClsx",
					clsx + ".clsx", "-rules", rules.getPath(), "-drspace", "sp").directory(dir).inheritIO().start();
			assertEquals(0, p.waitFor());
			// Six items, the same split as with Util in the rules of the first test.
			assertEquals(6, FileParser.load(new File(dir, "sp.clsx")).items().size());
			assertEquals(6, BiWeightedFileParser.load(new File(dir, "sp.dsm")).vertices().size());
		}
	}

	@Test
	public void usageOnBadCommandLines() throws Exception {
		File dsm = write("A.dsm", DSM);
		// In turn: no arguments, an unknown mode, an unknown option, -inDsm without its value, -c
		// without -outClsx, and -s without -rules.
		String[][] bad = { {}, { "-x" }, { "-c", "-bogus", "v" }, { "-c", "-inDsm" }, { "-c", "-inDsm", dsm.getPath() },
				{ "-s", "-inDsm", dsm.getPath(), "-inClsx", "c.clsx", "-drspace", "N" } };
		for (String[] args : bad) {
			// Cleared on every pass, so each command line must print the usage itself.
			err.reset();
			Program.main(args);
			String usage = err.toString();
			assertTrue(Arrays.toString(args), usage.contains("Usage: (1) java edu.rendanor.cs.rise.ArchDRH.Program -c"));
			assertTrue(usage.contains("-drspace value"));
			assertTrue(usage.contains("I0 the isolated elements"));
		}
	}

	@Test
	public void anIsolatedElementDoesNotStopPeelingTheSingleLeaf() throws Exception {
		// A uses B, C is isolated: A and B are peeled into M0 as without C (both programs)
		File dsm = write("C.dsm", "[Call]\n3\n0 1 0\n0 0 0\n0 0 0\nA\nB\nC\n");
		Program.main(new String[] { "-c", "-inDsm", dsm.getPath(), "-outClsx", tmp.getRoot() + "/P" });
		CommandLine.main(new String[] { "-c", "-inDsm", dsm.getPath(), "-outClsx", tmp.getRoot() + "/C" });
		for (String name : new String[] { "P.clsx", "C.clsx" }) {
			HashSet<String> modules = new HashSet<String>();
			for (Clustering c : FileParser.load(new File(tmp.getRoot(), name)))
				modules.add(c.getName() + c.items());
			// C, having no edges, must not stop A and B, the graph's one root and one leaf, from
			// being taken as M0.
			assertEquals(new HashSet<String>(Arrays.asList("M0[A, B]", "I0[C]")), modules);
		}
	}

	@Test
	public void helpPrintsTheUsageOnStandardOutput() {
		// -help is no error, so the usage goes to System.out and stderr must stay empty.
		Program.main(new String[] { "-help" });
		CommandLine.main(new String[] { "-help" });
		assertTrue(out.toString().contains("Usage: (1) java edu.rendanor.cs.rise.ArchDRH.Program -c"));
		assertTrue(out.toString().contains("Usage: (1) java edu.rendanor.cs.rise.ArchDRH.CommandLine -c"));
		assertEquals("", err.toString());
	}

	@Test
	public void unreadableDsm() throws Exception {
		// The header says two elements but only one matrix row follows, so the names fall out of
		// place.
		File notDsm = write("bad.dsm", "[Call]\n2\n0 1\nA\nB\n");
		Program.main(new String[] { "-c", "-inDsm", notDsm.getPath(), "-outClsx", tmp.getRoot() + "/X" });
		assertTrue(out.toString().contains("Problem loading dsm file: " + notDsm.getPath()));
		// A DSM that fails to load leaves no .clsx behind.
		assertFalse(new File(tmp.getRoot(), "X.clsx").exists());
	}
}
