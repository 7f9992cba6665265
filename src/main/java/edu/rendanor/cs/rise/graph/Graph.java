package edu.rendanor.cs.rise.graph;

import java.util.Set;

/**
 * A collection of edges (ordered pair of vertices).
 * This interface is not synchronized, while the graph can be cloned,
 * but the vertices belonging to it are not.
 *
 */
public interface Graph extends Cloneable
{
	/**
	 * Returns a set of pairs. Order of pairs is not gueranteed.
	 * Sets are unmodifiable (see<code>Collections</code>)
	 */
	public Set getEdges();
	
	/**
	 * Returns a set, the order is not guaranteed
	 */
	public Set getVertices();
}
