package edu.rendanor.cs.rise.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A directed graph. Vertices and edges keep the order in which they were added; an edge is stored
 * once per ordered pair of vertices, and adding an edge adds its missing vertices.
 */
public class Digraph<T> extends AbstractGraph<T> {

	/** For each vertex, its outgoing edges keyed by their target. */
	private final Map<T, Map<T, Edge<T>>> outgoing = new LinkedHashMap<T, Map<T, Edge<T>>>();
	/** For each vertex, the sources of its incoming edges. */
	private final Map<T, Set<T>> incoming = new LinkedHashMap<T, Set<T>>();
	private int edgeCount = 0;

	private final Set<Edge<T>> edgeView = new AbstractSet<Edge<T>>() {
		@Override
		public Iterator<Edge<T>> iterator() {
			final Iterator<Map<T, Edge<T>>> sources = outgoing.values().iterator();
			return new Iterator<Edge<T>>() {
				private Iterator<Edge<T>> current = Collections.<Edge<T>>emptyIterator();

				@Override
				public boolean hasNext() {
					while (!current.hasNext() && sources.hasNext())
						current = sources.next().values().iterator();
					return current.hasNext();
				}

				@Override
				public Edge<T> next() {
					if (!hasNext()) throw new NoSuchElementException();
					return current.next();
				}
			};
		}

		@Override
		public int size() {
			return edgeCount;
		}

		@Override
		public boolean contains(Object o) {
			if (!(o instanceof Edge)) return false;
			Edge<?> e = (Edge<?>) o;
			Map<T, Edge<T>> out = outgoing.get(e.first());
			return out != null && out.containsKey(e.second());
		}
	};

	public Digraph() {
	}

	@Override
	public Set<T> vertices() {
		return Collections.unmodifiableSet(outgoing.keySet());
	}

	@Override
	public Set<Edge<T>> edges() {
		return Collections.unmodifiableSet(edgeView);
	}

	public boolean addVertex(T vertex) {
		if (outgoing.containsKey(vertex)) return false;
		outgoing.put(vertex, new LinkedHashMap<T, Edge<T>>());
		incoming.put(vertex, new LinkedHashSet<T>());
		return true;
	}

	/** Adds the edge from first to second, without a weight. */
	public boolean addEdge(T first, T second) {
		return addEdge(first, second, null);
	}

	/**
	 * Adds the edge from first to second with the weight, or sets the weight of the edge that is
	 * there already. Returns whether a new edge was added.
	 */
	protected boolean addEdge(T first, T second, String weight) {
		addVertex(first);
		addVertex(second);
		Map<T, Edge<T>> out = outgoing.get(first);
		Edge<T> edge = out.get(second);
		if (edge != null) {
			edge.setWeight(weight);
			return false;
		}
		out.put(second, new Edge<T>(first, second, weight));
		incoming.get(second).add(first);
		edgeCount++;
		return true;
	}

	public boolean removeVertex(T vertex) {
		Map<T, Edge<T>> out = outgoing.remove(vertex);
		if (out == null) return false;
		for (T target : out.keySet())
			incoming.get(target).remove(vertex);
		edgeCount -= out.size();
		for (T source : incoming.remove(vertex)) {
			if (outgoing.get(source).remove(vertex) != null)
				edgeCount--;
		}
		return true;
	}

	public boolean removeEdge(T first, T second) {
		Map<T, Edge<T>> out = outgoing.get(first);
		if (out == null || out.remove(second) == null) return false;
		incoming.get(second).remove(first);
		edgeCount--;
		return true;
	}

	public boolean removeEdge(Edge<T> edge) {
		return removeEdge(edge.first(), edge.second());
	}

	@Override
	public boolean containsVertex(T vertex) {
		return outgoing.containsKey(vertex);
	}

	@Override
	public boolean containsEdge(T first, T second) {
		Map<T, Edge<T>> out = outgoing.get(first);
		return out != null && out.containsKey(second);
	}

	/** The edge from first to second, or null. */
	public Edge<T> getEdge(T first, T second) {
		Map<T, Edge<T>> out = outgoing.get(first);
		return out == null ? null : out.get(second);
	}

	/** The targets of the vertex's outgoing edges, as a new set. */
	public Set<T> getOutgoingNeighbors(T vertex) {
		return new LinkedHashSet<T>(outgoing.get(vertex).keySet());
	}

	/** The sources of the vertex's incoming edges, as a new set. */
	public Set<T> getIncomingNeighbors(T vertex) {
		return new LinkedHashSet<T>(incoming.get(vertex));
	}

	/** The vertex's outgoing edges, as a new set. */
	public Set<Edge<T>> getOutgoingEdges(T vertex) {
		return new LinkedHashSet<Edge<T>>(outgoing.get(vertex).values());
	}

	public int getOutDegree(T vertex) {
		return outgoing.get(vertex).size();
	}

	public int getInDegree(T vertex) {
		return incoming.get(vertex).size();
	}

	/**
	 * The subgraph induced by the given vertices: those of them that are in this graph, and every
	 * edge between two of them, with its weight.
	 */
	public Digraph<T> fastsubset(Collection<T> subset) {
		Digraph<T> sub = new Digraph<T>();
		copyInto(sub, subset);
		return sub;
	}

	/** Copies the subgraph induced by the vertices into the (empty) target graph. */
	protected void copyInto(Digraph<T> target, Collection<T> subset) {
		Set<T> keep = new LinkedHashSet<T>();
		for (T v : subset)
			if (containsVertex(v)) keep.add(v);
		for (T v : keep)
			target.addVertex(v);
		for (T v : keep)
			for (Edge<T> e : outgoing.get(v).values())
				if (keep.contains(e.second()))
					target.addEdge(e.first(), e.second(), e.weight());
	}
}
