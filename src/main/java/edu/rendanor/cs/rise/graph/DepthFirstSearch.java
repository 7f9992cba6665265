package edu.rendanor.cs.rise.graph;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Depth-first search.
 * <p>
 * Use to discover a graph as a forest of trees:<br/>
 * <code>
 * <pre>
 * DepthFirstSearch d = DepthFirstSearch.forGraph(g);
 * <b>for</b> (Iterator i = g.getVertices().iterator(); i.hasNext(); ) {
 * 		d.visit( i.next(), visitor );
 * }
 * </pre>
 * </code>
 * Vertex states: 0 = unvisited, 1 = discovered, 2 = visited.
 *
 */
public final class DepthFirstSearch
{
	//
	// Fields
	private final Digraph graph;
	private Map states;

	//
	// Factory
	public static final DepthFirstSearch forGraph( Digraph g )
	{
		return new DepthFirstSearch(g);
	}

    //
    // Constructors
	private DepthFirstSearch( Digraph g )
	{
		this.graph = g;
		this.states = DepthFirstSearch.initialStates( this.graph );
	}
	
	//
	// DFS
	/**
	 * Returns vertex' discovery state
	 */
	public final int stateOf( Object vertex )
	{
		// Throws NullPointerException for a vertex not in the graph.
		return ((Integer)states.get(vertex)).intValue();
	}
	
	/**
	 * Visits the vertex and every unvisited vertex reachable from it,
	 *  calling <code>discover</code> before and <code>finish</code> after
	 *  its successors. Vertices already visited are skipped.
	 */
	public final void visit( Object vertex, DfsVisitor visitor )
	{
		if ( !graph.containsVertex(vertex)
				|| ((Integer)states.get(vertex)).intValue() == 2 )
		{
			return;
		}
		// Marked 2 on entry, not on finish, so cycles back to this vertex stop here.
		states.put( vertex, 2 );
		visitor.discover(vertex);
		for (final Iterator i = graph.successorsOf(vertex).iterator(); i.hasNext();)
		{
			final Object n = i.next();
			// Only state 0 is followed; state 1 marks a vertex that is queued but not yet entered.
			if ( ((Integer)states.get(n)).intValue()  == 0 )
			{
				states.put( n, 1 );
				visit( n, visitor );				
			}
		}
		visitor.finish(vertex);
	}
	
	//
	// Helpers
	private static Map initialStates( Graph g )
	{
		final Map toRet = new HashMap();
		for (final Iterator iter = g.getVertices().iterator(); iter.hasNext();)
		{
			final Object vertex = iter.next();
			toRet.put( vertex, 0 );
		}
		return toRet;
	}
}
