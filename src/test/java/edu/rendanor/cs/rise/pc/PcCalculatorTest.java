package edu.rendanor.cs.rise.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.rise.util.WeightedDigraph;

import org.junit.Test;

public class PcCalculatorTest {

	@Test
	public void pcIsTheDensityOfTheClosureWithTheDiagonal() {
		// a -> b -> c, d alone: closure a{a,b,c} b{b,c} c{c} d{d} = 7 of 16 cells.
		WeightedDigraph<String> g = new WeightedDigraph<String>();
		g.addEdge("a", "b", "1");
		g.addEdge("b", "c", "1");
		g.addVertex("d");
		// The constructor gets only nulls; the test calls computePc alone.
		assertEquals(7.0 / 16, new PcCalculator(null, null, null, null, null).computePc(g), 1e-9);
	}

	@Test
	public void closureFollowsPathsAndCycles() {
		// 0 -> 1 -> 2 -> 0 is a cycle, 2 -> 3 leaves it, 4 is alone.
		SparseMatrix m = new SparseMatrix(5);
		m.addEdge(0, 1);
		m.addEdge(1, 2);
		m.addEdge(2, 0);
		m.addEdge(2, 3);
		// The closure is computed in place on m.
		new PcCalculator(null, null, null, null, null).transitiveClosure(m);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 4; j++)
				assertTrue(i + "->" + j, m.hasEdge(i, j));
		assertFalse(m.hasEdge(3, 0));
		assertFalse(m.hasEdge(0, 4));
		// Even the isolated vertex gets its diagonal cell.
		assertTrue(m.hasEdge(4, 4));
		// 3 rows of 4, plus 3->3 and 4->4
		assertEquals(14, m.edgeCount());
	}
}
