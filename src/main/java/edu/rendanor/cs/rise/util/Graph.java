package edu.rendanor.cs.rise.util;

import java.util.Set;

/**
 * A graph over vertices of type T whose edges may carry a string weight.
 */
public interface Graph<T> {

	/** The vertices, a live read-only view. */
	Set<T> vertices();

	/** The edges, a live read-only view. */
	Set<Edge<T>> edges();

	/** The number of vertices. */
	int order();

	boolean containsVertex(T vertex);

	boolean containsEdge(T first, T second);

	/**
	 * An edge from first to second. Two edges are equal when they join the same vertices; the
	 * weight may change while the edge is stored.
	 */
	class Edge<T> {
		private final T first;
		private final T second;
		/**
		 * Not part of equals or hashCode, so changing it keeps the edge's place in a hash set.
		 */
		private String weight;

		public Edge(T first, T second, String weight) {
			this.first = first;
			this.second = second;
			this.weight = weight;
		}

		public T first() {
			return first;
		}

		public T second() {
			return second;
		}

		public String weight() {
			return weight;
		}

		public void setWeight(String weight) {
			this.weight = weight;
		}

		@Override
		public int hashCode() {
			// Uses the same two fields as equals; edges with different weights hash alike.
			return Hasher.hashAll(first, second);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) return true;
			if (!(obj instanceof Edge)) return false;
			Edge<?> other = (Edge<?>) obj;
			// Direction counts: a -> b does not equal b -> a. Both ends are expected to be
			// non-null.
			return first.equals(other.first) && second.equals(other.second);
		}

		@Override
		public String toString() {
			// Example: "a -> b [101]", or "a -> b" when there is no weight.
			return first + " -> " + second + (weight == null ? "" : " [" + weight + "]");
		}
	}
}
