/*
 * Checks how DependencyType handles flag-string edge weights whose characters line up with the
 * type names given to it. With Use deselected, filtering a string zeroes that position, while
 * filtering a graph removes the position and then drops edges left with no flag set. Translating
 * turns each weight into the selected type names, or into a mark, and keeps the edge even when
 * nothing is left. A lone "0" weight is also tested as an edge case.
 */
package edu.rendanor.cs.rise.DesignSpace.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.rendanor.cs.rise.util.WeightedDigraph;

import org.junit.Test;

public class DependencyTypeTest {

	/**
	 * Use is the middle type, so its flag is the second character of every weight.
	 */
	private static DependencyType withoutUse() {
		DependencyType types = new DependencyType(new String[] {"Call", "Use", "Extend"});
		types.select("Use", false);
		return types;
	}

	/**
	 * The graph has one edge with Call and Use set, one with Use only, one with all three types,
	 * and an isolated vertex d.
	 */
	private static WeightedDigraph<String> dsm() {
		WeightedDigraph<String> g = new WeightedDigraph<String>();
		g.addEdge("a", "b", "110");
		g.addEdge("b", "c", "010");
		g.addEdge("c", "a", "111");
		g.addVertex("d");
		return g;
	}

	@Test
	public void filterClearsTheUnselectedTypes() {
		DependencyType types = withoutUse();
		// Filtering a single string keeps its length and writes 0 where the type is not selected.
		assertEquals("100", types.filter("110"));
		assertEquals("000", types.filter("010"));
		assertEquals("101", types.filter("111"));
	}

	@Test
	public void filteredGraphKeepsSelectedPositionsAndDropsEdgesLeftEmpty() {
		// Filtering a graph shortens each weight to the selected positions, so "110" becomes "10".
		// The Use-only edge becomes "0" and is dropped, but every vertex stays.
		WeightedDigraph<String> g = withoutUse().filter(dsm());
		assertEquals(4, g.order());
		assertEquals(2, g.edges().size());
		assertEquals("10", g.getEdge("a", "b").weight());
		assertEquals("11", g.getEdge("c", "a").weight());
		assertFalse(g.containsEdge("b", "c"));
	}

	@Test
	public void translateNamesTheSelectedTypesOrMarksThem() {
		WeightedDigraph<String> named = withoutUse().translate(true, dsm());
		assertEquals("Call", named.getEdge("a", "b").weight());
		assertEquals("Call,Extend", named.getEdge("c", "a").weight());
		// an edge of unselected types only stays, with an empty weight
		assertEquals("", named.getEdge("b", "c").weight());
		// Passing false gives the mark "x" instead of names, and the empty weight is still kept
		// for a Use-only edge.
		WeightedDigraph<String> marked = withoutUse().translate(false, dsm());
		assertEquals("x", marked.getEdge("a", "b").weight());
		assertEquals("", marked.getEdge("b", "c").weight());
		assertEquals(4, marked.order());
	}

	@Test
	public void aZeroWeightPassesTheFormatCheckAndCountsAsNoType() {
		DependencyType types = withoutUse();
		WeightedDigraph<String> g = dsm();
		// This weight is one character long, although three types are declared.
		g.addEdge("a", "d", "0");
		assertEquals(true, types.dsmFormatCheck(g));
		assertEquals("0", types.filter("0"));
		assertFalse(types.filter(g).containsEdge("a", "d"));
		assertEquals("", types.translate(true, g).getEdge("a", "d").weight());
		// This filters the graph in place, and the "0" weight comes through unchanged.
		types.removeUnselectedTypes(g);
		assertEquals("0", g.getEdge("a", "d").weight());
	}
}
