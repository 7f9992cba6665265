package edu.rendanor.cs.rise.tellus;

import edu.rendanor.cs.rise.tellus.da.Assign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A constraint over <code>variable = value</code> terms: when every term of the premise holds, at
 * least one term of the conclusion holds (<code>a = x &amp;&amp; b = y =&gt; c = z || d = w</code>). With
 * no premise the conclusion must hold.
 */
public class Constraint {

	private final List<Assign> premise;
	private final List<Assign> conclusion;

	public Constraint(List<Assign> premise, List<Assign> conclusion) {
		// The lists are copied, so later changes to the caller's lists do not reach the
		// constraint.
		this.premise = new ArrayList<Assign>(premise);
		this.conclusion = new ArrayList<Assign>(conclusion);
	}

	public List<Assign> getPremise() {
		return Collections.unmodifiableList(premise);
	}

	public List<Assign> getConclusion() {
		return Collections.unmodifiableList(conclusion);
	}

	/** The variables of the constraint's terms, in order. */
	public Set<String> getVariables() {
		// Premise variables come first, and a variable found in both parts appears once, at its
		// first place.
		Set<String> variables = new LinkedHashSet<String>();
		for (Assign term : premise)
			variables.add(term.getVariable());
		for (Assign term : conclusion)
			variables.add(term.getVariable());
		return variables;
	}

	/**
	 * Whether the assignment (variable to value, covering every variable of the constraint)
	 * satisfies the constraint.
	 */
	public boolean isSatisfiedBy(Map<String, String> assignment) {
		// One failing premise term makes the constraint hold at once. A variable missing from the
		// map gives null, which never equals a value, so its term fails.
		for (Assign term : premise)
			if (!term.getValue().equals(assignment.get(term.getVariable())))
				return true;
		// With a premise that holds and an empty conclusion, the constraint is violated.
		for (Assign term : conclusion)
			if (term.getValue().equals(assignment.get(term.getVariable())))
				return true;
		return false;
	}

	/** The constraint in the ACN text form. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < premise.size(); i++)
			text.append(i == 0 ? "" : " && ").append(premise.get(i));
		// With no premise only the conclusion is written, without "=>".
		if (!premise.isEmpty())
			text.append(" => ");
		for (int i = 0; i < conclusion.size(); i++)
			text.append(i == 0 ? "" : " || ").append(conclusion.get(i));
		return text.toString();
	}
}
