package edu.rendanor.cs.rise.minos;

import edu.rendanor.cs.rise.tellus.ConstraintNetwork;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.tellus.da.Solution;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.Graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Derives the dependency graph of a context's variables from its solutions. Variable y depends
 * on x when some solution, with x changed to another value, can only be mended into a solution by
 * changing y as well. While x changes, the design rules that dominate x stay as they are, so a
 * dominated variable never forces its design rule.
 */
public final class PairwiseDependency {

	private PairwiseDependency() {
	}

	/**
	 * Stores the dependency graph (an edge x -> y when y depends on x) as the context's
	 * dependency; the variables are split among up to maxThreads threads.
	 */
	public static void process(Context context, int maxThreads) throws MinosException {
		final ConstraintNetwork network = context.getConstraintNetwork();
		if (network == null)
			throw new MinosException("No constraint network for the pairwise dependency.");
		// The threads read this one list of solutions.
		final List<Solution> solutions = new ArrayList<Solution>(context.getSolutions());
		final Set<Graph.Edge<String>> dominance = context.getDominance();

		// At least one thread, even when maxThreads is zero or negative.
		ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, maxThreads));
		try {
			List<Future<Set<String>>> results = new ArrayList<Future<Set<String>>>();
			for (final String variable : network.getVariableNames())
				results.add(executor.submit(new Callable<Set<String>>() {
					@Override
					public Set<String> call() {
						return forced(network, solutions, dominance, variable);
					}
				}));

			Digraph<String> dependency = new Digraph<String>();
			for (String variable : network.getVariableNames())
				dependency.addVertex(variable);
			// Results are matched to variables by position. This relies on getVariableNames
			// iterating in the same order as in the submit loop.
			int i = 0;
			for (String variable : network.getVariableNames())
				for (String dependent : results.get(i++).get())
					dependency.addEdge(variable, dependent);
			context.setDependency(dependency);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new MinosException("Pairwise dependency interrupted.", e);
		} catch (ExecutionException e) {
			throw new MinosException("Pairwise dependency failed.", e.getCause());
		} finally {
			// shutdown does not stop tasks already queued. After a failure they still run to
			// completion.
			executor.shutdown();
		}
	}

	/**
	 * The variables a change of x forces to change.
	 */
	static Set<String> forced(ConstraintNetwork network, List<Solution> solutions, Set<Graph.Edge<String>> dominance,
			String x) {
		// The design rules that dominate x.
		List<String> rules = new ArrayList<String>();
		for (Graph.Edge<String> pair : dominance)
			if (pair.second().equals(x))
				rules.add(pair.first());

		// For each value of x with the design rules of x fixed: the values each variable takes
		// in the solutions.
		Map<List<String>, Map<String, Set<String>>> reachable = new HashMap<List<String>, Map<String, Set<String>>>();
		for (Solution solution : solutions) {
			// The key is x's value followed by the values of x's design rules, e.g. [b, on, low]
			// for x = b and two rules.
			List<String> key = key(solution, x, solution.getValue(x), rules);
			Map<String, Set<String>> values = reachable.get(key);
			if (values == null) {
				values = new HashMap<String, Set<String>>();
				reachable.put(key, values);
			}
			for (String y : network.getVariableNames()) {
				if (!values.containsKey(y))
					values.put(y, new HashSet<String>());
				values.get(y).add(solution.getValue(y));
			}
		}

		Set<String> forced = new LinkedHashSet<String>();
		for (Solution solution : solutions)
			for (String value : network.getVariableDomain(x)) {
				if (value.equals(solution.getValue(x)))
					continue;
				Map<String, Set<String>> values = reachable.get(key(solution, x, value, rules));
				// No solution has this value of x with the same design-rule values.
				if (values == null)
					continue; // no valid design holds this change
				for (String y : network.getVariableNames())
					if (!y.equals(x) && !values.get(y).contains(solution.getValue(y)))
						forced.add(y);
			}
		return forced;
	}

	private static List<String> key(Solution solution, String x, String value, List<String> rules) {
		List<String> key = new ArrayList<String>();
		key.add(value);
		for (String rule : rules)
			key.add(solution.getValue(rule));
		return key;
	}
}
