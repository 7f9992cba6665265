package edu.rendanor.cs.rise.tellus.cluster;

import java.util.Collection;

/**
 * A node of a clustering tree: a named group of clusterings (ClusterSet) or a named item
 * (ClusterItem). Iterating a node gives its direct children.
 */
public abstract class Clustering implements Iterable<Clustering> {

	private String name;
	/**
	 * Not kept in step with the parent's children; ClusterSet.addCluster leaves setting it to the
	 * caller.
	 */
	private ClusterSet parent;

	protected Clustering(String name, ClusterSet parent) {
		this.name = name;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	/**
	 * Renaming changes which children ClusterSet.removeCluster will match.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/** The enclosing set, or null for a root. Setting it does not add this node to the set. */
	public ClusterSet getParent() {
		return parent;
	}

	public void setParent(ClusterSet parent) {
		this.parent = parent;
	}

	/** The names of all items below this node (itself, for an item), in tree order. */
	public abstract Collection<String> items();

	/** Hands this node to the visitor's method for its kind. */
	public abstract void visit(ClusterVisitor visitor);

	@Override
	public String toString() {
		return name;
	}
}
