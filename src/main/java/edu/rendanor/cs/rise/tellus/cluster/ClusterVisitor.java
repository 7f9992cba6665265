package edu.rendanor.cs.rise.tellus.cluster;

/**
 * Receives the nodes of a clustering; a visitor walks on into a set's children itself.
 */
public interface ClusterVisitor {

	/**
	 * Clustering.visit picks the overload, so each node reaches the method for its kind.
	 */
	void visit(ClusterSet set);

	void visit(ClusterItem item);
}
