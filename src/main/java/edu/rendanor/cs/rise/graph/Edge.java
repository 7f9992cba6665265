package edu.rendanor.cs.rise.graph;

/**
 * An ordered pair (tuple) of vertices.
 *
 */
public interface Edge extends Cloneable
{
	/**
	 * Returns the source vertex.
	 */
	public Object getSource();
	/**
	 * Returns the target vertex.
	 */
	public Object getTarget();

	/*
	 * Returns the edge label.
	 */
	public String getLabel();
}
