package edu.rendanor.cs.rise.graph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A collection of vertices connected by edge pairs. This class is not
 * synchronized. Multiple edges and self-loops are disallowed by
 * convention. The graph can be cloned, but the vertices belonging to
 * it are not.
 * <p>
 * Idiom - to construct a reusable Digraph from a mutable one,
 * quickly add the nodes:
 * <pre>
 * MutableDigraph g = new MutableDigraph();
 * ...
 * g.addVertex();
 * g.addVertex();
 * ...
 * </pre>
 * Then copy with:
 * <pre>
 * Digraph clone = g.toDigraph();
 * </pre>
 *
 */
public final class MutableDigraph extends
		AbstractGraph
{
	private Map predecessors = new HashMap();
	private Map successors = new HashMap();
	/**
	 * Labelled pairs are kept here, apart from the adjacency maps; self-loops appear only in this
	 * set.
	 */
	private Set edges = new HashSet();
	
	public MutableDigraph()
	{
		super();
	}
	
	private MutableDigraph( Graph copy )
	{
		this();
		
		for (final Iterator iter = copy.getVertices().iterator(); iter.hasNext();)
		{
			addVertex( iter.next() );
		}
		for (final Iterator iter = copy.getEdges().iterator(); iter.hasNext();)
		{
			final Edge e = (Edge) iter.next();
			// Labels are kept on copy.
			addEdge( e.getSource(), e.getTarget(), e.getLabel() );
		}
	}

	public final Set getEdges()
	{
		return Collections.unmodifiableSet(
				edges );
	}

	public final Set getVertices()
	{
		return Collections.unmodifiableSet(successors.keySet());
	}

	/**
	 * Adds a vertex to the graph if not already present
	 */
	public final void addVertex( Object vertex )
	{
		if (vertex == null)
		{
			throw new NullPointerException();
		}
		if ( !successors.containsKey(vertex) )
		{
			successors.put( vertex, new HashSet() );
			predecessors.put( vertex, new HashSet() );
		}
	}
	
	private boolean containsVertex( Object v )
	{
		return successors.containsKey(v);
	}

	public final void addEdge( Object from, Object to, String label )
	{
		if ( !containsVertex(from) || !containsVertex(to) )
		{
			throw new NoSuchElementException();
		}
		// Self-loops are left out of the adjacency maps, yet still recorded in edges below.
		if ( !from.equals(to) ) {
			final Set succ = (Set) successors.get(from);
			final Set pre = (Set) predecessors.get(to);
			succ.add(to);
			pre.add(from);
			this.edgeCount++;
		}
		// delgate intersection to hash
		edges.add( new Pair(from , to , label) );
	}

	public final boolean containsEdge( Object from, Object to )
	{
		if ( containsVertex(from) )
		{
			final Set o = (Set) successors.get(from);
			if ( o.contains(to) )
			{
				return true;
			}
		}
		return false;
	}

	public final Set neighbors( Object vertex )
	{
		final Set toRet = new HashSet();
		// Throws for an unknown vertex, since the map lookup yields null.
		toRet.addAll(
				Collections.unmodifiableSet(
				(Set) predecessors.get(vertex) ) );
		toRet.addAll(
				Collections.unmodifiableSet(
				(Set) successors.get(vertex) ) );
		return Collections.unmodifiableSet(toRet);
	}

	public final Edge findEdge( Object source, Object target )
	{
		// Linear scan; pairs equal on endpoints share a hash but the label is needed, so the pair
		// object itself is returned.
		for (final Iterator i = edges.iterator(); i.hasNext();)
		{
			final Edge e = (Edge) i.next();
			if ( e.getSource().equals(source) && e.getTarget().equals(target) )
			{
				return e;
			}
		}
		return null;
	}
	
	public final boolean equals( Object that )
	{
		if (that == this) return true;
		if ( that != null && that instanceof MutableDigraph )
		{
			final MutableDigraph that0 = (MutableDigraph) that;
			if (that0 == this) return true;
			if (that0 == null) return false;
			// Edge labels and self-loops are not compared.
			return successors.equals(that0.successors);
		}
		return false;
	}
	
	public final int hashCode()
	{
		return successors.hashCode();
	}
	
	private MutableDigraph copyGraph()
	{
		return new MutableDigraph(this);
	}
	
	public final String toString()
	{
		final StringBuilder buf = new StringBuilder("Digraph: ");
		buf.append( successors.toString() );
		return buf.toString();
	}
	
	public final Digraph toDigraph()
	{
		// Digraph copy drops labels.
		return new Digraph(this);
	}
	
	/**
	 * Returns a copy of this graph reduced to the vertices contained in the given collection.
	 */
	public final MutableDigraph retainVertices( Collection c )
	{
		// Works on a copy; this graph is never changed.
		final MutableDigraph toRet = this.copyGraph();
		
		// Iterates this graph's vertices, not the copy's, so removing from the copy during the
		// loop is allowed.
		final Set vertices = this.getVertices();
		for (final Iterator i = vertices.iterator(); i.hasNext();)
		{
			final Object v = i.next();
			if ( !c.contains(v) && toRet.containsVertex(v) )
			{
				toRet.predecessors.remove(v);
				for (final Iterator i0 = toRet.predecessors.values().iterator(); i0.hasNext();)
				{
					final Set preds = (Set) i0.next();
					preds.remove(v);
				}
				toRet.successors.remove(v);
				for (final Iterator i1 = toRet.successors.values().iterator(); i1.hasNext();)
				{
					final Set succ = (Set) i1.next();
					succ.remove(v);
				}
				// from edges
				final Set toRemove = new HashSet();
				for (final Iterator i2 = toRet.edges.iterator(); i2.hasNext();)
				{
					final Edge e = (Edge) i2.next();
					if ( e.getSource().equals(v) || e.getTarget().equals(v) )
					{
						toRemove.add(e);
					}
				}
				toRet.edges.removeAll(toRemove);
			}
		}
		return toRet;
	}
	
	//
	// AbstractGraph
	public final Graph copy()
	{
		return this.copyGraph();
	}
}
