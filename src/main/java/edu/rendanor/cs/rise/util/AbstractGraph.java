package edu.rendanor.cs.rise.util;

/**
 * The members every graph derives from its vertex and edge sets.
 */
public abstract class AbstractGraph<T> implements Graph<T> {

	@Override
	public int order() {
		return vertices().size();
	}

	@Override
	public boolean containsVertex(T vertex) {
		// Digraph overrides this with a direct key lookup.
		return vertices().contains(vertex);
	}

	@Override
	public String toString() {
		return vertices() + " " + edges();
	}
}
