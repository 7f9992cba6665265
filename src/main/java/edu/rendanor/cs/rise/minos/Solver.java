package edu.rendanor.cs.rise.minos;

import edu.rendanor.cs.rise.tellus.Constraint;
import edu.rendanor.cs.rise.tellus.ConstraintNetwork;
import edu.rendanor.cs.rise.tellus.da.Assign;
import edu.rendanor.cs.rise.tellus.da.Solution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds every solution of a constraint network by backtracking over its variables in order; each
 * constraint is checked as soon as its last variable is assigned.
 */
public final class Solver {

	private Solver() {
	}

	/**
	 * Every complete assignment of the network's variables that satisfies all its constraints.
	 */
	public static Set<Solution> solve(ConstraintNetwork network) throws MinosException {
		if (network == null)
			throw new MinosException("No constraint network to solve.");
		List<String> variables = new ArrayList<String>(network.getVariableNames());
		Map<String, Integer> position = new HashMap<String, Integer>();
		for (int i = 0; i < variables.size(); i++)
			position.put(variables.get(i), i);

		// The constraints to check once the variable at each position is assigned.
		List<List<Constraint>> checks = new ArrayList<List<Constraint>>();
		for (int i = 0; i < variables.size(); i++)
			checks.add(new ArrayList<Constraint>());
		for (Constraint constraint : network.getConstraints()) {
			// A constraint goes to the position of its last-assigned variable, so all its
			// variables have values when it is checked.
			int last = -1;
			for (String variable : constraint.getVariables()) {
				Integer p = position.get(variable);
				if (p == null)
					throw new MinosException("Constraint names an unknown variable: " + constraint);
				last = Math.max(last, p);
			}
			// A constraint naming no variables is never checked.
			if (last >= 0)
				checks.get(last).add(constraint);
		}

		Set<Solution> solutions = new LinkedHashSet<Solution>();
		// One map is shared down the recursion and changed in place.
		search(network, variables, checks, 0, new HashMap<String, String>(), solutions);
		return solutions;
	}

	private static void search(ConstraintNetwork network, List<String> variables, List<List<Constraint>> checks,
			int index, Map<String, String> assignment, Set<Solution> solutions) {
		// With no variables, this yields one empty solution. A variable with an empty domain
		// yields none.
		if (index == variables.size()) {
			// A new Solution is built at each leaf, so later changes to the map do not touch
			// stored solutions.
			Solution solution = new Solution();
			for (Map.Entry<String, String> entry : assignment.entrySet())
				solution.add(new Assign(entry.getKey(), entry.getValue()));
			solutions.add(solution);
			return;
		}
		String variable = variables.get(index);
		for (String value : network.getVariableDomain(variable)) {
			// This overwrites the previous value tried at this position. Deeper positions are
			// removed by their own calls.
			assignment.put(variable, value);
			boolean consistent = true;
			for (Constraint constraint : checks.get(index))
				if (!constraint.isSatisfiedBy(assignment)) {
					consistent = false;
					break;
				}
			if (consistent)
				search(network, variables, checks, index + 1, assignment, solutions);
		}
		// On return, the map holds only the variables before this position.
		assignment.remove(variable);
	}
}
