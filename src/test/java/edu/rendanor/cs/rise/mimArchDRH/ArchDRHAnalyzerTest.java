/*
 * Checks the design rule hierarchy built from a dependency digraph whose edges run from a design
 * rule to its dependents. Vertices are layered L0, L1 and so on; the last layer is grouped into
 * modules, a lone sink is peeled into M0 and isolated vertices are collected in I0. The static
 * buildHierarchy, computeDepth and computeIndependenceLevels are checked on small graphs and
 * hand-built trees. run is checked end to end: it stores the whole graph's measures on the project
 * and writes a report for the whole graph and for the selection into the text area.
 */
package edu.rendanor.cs.rise.mimArchDRH;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.rise.DesignSpace.data.refProject;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.Digraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.swing.JTextArea;

import org.junit.Test;

public class ArchDRHAnalyzerTest {

	/** A is the design rule of B and C, D depends on B, E stands alone. */
	private static Digraph<String> graph() {
		Digraph<String> g = new Digraph<String>();
		g.addEdge("A", "B");
		g.addEdge("A", "C");
		g.addEdge("B", "D");
		g.addVertex("E");
		return g;
	}

	/**
	 * Collects child names in the set's iteration order, so the assertions also pin the order of
	 * layers.
	 */
	private static List<String> names(ClusterSet set) {
		List<String> names = new ArrayList<String>();
		for (Clustering c : set)
			names.add(c.getName());
		return names;
	}

	@Test
	public void hierarchyLayersDesignRulesBeforeTheirDependentsAndIsolatesInI0() {
		new ArchDRHAnalyzer(new JTextArea("   "), null, null, null, null);
		ClusterSet root = (ClusterSet) ArchDRHAnalyzer.buildHierarchy(graph(), 0);
		assertEquals(Arrays.asList("L0", "L1", "I0"), names(root));
		List<Clustering> levels = root.clusters();
		assertEquals(new HashSet<String>(Arrays.asList("A")), new HashSet<String>(levels.get(0).items()));
		assertEquals(new HashSet<String>(Arrays.asList("B", "C", "D")), new HashSet<String>(levels.get(1).items()));
		assertEquals(Arrays.asList("E"), new ArrayList<String>(levels.get(2).items()));
		// B and D reach the same sink, so they form one module of L1; C another.
		assertEquals(new HashSet<String>(Arrays.asList("C", "D")), new HashSet<String>(names((ClusterSet) levels.get(1))));
		// root -> L1 -> module -> item
		assertEquals(4, ArchDRHAnalyzer.computeDepth(root, 0));
		// Five vertices less the isolated E leave 4; the last layer L1 holds B, C and D, all
		// inside top-level modules, so both levels are 3 / 4 = 0.750.
		assertArrayEquals(new String[] {"0.750", "0.750"}, ArchDRHAnalyzer.computeIndependenceLevels(root, 5));
	}

	@Test
	public void independenceCountsLastLevelItemsAndM0ButNotNestedModules() {
		// Hand-built tree: L1 is the last layer and holds one module x, which nests M0, a further
		// module y and a direct item f.
		ClusterSet root = new ClusterSet("root");
		ClusterSet l0 = new ClusterSet("L0", root);
		root.addCluster(l0);
		l0.addCluster(new ClusterItem("a"));
		ClusterSet l1 = new ClusterSet("L1", root);
		root.addCluster(l1);
		ClusterSet x = new ClusterSet("x", l1);
		l1.addCluster(x);
		ClusterSet m0 = new ClusterSet("M0", x);
		x.addCluster(m0);
		m0.addCluster(new ClusterItem("b"));
		m0.addCluster(new ClusterItem("c"));
		ClusterSet y = new ClusterSet("y", x);
		x.addCluster(y);
		y.addCluster(new ClusterItem("d"));
		y.addCluster(new ClusterItem("e"));
		x.addCluster(new ClusterItem("f"));
		ClusterSet i0 = new ClusterSet("I0", root);
		root.addCluster(i0);
		i0.addCluster(new ClusterItem("g"));
		// strict: b, c (M0) and f of 7 - 1 isolated; general: all 5 items of L1 of 6
		assertArrayEquals(new String[] {"0.500", "0.833"}, ArchDRHAnalyzer.computeIndependenceLevels(root, 7));
		// The deepest path, root -> L1 -> x -> M0 -> b, counts five nodes.
		assertEquals(5, ArchDRHAnalyzer.computeDepth(root, 0));
	}

	@Test
	public void runStoresTheWholeGraphMeasuresAndReportsBoth() {
		JTextArea area = new JTextArea();
		refProject project = new refProject();
		Digraph<String> selection = graph();
		// The selection drops B -> D while the whole graph keeps it, so the two report sections
		// differ.
		selection.removeEdge("B", "D");
		new ArchDRHAnalyzer(area, null, project, graph(), selection).run();
		// L0, L1 and I0 count as 3 levels, and every stored value comes from the whole graph
		// rather than the selection.
		assertEquals(3, project.getArchLevel());
		assertEquals(4, project.getArchDepth());
		assertEquals(0.75, project.getsMil(), 1e-9);
		assertEquals(0.75, project.getgMil(), 1e-9);
		String text = area.getText();
		assertTrue(text.contains("Information for the whole project\nNumber of levels: 3\nDepth of ArchDRH: 4\n"));
		// without B -> D, D is isolated and B, C are two modules of the last level: 2 of 5 - 2
		assertTrue(text.contains("Information for the view selection\nNumber of levels: 3\nDepth of ArchDRH: 4\n"
				+ "Strict Independence Level: 0.667\nGeneral Independence Level: 0.667"));
	}

	@Test
	public void graphsThatClusteringEmptiesKeepTheirRootWithM0OrI0() {
		Digraph<String> isolated = new Digraph<String>();
		isolated.addVertex("X");
		isolated.addVertex("Y");
		ClusterSet root = (ClusterSet) ArchDRHAnalyzer.buildHierarchy(isolated, 0);
		assertEquals(Arrays.asList("I0"), names(root));
		isolated.addVertex("X");
		refProject alone = new refProject();
		// Every vertex is isolated, so the hierarchy holds only I0 and the count of non-isolated
		// vertices is zero; the stored strict level is expected to be NaN.
		new ArchDRHAnalyzer(new JTextArea(), null, alone, isolated, isolated.fastsubset(isolated.vertices())).run();
		assertEquals(1, alone.getArchLevel());
		assertTrue(Double.isNaN(alone.getsMil()));
		// A -> B -> C keeps one sink at each pass, so all three are peeled into M0
		Digraph<String> chain = new Digraph<String>();
		chain.addEdge("A", "B");
		chain.addEdge("B", "C");
		refProject project = new refProject();
		new ArchDRHAnalyzer(new JTextArea(), null, project, chain, chain.fastsubset(chain.vertices())).run();
		assertEquals(1, project.getArchLevel());
		// A depth of 3 is root -> M0 -> item.
		assertEquals(3, project.getArchDepth());
		// All three vertices sit in M0 and none is isolated, giving 3 / 3 = 1.0.
		assertEquals(1.0, project.getsMil(), 1e-9);
	}

	@Test
	public void isolatedVerticesDoNotStopTheSingleSinkBeingPeeled() {
		new ArchDRHAnalyzer(new JTextArea("   "), null, null, null, null);
		Digraph<String> g = graph();
		g.addEdge("C", "D");
		// D is the one sink besides the isolated E, so it is peeled into M0
		ClusterSet root = (ClusterSet) ArchDRHAnalyzer.buildHierarchy(g, 0);
		// Layers come first, then M0, then I0, so M0 sits at index 2.
		assertEquals(Arrays.asList("L0", "L1", "M0", "I0"), names(root));
		assertEquals(Arrays.asList("D"), new ArrayList<String>(root.clusters().get(2).items()));
	}

	@Test
	public void runStoresTheMeasuresUnderACommaDecimalLocale() {
		Locale locale = Locale.getDefault();
		// The German locale formats decimals with a comma, so this checks that the stored measure
		// does not depend on the default separator; the finally block restores the locale for
		// later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			refProject project = new refProject();
			new ArchDRHAnalyzer(new JTextArea(), null, project, graph(), graph()).run();
			assertEquals(0.75, project.getsMil(), 1e-9);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
