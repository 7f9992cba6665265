package edu.rendanor.cs.rise.ArchDRH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.Digraph;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The design rule hierarchy rules, checked on both implementations (ArchDrh and Clusterer), and
 * the keep rule of both splitters (Split and ClusterSplitter). An edge a -> b means b depends on a.
 */
public class DrhRulesTest {

	/** A <- B, C, E; B, C, E <- D; E <-> F (a cycle): D is the single sink. */
	static Digraph<String> graph() {
		// An edge a -> b means b depends on a.
		Digraph<String> g = new Digraph<String>();
		String[][] edges = { { "A", "B" }, { "A", "C" }, { "A", "E" }, { "B", "D" }, { "C", "D" }, { "E", "D" },
				{ "E", "F" }, { "F", "E" } };
		for (String[] e : edges)
			g.addEdge(e[0], e[1]);
		return g;
	}

	/**
	 * Searches direct children only, and returns null when none has the name.
	 */
	static Clustering child(Clustering c, String name) {
		for (Clustering x : c)
			if (x.getName().equals(name))
				return x;
		return null;
	}

	static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	static Set<String> items(Clustering c) {
		return new HashSet<String>(c.items());
	}

	/** The set that directly holds the item. */
	static ClusterSet holder(Clustering c, String item) {
		// Depth-first search. When a direct child is an item with the name, c itself is the
		// holder.
		for (Clustering x : c) {
			if (x instanceof ClusterItem && x.getName().equals(item))
				return (ClusterSet) c;
			ClusterSet h = holder(x, item);
			if (h != null)
				return h;
		}
		return null;
	}

	static void checkHierarchy(Clustering root) {
		// peeling: the single sink D is the core module M0
		assertEquals(set("D"), items(child(root, "M0")));
		// layering: A, which the rest depends on, in L0; its dependents in L1
		assertEquals(set("A"), items(child(root, "L0")));
		assertEquals(set("B", "C", "E", "F"), items(child(root, "L1")));
		// condensation: the cycle E <-> F stays in one module
		assertTrue(holder(root, "E") == holder(root, "F"));
		// modules with the same design rules ({A}) are merged: B and C
		assertTrue(holder(root, "B") == holder(root, "C"));
	}

	@Test
	public void hierarchyOfBothClusterers() {
		checkHierarchy(ArchDrh.buildArchDRHRecursive(graph()));
		checkHierarchy(Clusterer.cluster(graph()));
	}

	@Test
	public void isolatedElementsGoToI0() {
		// Runs the same check on both builders, k = 0 with ArchDrh and k = 1 with Clusterer.
		for (int k = 0; k < 2; k++) {
			Digraph<String> g = graph();
			g.addVertex("G");
			Clustering root = k == 0 ? ArchDrh.buildArchDRHRecursive(g) : Clusterer.cluster(g);
			assertEquals(set("G"), items(child(root, "I0")));
			assertEquals(set("A", "B", "C", "D", "E", "F", "G"), items(root));
		}
	}

	/** root{g1{A} g2{B X} g3{C} g4{Y}} over A -> B -> C, X and Y without edges. */
	static Clustering tree() {
		// Each set is given its parent and is also added to that parent.
		ClusterSet root = new ClusterSet("root");
		String[][] groups = { { "g1", "A" }, { "g2", "B", "X" }, { "g3", "C" }, { "g4", "Y" } };
		for (String[] g : groups) {
			ClusterSet set = new ClusterSet(g[0], root);
			root.addCluster(set);
			for (int i = 1; i < g.length; i++)
				set.addCluster(new ClusterItem(g[i], set));
		}
		return root;
	}

	static Digraph<String> chain() {
		Digraph<String> g = new Digraph<String>();
		g.addEdge("A", "B");
		g.addEdge("B", "C");
		g.addVertex("X");
		g.addVertex("Y");
		return g;
	}

	@Test
	public void splitKeepsRulesDependentsAndTheirClusters() {
		// A, its direct dependent B (not C, two hops away), and X, which shares B's cluster
		Split split = new Split(tree(), chain(), set("A"));
		split.process();
		Clustering kept = split.getCluster();
		// The items come in tree order: g1's A, then g2's B and X. g3 (C, two hops from A) and g4
		// (Y) are dropped, leaving two sets.
		assertEquals(Arrays.asList("A", "B", "X"), kept.items());
		assertNotNull(child(kept, "g2"));
		assertEquals(2, ((ClusterSet) kept).clusters().size());

		ClusterSplitter splitter = new ClusterSplitter(tree(), chain(), set("A"));
		// ClusterSplitter keeps the same items as Split when given the same tree, graph and rules.
		splitter.runPruning();
		assertEquals(Arrays.asList("A", "B", "X"), splitter.getClustering().items());
	}
}
