package edu.rendanor.cs.rise.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Digraph SCC identification alg (two depth-first passes).
 * A graph is <i>strongly connected</i> if every vertex in the graph is reachable
 * from every other vertex.
 * A <i>strongly connected component</i> of the graph is a subgraph that is
 * strongly connected.
 *
 */
public class StronglyConnectedComponents implements Sink
{
	/* Sequence every vertex by finishing times.
	 * The vertext with the highest finishing time is a source vertex in
	 *  the strongly connected component graph.
	 * A sink vertex would be the one with the lowest finishing time.
	 */
	private final Stack finishStack;
	private final Set unvisited;

	//
	// Transformations
	
	/**
	 * @return transposed graph (self is unchanged)
	 */
	private static Digraph reverse( Digraph g )
	{
		final Digraph toRet = new Digraph();
		for (final Iterator iter = g.getVertices().iterator(); iter.hasNext();)
		{
			toRet.addVertex( iter.next() );
		}
		for (final Iterator iter = g.getEdges().iterator(); iter.hasNext();)
		{
			Edge e = (Edge) iter.next();
			toRet.addEdge( e.getTarget(), e.getSource() );
		}
		return toRet;
	}

	/**
	 * @return graph whose vertices are the components, as sets of input
	 *  vertices (input graph is unchanged)
	 */
	public static Digraph stronglyConnectedComponents( Digraph inputG )
	{
		// first pass: input graph
		final Stack finishStack0 = new Stack();
		final Set unvisited0 = new HashSet(inputG.getVertices()); 
		final DepthFirstSearch search = DepthFirstSearch.forGraph(inputG);
		// Each pass starts DFS from any unvisited vertex; visit on an already-finished vertex
		// returns at once, and the sink drains unvisited until it is empty.
		for (; unvisited0.size() > 0;)
		{
			final Object vertex = unvisited0.iterator().next();
			final StronglyConnectedComponents v =
					new StronglyConnectedComponents( finishStack0, unvisited0 );
			search.visit( vertex, new PostOrderSink(v) );
		}

		// second pass: transposed graph
		final List components = new ArrayList();
		final Map vertex2CC = new HashMap();
		final Digraph transposedG = StronglyConnectedComponents.reverse(inputG);
		final DepthFirstSearch search2 = DepthFirstSearch.forGraph(transposedG);
		// Popping gives vertices in decreasing finishing time, the order the transposed pass
		// needs.
		for (; !finishStack0.empty();)
		{
			final Object vertex = finishStack0.pop();
			// only start from vertices not yet reached (state 0)
			if ( search2.stateOf(vertex) != 0 )
			{
				continue;
			}
			
			final Set component = new HashSet();
			final ComponentCollector cVisitor = new ComponentCollector( component , vertex2CC );
			// Every vertex reached from this root in the transposed graph belongs to this
			// component.
			search2.visit( vertex, new PreOrderSink(cVisitor) );
			components.add( component );
		}
		
		// Build strongly connected graph.
		final Digraph toRet = new Digraph();
		for (final Iterator i = components.iterator(); i.hasNext();)
		{
			final Set components0 = (Set) i.next();
			toRet.addVertex(components0);
		}

		for (final Iterator i = components.iterator(); i.hasNext();)
		{
			final Set v0 = (Set) i.next();
			for (final Iterator i0 = v0.iterator(); i0.hasNext();)
			{
				final Object v1 = i0.next();
				for (final Iterator i1 = inputG.successorsOf(v1).iterator(); i1.hasNext();)
				{
					final Object v2 = i1.next();
					final Set cc = (Set) vertex2CC.get(v2);
					// Edges within one component map to a self-loop, which addEdge drops. Repeated
					// edges between two components merge into one.
					toRet.addEdge(v0, cc);
				}
			}
		}
		return toRet;
	}


	/**
	 * Instances only record finish order for the first pass.
	 */
	private StronglyConnectedComponents( Stack finishStack1, Set unvisited1 )
	{
		super();
		this.finishStack = finishStack1;
		this.unvisited = unvisited1;
	}
	
	//
	// Sink
	public void accept( Object obj )
	{
		this.finishStack.push(obj);
		// Removing finished vertices ends the outer loop once all are done.
		this.unvisited.remove(obj);
	}
}
