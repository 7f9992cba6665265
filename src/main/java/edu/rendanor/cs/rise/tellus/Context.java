package edu.rendanor.cs.rise.tellus;

import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.tellus.da.Solution;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.Graph;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A design problem: its constraint network, clustering, dependency graph, solutions and dominance
 * pairs. The context is named after its constraint network.
 */
public class Context {

	private ConstraintNetwork constraintNetwork;
	private Clustering clustering;
	private Digraph<String> dependency;
	/**
	 * Unlike dominance, the solution set can be replaced whole. getSolutions returns the live set,
	 * so changes to it act on the context.
	 */
	private Set<Solution> solutions = new LinkedHashSet<Solution>();
	/**
	 * final, so a set obtained from getDominance stays the context's own set.
	 */
	private final Set<Graph.Edge<String>> dominance = new LinkedHashSet<Graph.Edge<String>>();

	/** The name of the constraint network, or null without one. */
	public String getName() {
		// The name follows the network, so renaming or replacing the network changes it.
		return constraintNetwork == null ? null : constraintNetwork.getName();
	}

	public ConstraintNetwork getConstraintNetwork() {
		return constraintNetwork;
	}

	public void setConstraintNetwork(ConstraintNetwork constraintNetwork) {
		this.constraintNetwork = constraintNetwork;
	}

	public Clustering getClustering() {
		return clustering;
	}

	public void setClustering(Clustering clustering) {
		this.clustering = clustering;
	}

	/**
	 * The dependency graph: an edge x -> y when y depends on x.
	 */
	public Digraph<String> getDependency() {
		return dependency;
	}

	public void setDependency(Digraph<String> dependency) {
		this.dependency = dependency;
	}

	public Set<Solution> getSolutions() {
		return solutions;
	}

	public void setSolutions(Set<Solution> solutions) {
		this.solutions = solutions;
	}

	/**
	 * The dominance pairs, each an edge from a design-rule variable to the variable it
	 * dominates; the set may be changed in place.
	 */
	public Set<Graph.Edge<String>> getDominance() {
		return dominance;
	}
}
