package edu.rendanor.cs.rise.graph;

/**
 * A collection of vertices connected by edge pairs.
 * Implement <code>Cloneable</code> for deep copying, with
 * the exception of vertices (shallow).
 *
 * Idiom: to construct a reusable digraph from a mutable one,
 * 	quickly add the nodes:
 * MutableDigraph g = new MutableDigraph();
 * ...
 * g.addVertex();
 * g.addVertex();
 * ...
 * Then copy with:
 * Digraph clone = g.toDigraph();
 *
 */
public abstract class AbstractGraph implements Graph
{
	/**
	 * Counts successful addEdge calls; subclasses never decrement it on vertex removal.
	 */
	protected int edgeCount = 0;
	
	protected AbstractGraph()
	{
	}
	
	public static Edge newEdge( Object from , Object to )
	{
		// Edges built here have no label.
		return new Pair( from , to );
	}
	
	public abstract Graph copy();
			
	public Object clone()
	{
		return this.copy();
	}
}
