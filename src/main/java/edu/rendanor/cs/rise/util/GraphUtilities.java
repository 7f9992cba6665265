package edu.rendanor.cs.rise.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Algorithms on graphs.
 */
public final class GraphUtilities {

	private GraphUtilities() {
	}

	/**
	 * The condensation of the graph: one vertex per strongly connected component (the set of its
	 * vertices), and an edge between two components when an edge of the graph leads from a vertex
	 * of the first to a vertex of the second. The result is acyclic.
	 */
	public static <T> Digraph<Set<T>> condense(Digraph<T> graph) {
		List<Set<T>> components = stronglyConnectedComponents(graph);
		// Each vertex maps to the one set object made for its component, so the from != to test
		// below can compare references.
		Map<T, Set<T>> componentOf = new HashMap<T, Set<T>>();
		Digraph<Set<T>> condensed = new Digraph<Set<T>>();
		// components come out in reverse topological order; adding them reversed keeps the
		// vertex order close to the input's
		for (int i = components.size() - 1; i >= 0; i--) {
			Set<T> component = components.get(i);
			condensed.addVertex(component);
			for (T v : component)
				componentOf.put(v, component);
		}
		// Parallel edges between two components collapse into one through addEdge.
		for (Graph.Edge<T> e : graph.edges()) {
			Set<T> from = componentOf.get(e.first());
			Set<T> to = componentOf.get(e.second());
			// Edges inside a component are dropped, so the condensation has no self-loops.
			if (from != to)
				condensed.addEdge(from, to);
		}
		return condensed;
	}

	/** Tarjan's algorithm, without recursion so that long chains do not exhaust the stack. */
	private static <T> List<Set<T>> stronglyConnectedComponents(Digraph<T> graph) {
		Map<T, Integer> index = new HashMap<T, Integer>();
		Map<T, Integer> low = new HashMap<T, Integer>();
		Deque<T> stack = new ArrayDeque<T>();
		Set<T> onStack = new java.util.HashSet<T>();
		List<Set<T>> components = new ArrayList<Set<T>>();
		int counter = 0;

		for (T root : graph.vertices()) {
			// Vertices reached from an earlier root already have an index.
			if (index.containsKey(root)) continue;
			// These two stacks take the place of recursion: the top pair is the vertex being
			// explored and its position among its neighbours.
			Deque<T> callStack = new ArrayDeque<T>();
			Deque<Iterator<T>> iterators = new ArrayDeque<Iterator<T>>();
			index.put(root, counter);
			low.put(root, counter++);
			stack.push(root);
			onStack.add(root);
			callStack.push(root);
			iterators.push(graph.getOutgoingNeighbors(root).iterator());
			while (!callStack.isEmpty()) {
				T v = callStack.peek();
				Iterator<T> it = iterators.peek();
				if (it.hasNext()) {
					T w = it.next();
					if (!index.containsKey(w)) {
						index.put(w, counter);
						low.put(w, counter++);
						stack.push(w);
						onStack.add(w);
						callStack.push(w);
						iterators.push(graph.getOutgoingNeighbors(w).iterator());
					} else if (onStack.contains(w)) {
						// w is on the stack, so it belongs to the component being built; its index
						// lowers v's low link.
						low.put(v, Math.min(low.get(v), index.get(w)));
					}
				} else {
					callStack.pop();
					iterators.pop();
					// v is the root of a component: pop the stack down to v.
					if (low.get(v).equals(index.get(v))) {
						Set<T> component = new LinkedHashSet<T>();
						T w;
						do {
							w = stack.pop();
							onStack.remove(w);
							component.add(w);
						} while (!w.equals(v));
						components.add(component);
					}
					if (!callStack.isEmpty()) {
						T parent = callStack.peek();
						// Passes the finished child's low link up to its parent, as returning from
						// a recursive call would.
						low.put(parent, Math.min(low.get(parent), low.get(v)));
					}
				}
			}
		}
		return components;
	}
}
