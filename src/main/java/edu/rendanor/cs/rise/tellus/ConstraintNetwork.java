package edu.rendanor.cs.rise.tellus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A named constraint network: variables, each with a finite domain of values, and constraints
 * over <code>variable = value</code> terms.
 */
public class ConstraintNetwork {

	private String name;
	private final Map<String, List<String>> domains = new LinkedHashMap<String, List<String>>();
	private final List<Constraint> constraints = new ArrayList<Constraint>();

	public ConstraintNetwork(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Adds the variable with its domain, replacing the domain of one already there. */
	public void addVariable(String variable, List<String> domain) {
		// The domain is copied. Re-adding a variable keeps its first position, since LinkedHashMap
		// keeps insertion order when a key is replaced.
		domains.put(variable, new ArrayList<String>(domain));
	}

	/** The variable names, in the order they were added. */
	public Set<String> getVariableNames() {
		// A live read-only view, so variables added later appear in it.
		return Collections.unmodifiableSet(domains.keySet());
	}

	/** The variable's domain, or null for a variable not in the network. */
	public List<String> getVariableDomain(String variable) {
		List<String> domain = domains.get(variable);
		return domain == null ? null : Collections.unmodifiableList(domain);
	}

	public void addConstraint(Constraint constraint) {
		// Constraints are added as given, without a check against the declared variables or
		// domains.
		constraints.add(constraint);
	}

	public List<Constraint> getConstraints() {
		return Collections.unmodifiableList(constraints);
	}
}
