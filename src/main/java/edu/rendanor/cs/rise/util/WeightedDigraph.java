package edu.rendanor.cs.rise.util;

import java.util.Collection;

/**
 * A directed graph whose edges carry a string weight, as the DSM cells give it (for example
 * "101" for the first and third dependency type, or a count).
 */
public class WeightedDigraph<T> extends Digraph<T> {

	public WeightedDigraph() {
	}

	/** Adds the edge with the weight, or sets the weight of the edge already there. */
	@Override
	public boolean addEdge(T first, T second, String weight) {
		// Only widens access to public; the behaviour is Digraph's.
		return super.addEdge(first, second, weight);
	}

	/** The subgraph induced by the given vertices, with the edges' weights. */
	public WeightedDigraph<T> subset(Collection<T> subset) {
		WeightedDigraph<T> sub = new WeightedDigraph<T>();
		copyInto(sub, subset);
		return sub;
	}

	/** A copy of this graph without the weights. */
	public Digraph<T> toDigraph() {
		// Vertices go in first, so those without edges are kept and the vertex order stays the
		// same.
		Digraph<T> graph = new Digraph<T>();
		for (T v : vertices())
			graph.addVertex(v);
		for (Edge<T> e : edges())
			graph.addEdge(e.first(), e.second());
		return graph;
	}
}
