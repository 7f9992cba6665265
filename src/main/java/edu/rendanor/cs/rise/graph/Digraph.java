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
 * convention. The graph can be cloned, but the elements are not.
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
public final class Digraph extends AbstractGraph
{
	private Map predecessors = new HashMap();
	/**
	 * Keys of successors are the vertex set; every vertex has entries in both maps.
	 */
	private Map successors = new HashMap();
	
	public Digraph()
	{
		super();
	}
	
	public Digraph( Graph copy )
	{
		this();
		
		for (final Iterator iter = copy.getVertices().iterator(); iter.hasNext();)
		{
			addVertex( iter.next() );
		}
		for (final Iterator iter = copy.getEdges().iterator(); iter.hasNext();)
		{
			final Edge e = (Edge) iter.next();
			addEdge( e.getSource(), e.getTarget() );
		}
	}
	
	public final int vertexCount()
	{
		// Vertex count is the successor key count, since every vertex gets a successor entry.
		return successors.size();
	}

	/**
	 * Edges are rebuilt as unlabelled pairs on each call; cost grows with edge count.
	 */
	public final Set getEdges()
	{
		final Set toRet = new HashSet();
		for (final Iterator i = successors.entrySet().iterator(); i.hasNext();)
		{
			final Map.Entry e = (Map.Entry) i.next();
			final Object from = e.getKey();
			final Set toNodes = (Set) e.getValue();
			for (final Iterator iter = toNodes.iterator(); iter.hasNext();)
			{
				toRet.add( AbstractGraph.newEdge(from, iter.next()) );
			}
		}
		return Collections.unmodifiableSet(toRet);
	}

	public final Set getVertices()
	{
		return Collections.unmodifiableSet(successors.keySet());
	}

	/**
	 * Adds a vertex to the graph if not already present.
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
	
	/**
	 * Removes vertex <code>vertex</code> from the graph.
	 * It is a no-op if the vertex does not belong to it.
	 */
	public final void removeVertex( Object vertex )
	{
		if ( !containsVertex(vertex) ) return;

		// remove references from predecessors
		predecessors.remove(vertex);
		// Drops the vertex from the other vertices' predecessor sets, so no edge still ends at it.
		for (final Iterator i = predecessors.values().iterator(); i.hasNext();)
		{
			final Set pre = (Set) i.next();
			pre.remove(vertex);
		}

		// remove references from successors
		successors.remove(vertex);
		// Drops the vertex from the other vertices' successor sets, so no edge still ends at it.
		for (final Iterator i = successors.values().iterator(); i.hasNext();)
		{
			final Set succ = (Set) i.next();
			succ.remove(vertex);
		}
	}
	
	public final boolean containsVertex( Object v )
	{
		return successors.containsKey(v);
	}

	public final void addEdge( Object from, Object to )
	{
		if ( !containsVertex(from) || !containsVertex(to) )
		{
			// Both endpoints must already be vertices.
			throw new NoSuchElementException();
		}
		// Self-loops are silently dropped.
		if ( from.equals(to) )
		{
			return;
		}
		final Set succ = (Set) successors.get(from);
		final Set pre = (Set) predecessors.get(to);
		succ.add(to);
		pre.add(from);
		// Incremented even when the edge already existed, so it can exceed the real edge count.
		this.edgeCount++;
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

	public final Set predecessorsOf( Object vertex )
	{
		// An unknown vertex yields a null map entry, so this call throws rather than returning
		// null.
		final Set p = (Set) predecessors.get(vertex);
		return Collections.unmodifiableSet(p);
	}
	
	public final Set successorsOf( Object vertex )
	{
		final Set s = (Set) successors.get(vertex);
		return Collections.unmodifiableSet(s);
	}
	
	public final Set incomingEdges( Object vertex )
	{
		if ( !containsVertex(vertex) ) { return null; }
		final Set pre = this.predecessorsOf(vertex);
		final Set toRet = new HashSet();
		for (final Iterator i = pre.iterator(); i.hasNext();)
		{
			toRet.add( AbstractGraph.newEdge(i.next(), vertex) );
		}
		return toRet;
	}
	
	public final int inDegree( Object vertex )
	{
		final Set preds = this.predecessorsOf( vertex );
		// Never true: predecessorsOf throws instead of returning null.
		if ( preds == null ) return -1;
		return preds.size();
	}
	
	public final int outDegree( Object vertex )
	{
		final Set succs = this.successorsOf( vertex );
		if ( succs == null ) return -1;
		return succs.size();
	}
	
	public final boolean equals( Object that )
	{
		if (that == this) return true;
		if ( that != null && that instanceof Digraph )
		{
			final Digraph that0 = (Digraph) that;
			if (that0 == this) return true;
			if (that0 == null) return false;
			// Only successors are compared; the predecessor maps mirror them.
			return successors.equals(that0.successors);
		}
		return false;
	}
	
	public final int hashCode()
	{
		return successors.hashCode();
	}
	
	public final String toString()
	{
		final StringBuilder buf = new StringBuilder("Digraph: ");
		buf.append( successors.toString() );
		return buf.toString();
	}
	
	/**
	 * Returns the subgraph on the vertices contained in the given collection,
	 * moving their adjacency entries out of this graph.
	 */
	public final Digraph inducedSubgraph( Collection c )
	{
		final Digraph toRet = new Digraph();
		for (final Iterator iter = c.iterator(); iter.hasNext();)
		{
			final Object v = iter.next();
			toRet.addVertex(v);
			
			final Set preds = (Set) predecessors.get(v);
			if (preds != null)
			{
				// Trims this graph's own set in place, since the same set object is reused.
				preds.retainAll(c);
				if ( !preds.isEmpty() )
				{
					// Empty sets are never stored, so the result lacks entries for isolated
					// vertices even though addVertex just made them.
					toRet.predecessors.put( v, preds );
				}
			}
			final Set succs = (Set) successors.get(v);
			if (succs != null)
			{
				succs.retainAll(c);
				if ( !succs.isEmpty() )
				{
					toRet.successors.put( v, succs );
				}
			}

			this.predecessors.remove(v);
			this.successors.remove(v);
		}
		return toRet;
	}
	
	//
	// AbstractGraph
	public final Graph copy()
	{
		return new Digraph(this);
	}
}
