/*
 * Checks DsmLoader and the TestBiWeightedFileParser program on a four-element DSM. The loader is
 * expected to build a graph with one vertex per name, including isolated ones, and one edge per
 * non-zero cell. Each edge runs from the element depended upon to the dependent and carries the
 * cell's flag string as its label. A file that is missing raises RiseException. The program is run
 * in a child JVM from a working folder that sits beside the data folder it reads.
 */
package edu.rendanor.cs.rise.io.dsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.rise.RiseException;
import edu.rendanor.cs.rise.graph.Edge;
import edu.rendanor.cs.rise.graph.MutableDigraph;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DsmLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** q depends on p (Call, Use), r on q (Use); s alone. */
	static final String DSM = "[Call,Use]\n4\n0 0 0 0\n11 0 0 0\n0 01 0 0\n0 0 0 0\np\nq\nr\ns\n";

	/** The TestBiWeightedFileParser program, run where ../data/linux/linux-3-16-2.xml is a DSM. */
	@Test
	public void programPrintsElementCount() throws Exception {
		// The work folder sits beside data, so the program's relative path ../data/linux resolves
		// to this file.
		File data = new File(tmp.getRoot(), "data/linux");
		data.mkdirs();
		Files.write(new File(data, "linux-3-16-2.xml").toPath(), DSM.getBytes(StandardCharsets.UTF_8));
		File work = tmp.newFolder("work");
		// Under Maven Surefire the test class path is in this property. Elsewhere the JVM's own
		// class path is used.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// The program lives in the default package and reads its DSM relative to the working
		// directory set here.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
				"TestBiWeightedFileParser").directory(work).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		// The program prints the element count, four, which includes the isolated s.
		assertEquals("4", out.trim());
	}

	@Test
	public void edgesRunFromDependeeToDependentWithCellLabels() throws Exception {
		File f = tmp.newFile("a.dsm");
		Files.write(f.toPath(), DSM.getBytes(StandardCharsets.UTF_8));
		MutableDigraph g = DsmLoader.load(f);
		assertEquals(new HashSet<String>(Arrays.asList("p", "q", "r", "s")), g.getVertices());
		assertEquals(2, g.getEdges().size());
		// q's row has 11 under p, so the edge runs p to q. The same holds for r's row under q.
		assertTrue(g.containsEdge("p", "q") && g.containsEdge("q", "r"));
		for (Iterator<?> it = g.getEdges().iterator(); it.hasNext();) {
			Edge e = (Edge) it.next();
			// Each label is the cell text: 11 for p to q and 01 for q to r.
			assertEquals(e.getSource().equals("p") ? "11" : "01", e.getLabel());
		}
	}

	@Test(expected = RiseException.class)
	public void unreadableFileThrows() throws Exception {
		DsmLoader.load(new File(tmp.getRoot(), "missing.dsm"));
	}
}
