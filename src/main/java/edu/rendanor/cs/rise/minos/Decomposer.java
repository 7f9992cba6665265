package edu.rendanor.cs.rise.minos;

import edu.rendanor.cs.rise.tellus.Constraint;
import edu.rendanor.cs.rise.tellus.ConstraintNetwork;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.util.Graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Splits a context's constraint network into the sub-networks of variables that constrain each
 * other. Design rules (the variables that dominate another) do not join the variables they
 * constrain: each sub-network holds a group of other variables linked through shared
 * constraints, with those constraints and the design rules they name. Constraints over design
 * rules only form sub-networks of their own.
 */
public final class Decomposer {

	private Decomposer() {
	}

	public static List<Context> decompose(Context context) throws MinosException {
		ConstraintNetwork network = context.getConstraintNetwork();
		if (network == null)
			throw new MinosException("No constraint network to decompose.");
		// The first variable of each dominance pair is a design rule.
		Set<String> designRules = new HashSet<String>();
		for (Graph.Edge<String> pair : context.getDominance())
			designRules.add(pair.first());

		Map<String, String> parent = new HashMap<String, String>();
		for (String variable : network.getVariableNames())
			parent.put(variable, variable);

		// A constraint joins its variables that are no design rules; one over design rules only
		// joins those.
		Map<Constraint, String> owner = new LinkedHashMap<Constraint, String>();
		for (Constraint constraint : network.getConstraints()) {
			List<String> joined = new ArrayList<String>();
			for (String variable : constraint.getVariables())
				if (!designRules.contains(variable))
					joined.add(variable);
			// A constraint over design rules only joins all its variables, so it still gets a
			// group.
			if (joined.isEmpty())
				joined.addAll(constraint.getVariables());
			for (String variable : joined)
				union(parent, joined.get(0), variable);
			// The owner is one variable of the group. Its root is looked up only after all unions,
			// because roots keep changing while constraints are read.
			owner.put(constraint, joined.get(0));
		}

		// The groups, in the order of their first variable.
		Map<String, Set<String>> groups = new LinkedHashMap<String, Set<String>>();
		for (String variable : network.getVariableNames()) {
			String root = find(parent, variable);
			if (!groups.containsKey(root))
				groups.put(root, new LinkedHashSet<String>());
			groups.get(root).add(variable);
		}
		Map<String, List<Constraint>> constraints = new HashMap<String, List<Constraint>>();
		for (Map.Entry<Constraint, String> entry : owner.entrySet()) {
			String root = find(parent, entry.getValue());
			if (!constraints.containsKey(root))
				constraints.put(root, new ArrayList<Constraint>());
			constraints.get(root).add(entry.getKey());
		}

		// The variables each group's sub-network holds: the group and the variables its
		// constraints name.
		List<Set<String>> members = new ArrayList<Set<String>>();
		List<List<Constraint>> memberConstraints = new ArrayList<List<Constraint>>();
		Set<String> covered = new HashSet<String>();
		for (Map.Entry<String, Set<String>> group : groups.entrySet()) {
			List<Constraint> own = constraints.containsKey(group.getKey()) ? constraints.get(group.getKey())
					: new ArrayList<Constraint>();
			// The group's variables plus the design rules its constraints name. A design rule can
			// therefore appear in several sub-networks.
			Set<String> variables = new HashSet<String>(group.getValue());
			for (Constraint constraint : own)
				variables.addAll(constraint.getVariables());
			members.add(variables);
			memberConstraints.add(own);
			// Only groups with constraints count as covering. A group without constraints is a
			// single variable, since only constraints join variables.
			if (!own.isEmpty())
				covered.addAll(variables);
		}

		List<Context> subs = new ArrayList<Context>();
		for (int i = 0; i < members.size(); i++) {
			Set<String> variables = members.get(i);
			// A design rule without constraints of its own is left out when another sub-network
			// holds it.
			if (memberConstraints.get(i).isEmpty() && covered.containsAll(variables))
				continue;
			// Names are numbered by the sub-networks kept, so they run without gaps, e.g. "net-1",
			// "net-2".
			ConstraintNetwork sub = new ConstraintNetwork(network.getName() + "-" + (subs.size() + 1));
			// Iterating the network's variables keeps their original order in the sub-network.
			for (String variable : network.getVariableNames())
				if (variables.contains(variable))
					sub.addVariable(variable, network.getVariableDomain(variable));
			for (Constraint constraint : memberConstraints.get(i))
				sub.addConstraint(constraint);
			Context subContext = new Context();
			subContext.setConstraintNetwork(sub);
			// Only pairs with both ends in this sub-network are copied.
			for (Graph.Edge<String> pair : context.getDominance())
				if (variables.contains(pair.first()) && variables.contains(pair.second()))
					subContext.getDominance().add(pair);
			subs.add(subContext);
		}
		return subs;
	}

	private static String find(Map<String, String> parent, String variable) {
		String root = variable;
		while (!parent.get(root).equals(root))
			root = parent.get(root);
		// Only the starting variable's entry is pointed at the root; the entries in between keep
		// their old parents.
		parent.put(variable, root);
		return root;
	}

	private static void union(Map<String, String> parent, String a, String b) {
		String ra = find(parent, a);
		String rb = find(parent, b);
		if (!ra.equals(rb))
			parent.put(rb, ra);
	}
}
