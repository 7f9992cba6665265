package edu.rendanor.cs.rise.ArchDRH;

import static org.junit.Assert.assertEquals;

import edu.rendanor.cs.rise.graph.HashUtil;
import edu.rendanor.cs.rise.graph.MutableDigraph;
import edu.rendanor.cs.rise.graph.StronglyConnectedComponents;
import edu.rendanor.cs.rise.tree.Composite;
import edu.rendanor.cs.rise.tree.Leaf;
import edu.rendanor.cs.rise.tree.Node;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class ClusterBuilderTest {

	/**
	 * Vertices are separated by spaces. Each edge is two characters, the source then the target,
	 * so vertex names here must be one letter.
	 */
	private static MutableDigraph graph(String vertices, String... edges) {
		MutableDigraph g = new MutableDigraph();
		for (String v : vertices.split(" "))
			g.addVertex(v);
		for (String e : edges)
			g.addEdge(e.substring(0, 1), e.substring(1, 2), "1");
		return g;
	}

	/** Writes the tree as name(child,child...), children sorted, for order-free comparison. */
	private static String shape(Node n) {
		if (n instanceof Leaf)
			return n.getName();
		Set<String> children = new TreeSet<String>();
		for (Object c : (Composite) n)
			children.add(shape((Node) c));
		return n.getName() + children;
	}

	@Test
	public void clustersLayersAndPutsIsolatedNodesInI0() {
		// a -> b, a -> c, b <-> c, c -> d, a -> f; e has no edge and leaves the rest as without it
		Node root = ClusterBuilder.cluster(
				graph("a b c d e f", "ab", "ac", "bc", "cb", "cd", "af").toDigraph());
		assertEquals("root[I0[e], L0[d[b, c, d], f[f]], M0[a]]", shape(root));
	}

	@Test
	public void peelsTheSingleRootIntoCoreModuleM0() {
		// without an isolated node, a is the only component without incoming edges
		Node root = ClusterBuilder.cluster(
				graph("a b c d f", "ab", "ac", "bc", "cb", "cd", "af").toDigraph());
		assertEquals("root[L0[d[b, c, d], f[f]], M0[a]]", shape(root));
	}

	@Test
	public void layersEachNodeAfterAllItsPredecessors() {
		// two sinks, q (after p, after x) and s (after x and y): x, which both depend on, comes
		// first, then the modules of q and s
		Node root = ClusterBuilder.cluster(
				graph("x y p q s", "xp", "pq", "xs", "ys").toDigraph());
		assertEquals("root[L0[x[x]], L1[q[p, q], s[s, y]]]", shape(root));
	}

	@Test
	public void aModuleHoldingTheWholeGraphIsNotClusteredAgain() {
		// one sink c and two roots a, b: nothing is peeled, and one module holds every vertex
		Node root = ClusterBuilder.cluster(graph("a b c", "ac", "bc").toDigraph());
		assertEquals("root[L0[c[a, b, c]]]", shape(root));
	}

	@Test
	public void aGraphEmptiedByIsolationOrCoreExtractionKeepsItsSpecialModules() {
		// With no edges, every vertex is isolated and only I0 remains.
		assertEquals("root[I0[a, b]]", shape(ClusterBuilder.cluster(graph("a b").toDigraph())));
		// Once a and b go to M0 and c goes to I0, nothing is left to layer, so there is no L0.
		assertEquals("root[I0[c], M0[a, b]]",
				shape(ClusterBuilder.cluster(graph("a b c", "ab").toDigraph())));
	}

	@Test
	public void hashGivesTheSameValueUnderConcurrentCalls() throws Exception {
		// The threads stop early once any of them sees a different value. join makes their writes
		// to mixed visible to this thread.
		final int expected = HashUtil.hash("a", "b");
		final boolean[] mixed = new boolean[1];
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 200000 && !mixed[0]; i++)
						if (HashUtil.hash("a", "b") != expected)
							mixed[0] = true;
				}
			};
			threads[t].start();
		}
		for (Thread t : threads)
			t.join();
		assertEquals(false, mixed[0]);
	}

	@Test
	public void stronglyConnectedComponentsMergeCycles() {
		// a -> b -> c -> a collapses into one component, and d stays on its own.
		MutableDigraph g = graph("a b c d", "ab", "bc", "ca", "cd");
		Set<Object> components = new HashSet<Object>(
				StronglyConnectedComponents.stronglyConnectedComponents(g.toDigraph()).getVertices());
		assertEquals(new HashSet<Object>(Arrays.asList(new HashSet<String>(Arrays.asList("a", "b", "c")),
				new HashSet<String>(Arrays.asList("d")))), components);
	}
}
