package edu.rendanor.cs.rise.minos;

import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.tellus.da.Assign;
import edu.rendanor.cs.rise.tellus.da.Solution;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.Graph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Joins the solutions of sub-contexts on their shared variables, and merges their dependencies.
 */
public final class Composer {

	private Composer() {
	}

	/**
	 * Replaces the primary context's solutions with the join of the sub-contexts' solutions and,
	 * when the sub-contexts have dependencies, gives it their union over all its variables.
	 */
	public static void compose(Context primary, List<Context> subs) {
		// The old solutions are replaced even when no sub-context has a dependency.
		primary.setSolutions(join(subs));
		// This stays null unless some sub-context has a dependency, so the primary's dependency is
		// then left as it was.
		Digraph<String> dependency = null;
		for (Context sub : subs) {
			if (sub.getDependency() == null)
				continue;
			if (dependency == null) {
				dependency = new Digraph<String>();
				// All of the primary's variables are added as vertices, so a variable without
				// edges still appears in the union.
				for (String variable : primary.getConstraintNetwork().getVariableNames())
					dependency.addVertex(variable);
			}
			for (Graph.Edge<String> edge : sub.getDependency().edges())
				dependency.addEdge(edge.first(), edge.second());
		}
		if (dependency != null)
			primary.setDependency(dependency);
	}

	/**
	 * The designs that agree with one solution of every context on its variables.
	 */
	public static Set<Solution> join(List<Context> contexts) {
		Set<Solution> result = new LinkedHashSet<Solution>();
		// One empty solution as the seed makes the first context's join yield its own solutions.
		// With no contexts, the result is that single empty solution.
		result.add(new Solution());
		Set<String> joined = new LinkedHashSet<String>();
		for (Context context : contexts) {
			Set<String> variables = context.getConstraintNetwork().getVariableNames();
			// The shared variables are listed in the context's variable order, and both sides
			// build their keys in that order.
			List<String> shared = new ArrayList<String>();
			for (String variable : variables)
				if (joined.contains(variable))
					shared.add(variable);

			// The context's solutions by their values of the shared variables.
			Map<List<String>, List<Solution>> index = new LinkedHashMap<List<String>, List<Solution>>();
			for (Solution solution : context.getSolutions()) {
				List<String> key = key(solution, shared);
				if (!index.containsKey(key))
					index.put(key, new ArrayList<Solution>());
				index.get(key).add(solution);
			}

			Set<Solution> next = new LinkedHashSet<Solution>();
			for (Solution partial : result) {
				List<Solution> matches = index.get(key(partial, shared));
				// A partial design whose shared values no solution of this context has is dropped.
				// A context with no solutions therefore empties the result.
				if (matches == null)
					continue;
				for (Solution match : matches) {
					Solution merged = new Solution(partial);
					for (Assign assign : match)
						merged.add(assign);
					next.add(merged);
				}
			}
			result = next;
			joined.addAll(variables);
		}
		return result;
	}

	private static List<String> key(Solution solution, List<String> variables) {
		List<String> key = new ArrayList<String>();
		for (String variable : variables)
			key.add(solution.getValue(variable));
		return key;
	}
}
