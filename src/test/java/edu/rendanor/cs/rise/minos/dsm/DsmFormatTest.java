/*
 * Tests the DSM text format: an optional bracketed list of dependency types, the size, one row of
 * cells per vertex, then the names. A nonzero cell in row i, column j becomes an edge from vertex
 * j to vertex i, so edges run from dependee to dependent. The typed parser keeps the cell text as
 * the edge weight, while the plain parser keeps only the edge. Writers are checked by saving and
 * reloading.
 */
package edu.rendanor.cs.rise.minos.dsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.Graph;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DsmFormatTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** b depends on a (Use), c on a (Call, Use) and on b (Call); the diagonal cell of c is set; d alone. */
	static final String DSM = "[Call,Use]\n4\n0 0 0 0\n01 0 0 0\n11 10 01 0\n0 0 0 0\na\nb\nc\nd\n";

	File write(String text) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	static List<String> lines(File f) throws IOException {
		return Files.readAllLines(f.toPath());
	}

	@Test
	public void cellsBecomeEdgesFromDependeeToDependent() throws Exception {
		WeightedDigraph<String> g = BiWeightedFileParser.load(write(DSM));
		// The parsed type names are kept in a static field of the parser.
		assertArrayEquals(new String[] { "Call", "Use" }, BiWeightedFileParser.dpTypes);
		assertEquals(Arrays.asList("a", "b", "c", "d"), new ArrayList<String>(g.vertices()));
		assertEquals("01", g.getEdge("a", "b").weight());
		assertEquals("11", g.getEdge("a", "c").weight());
		assertEquals("10", g.getEdge("b", "c").weight());
		// The diagonal cell of c is set in the file, yet it yields no edge.
		assertFalse(g.containsEdge("c", "c"));
		assertEquals(3, g.edges().size());

		Digraph<String> plain = FileParser.load(write(DSM));
		assertEquals(g.vertices(), plain.vertices());
		assertEquals(g.edges(), plain.edges());
		// The plain parser records the edge but not its weight.
		assertNull(plain.getEdge("a", "c").weight());
	}

	@Test
	public void weightedRoundTripInClusteringOrder() throws Exception {
		WeightedDigraph<String> g = BiWeightedFileParser.load(write(DSM));
		ClusterSet root = new ClusterSet("root");
		root.addCluster(new ClusterItem("c", root));
		root.addCluster(new ClusterItem("notInDsm", root));
		root.addCluster(new ClusterItem("a", root));
		File out = tmp.newFile();
		// Rows follow the clustering first (c, a), skip notInDsm, which is absent from the graph,
		// and then append the remaining vertices b and d.
		FileWriter.saveweighted(g, root, out);

		// Row c holds 11 under column a and 10 under column b, and row b holds 01 under column a;
		// the diagonal of c is not written back.
		assertEquals(Arrays.asList("[Call,Use]", "4", "0 11 10 0", "0 0 0 0", "0 01 0 0", "0 0 0 0", "c", "a", "b",
				"d"), lines(out));
		WeightedDigraph<String> back = BiWeightedFileParser.load(out);
		assertEquals(g.vertices(), back.vertices());
		for (Graph.Edge<String> e : g.edges())
			assertEquals(e.weight(), back.getEdge(e.first(), e.second()).weight());
		assertEquals(g.edges(), back.edges());
	}

	@Test
	public void plainRoundTripWithoutTypes() throws Exception {
		Digraph<String> g = FileParser.load(write(DSM));
		File out = tmp.newFile();
		// With no clustering the vertices keep their parsed order, and without types each edge is
		// written as 1.
		FileWriter.save(g, null, out);
		assertEquals(Arrays.asList("4", "0 0 0 0", "1 0 0 0", "1 1 0 0", "0 0 0 0", "a", "b", "c", "d"), lines(out));
		Digraph<String> back = FileParser.load(out);
		assertEquals(g.vertices(), back.vertices());
		assertEquals(g.edges(), back.edges());
	}

	@Test
	public void countsWithoutTypesLine() throws Exception {
		// Without a types line each cell is read as a count and kept as text: 12 in row y, column
		// x is the edge x -> y.
		WeightedDigraph<String> h = WeightedFileParser.load(write("3\n0 0 0\n12 0 0\n0 3 0\nx\ny\nz\n"));
		assertEquals("12", h.getEdge("x", "y").weight());
		assertEquals("3", h.getEdge("y", "z").weight());
		assertEquals(2, h.edges().size());
		try {
			// The cell x is not a number.
			WeightedFileParser.load(write("[Call]\n2\n0 1\nx 0\na\nb\n"));
			fail("a cell that is no count");
		} catch (MinosException expected) {
		}
	}

	@Test
	public void malformedFilesAreRejected() throws Exception {
		// The cases are empty input, a non-numeric size, a short row, a missing name and a
		// duplicate name.
		String[] bad = { "", "[Call]\nmany\n", "[Call]\n2\n0 1\n0\na\nb\n", "[Call]\n2\n0 1\n0 0\na\n",
				"[Call]\n2\n0 1\n0 0\na\na\n" };
		for (String text : bad) {
			try {
				BiWeightedFileParser.load(write(text));
				fail("accepted: " + text);
			} catch (MinosException expected) {
				assertTrue(expected.getMessage() != null);
			}
		}
	}
}
