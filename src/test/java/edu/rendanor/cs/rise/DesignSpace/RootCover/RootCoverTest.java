/*
 * Runs the RootCover program end to end and checks two of its private helpers on a twelve-file
 * example. setUp writes a structure DSM, a history DSM and a bug CSV into a fresh temporary
 * folder, and sends System.out and System.err to buffers so each test can read what Program.main
 * printed; restore puts the streams back afterwards. The end-to-end tests read the index CSV and
 * the per-root files back through the project's own parsers. The helper tests reach
 * compute_coverage and getBugsby by reflection and build their design spaces with the space
 * helper.
 */
package edu.rendanor.cs.rise.DesignSpace.RootCover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.rise.DesignSpace.data.item;
import edu.rendanor.cs.rise.minos.cluster.FileParser;
import edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser;
import edu.rendanor.cs.rise.minos.dsm.WeightedFileParser;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The RootCover jobs on a small DSM, and the rules of the greedy cover and the bug selection. */
public class RootCoverTest {

	/**
	 * Impl1, Impl2 implement Api; Cache calls Log; Svc calls Impl1 and Log; Ui uses Svc; Cli calls
	 * Impl2 and uses Cache; Test1 calls Ui, Test2 Cli; Util uses Api and calls Log; Lonely alone.
	 */
	static final String[] NAMES = { "Api", "Log", "Impl1", "Impl2", "Cache", "Svc", "Ui", "Cli", "Test1",
			"Test2", "Util", "Lonely" };
	/**
	 * A header lists the dependency types, then the element count, then one row per element. Each
	 * cell holds one flag per type, in header order, and row i at column j means element i depends
	 * on element j. For example, Svc's row has 100 at Log and Impl1, so Svc calls both. setUp
	 * appends the names.
	 */
	static final String SDSM = "[Call,Use,Implement]\n12\n"
			+ "0 0 0 0 0 0 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 0 0 0 0 0 0 0\n"
			+ "001 0 0 0 0 0 0 0 0 0 0 0\n"
			+ "001 0 0 0 0 0 0 0 0 0 0 0\n"
			+ "0 100 0 0 0 0 0 0 0 0 0 0\n"
			+ "0 100 100 0 0 0 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 110 0 0 0 0 0 0\n"
			+ "0 0 0 100 010 0 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 0 100 0 0 0 0 0\n"
			+ "0 0 0 0 0 0 0 100 0 0 0 0\n"
			+ "010 100 0 0 0 0 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 0 0 0 0 0 0 0\n";
	/** Svc and Ui changed together 4 times, Svc and Impl1 3 times, Cli and Cache twice. */
	static final String HDSM = "12\n"
			+ "0 0 0 0 0 0 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 0 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 3 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 0 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 0 0 2 0 0 0 0\n"
			+ "0 0 3 0 0 0 4 0 0 0 0 0\n"
			+ "0 0 0 0 0 4 0 0 0 0 0 0\n"
			+ "0 0 0 0 2 0 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 0 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 0 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 0 0 0 0 0 0 0\n"
			+ "0 0 0 0 0 0 0 0 0 0 0 0\n";
	/**
	 * With the default frequency of 2, seven rows qualify, which is why "Load bug space: 7" is
	 * expected. Util, with frequency 1, only joins when -bugFreq is 1.
	 */
	static final String BUGS = "name,freq,rank\nSvc,9,1\nUi,7,2\nCli,5,3\nCache,4,4\nImpl2,3,5\nLog,2,6\n"
			+ "Test1,2,7\nUtil,1,8\n";

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so no output is
	 * carried from one test into the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	/**
	 * These are kept so restore can put the real streams back. Without them, every later test in
	 * the same JVM would print into these buffers.
	 */
	private PrintStream oldOut, oldErr;
	private File sdsm, hdsm, bugs, dir;

	@Before
	public void setUp() throws Exception {
		// The names follow the matrix rows, one per line, so row and column i both belong to
		// NAMES[i].
		String names = String.join("\n", NAMES) + "\n";
		sdsm = write("S.dsm", SDSM + names);
		hdsm = write("H.dsm", HDSM + names);
		bugs = write("BUGS.csv", BUGS);
		// The output folder is not created here, so the usage test can check that the program did
		// not create it.
		dir = new File(tmp.getRoot(), "out");
		oldOut = System.out;
		oldErr = System.err;
		// Autoflush pushes each println into the buffer at once, so the assertions see the text.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void restore() {
		System.setOut(oldOut);
		System.setErr(oldErr);
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private List<String> index() throws Exception {
		// The first line is a header, so the row count is one more than the number of roots
		// chosen.
		return Files.readAllLines(new File(dir, "RootCover-index.csv").toPath());
	}

	@Test
	public void coversTheBugsOfFrequencyTwoUpToTheDefaultTarget() throws Exception {
		// No -p or -bugFreq is given, so the defaults apply.
		Program.main(new String[] { "-inSdsm", sdsm.getPath(), "-inBugSpace", bugs.getPath(), "-o", dir.getPath() });

		assertTrue(out.toString().contains("loading sdsm elements: 12"));
		assertTrue(out.toString().contains("Load bug space: 7"));
		// Log's space holds 5 of the 7 buggy files (5/7 < 0.8), then Impl2's the other two
		List<String> rows = index();
		// The header plus two roots: Log's space alone stops at 5/7, and Impl2's space adds Cli
		// and Impl2, which brings coverage to 7/7.
		assertEquals(3, rows.size());
		String[] first = rows.get(1).split(","), second = rows.get(2).split(",");
		// Columns 1 to 4 hold the lead file, its space size (the seven files checked below), and
		// Log's frequency 2 and rank 6 from BUGS.
		assertEquals(Arrays.asList("Log", "7", "2", "6"), Arrays.asList(first).subList(1, 5));
		assertEquals(5.0 / 7, Double.parseDouble(first[8]), 1e-6);
		assertEquals(Arrays.asList("Impl2", "3", "3", "5"), Arrays.asList(second).subList(1, 5));
		// Column 7 is 10, which is 7 + 3, the two space sizes added up, and column 8 reaches 1.0.
		assertEquals("10", second[7]);
		assertEquals(1.0, Double.parseDouble(second[8]), 1e-6);

		// Column 0 is the id that names this root's files in the output folder.
		String root = first[0];
		assertEquals(new HashSet<String>(Arrays.asList("Log", "Cache", "Svc", "Util", "Ui", "Test1", "Impl1")),
				new HashSet<String>(FileParser.load(new File(dir, "root-" + root + ".clsx")).items()));
		// The sub-DSM keeps only the space's seven files and keeps the original flag string on
		// each edge.
		WeightedDigraph<String> s = BiWeightedFileParser.load(new File(dir, "root-" + root + "-sdsm.dsm"));
		assertEquals(7, s.vertices().size());
		assertEquals("110", s.getEdge("Svc", "Ui").weight());
		// The parser stores the header's type names in this static field as it loads.
		assertEquals(Arrays.asList("Call", "Use", "Implement"), Arrays.asList(BiWeightedFileParser.dpTypes));
		// No -inHdsm was given, so no history sub-DSM is written.
		assertFalse(new File(dir, "root-" + root + "-hdsm.dsm").exists());
		// Files of the space that are not in the bug list, or are below the frequency, still get a
		// row: Util keeps 1,8 and Impl1 gets 0,0.
		List<String> bugInfo = Files.readAllLines(new File(dir, "root" + root + "-bugs.csv").toPath());
		assertEquals("name,bug_freq,bug_rank", bugInfo.get(0));
		assertTrue(bugInfo.contains("Util,1,8"));
		assertTrue(bugInfo.contains("Impl1,0,0"));
		assertTrue(new File(dir, "root-" + second[0] + ".clsx").exists());
	}

	@Test
	public void withHistoryStopsAtTheGivenTarget() throws Exception {
		// This run sets a target of 0.5 and a frequency of 1, so all eight rows of BUGS count as
		// bugs.
		Program.main(new String[] { "-inSdsm", sdsm.getPath(), "-inHdsm", hdsm.getPath(), "-inBugSpace",
				bugs.getPath(), "-o", dir.getPath(), "-p", "0.5", "-bugFreq", "1" });

		assertTrue(out.toString().contains("loading hdsm elements: 12"));
		assertTrue(out.toString().contains("Load bug space: 8"));
		// Log's space covers 6 of the 8 buggy files, past 0.5: the only row
		List<String> rows = index();
		// Log's space now holds Svc, Ui, Cache, Log, Test1 and Util, which is 6/8 = 0.75. That
		// already passes 0.5, so a second root is never chosen.
		assertEquals(2, rows.size());
		String[] first = rows.get(1).split(",");
		assertEquals("Log", first[1]);
		assertEquals(0.75, Double.parseDouble(first[8]), 1e-6);
		// Because -inHdsm was given, the history is cut to the same seven files.
		WeightedDigraph<String> h = WeightedFileParser.load(new File(dir, "root-" + first[0] + "-hdsm.dsm"));
		assertEquals(7, h.vertices().size());
		assertEquals("4", h.getEdge("Svc", "Ui").weight());
		// Cli lies outside Log's space, so its co-change edge with Cache is dropped.
		assertEquals(null, h.getEdge("Cache", "Cli"));
	}

	@Test
	public void usage() {
		// This call passes no -o and no bug space. The test expects only the usage text, with no
		// "Parameters missing..." line.
		Program.main(new String[] { "-inSdsm", sdsm.getPath() });
		assertTrue(err.toString().startsWith("RootCover: "));
		assertTrue(err.toString().contains("-bugFreq value"));
		assertFalse(err.toString().contains("Parameters missing..."));

		err.reset();
		Program.main(new String[] { "-inSdsm", sdsm.getPath(), "-o", dir.getPath() });
		assertTrue(err.toString().startsWith("Parameters missing...\nRootCover: "));
		// When parameters are missing, the program stops before it creates the output folder.
		assertFalse(dir.exists());

		// an sdsm that cannot be read is reported and nothing is written
		Program.main(new String[] { "-inSdsm", new File(tmp.getRoot(), "none.dsm").getPath(), "-inBugSpace",
				bugs.getPath(), "-o", dir.getPath() });
		// No index is written for an input that cannot be read.
		assertFalse(new File(dir, "RootCover-index.csv").exists());
	}

	/**
	 * Builds a design space led by lead from the given files plus extra filler names such as
	 * lead-0. The LinkedHashSet drops duplicate names and keeps their order, and the recorded size
	 * is the number of distinct names.
	 */
	private static item space(String lead, int extra, String... files) {
		ClusterSet root = new ClusterSet("root");
		Set<String> names = new LinkedHashSet<String>(Arrays.asList(files));
		for (int i = 0; i < extra; i++)
			names.add(lead + "-" + i);
		for (String f : names)
			root.addCluster(new ClusterItem(f, root));
		item it = new item(lead);
		it.setSub_space_clsx(root);
		it.setSub_space_size(names.size());
		return it;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void greedyTakesTheLargestUncoveredShareAndSkipsSpacesOver200() throws Exception {
		// Four bug files plus 197 fillers make 201 files. The space covers every bug, but it is
		// over 200, so the greedy pick must skip it.
		item big = space("Big", 197, "b1", "b2", "b3", "b4"); // 201 files, all bugs
		item a = space("A", 0, "b1", "b2", "x");
		item b = space("B", 0, "b1", "b2", "b3");
		item c = space("C", 0, "b4");
		Vector<item> bugs = new Vector<item>();
		for (String n : new String[] { "b1", "b2", "b3", "b4" })
			bugs.add(new item(n, 1, 1));

		// The method is private and static, so it is opened by reflection and invoked with a null
		// target.
		Method m = RootCover.class.getDeclaredMethod("compute_coverage", Set.class, Vector.class, double.class);
		m.setAccessible(true);
		Vector<item> order = (Vector<item>) m.invoke(null,
				new HashSet<item>(Arrays.asList(big, a, b, c)), bugs, 0.0);

		// B covers 3 of the 4 bugs, more than A's 2, so B is taken first. Only b4 is then left, so
		// C follows and A adds nothing. Even with a target of 0.0, picking goes on here until
		// coverage is full.
		assertEquals(Arrays.asList(b, c), order);
		assertEquals(0.75, b.getCover_to_percentage(), 1e-6);
		assertEquals(1.0, c.getCover_to_percentage(), 1e-6);
		assertEquals(0.75f, b.getBsc(), 1e-6);
		assertEquals(1.0f, b.getdsb(), 1e-6);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void getBugsbyCutsAtTheFirstBugBelowTheFrequency() throws Exception {
		// The frequencies are deliberately not sorted, so the cut at the first low frequency can
		// be seen.
		Vector<item> bugs = new Vector<item>();
		for (int f : new int[] { 5, 2, 1, 4 })
			bugs.add(new item("f" + f, f, 0));
		Method m = RootCover.class.getDeclaredMethod("getBugsby", Vector.class, int.class);
		m.setAccessible(true);

		// With frequency 2, f5 and f2 are kept and the scan stops at f1, even though f4 after it
		// qualifies. With 1, every item is kept. With 6, the first item is already below, so the
		// result is empty.
		assertEquals(bugs.subList(0, 2), m.invoke(null, bugs, 2));
		assertEquals(bugs, m.invoke(null, bugs, 1));
		assertTrue(((Vector<item>) m.invoke(null, bugs, 6)).isEmpty());
	}
}
