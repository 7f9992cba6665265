/*
 * Passes each vertex to the sink when depth-first search finishes it, producing post-order.
 */
package edu.rendanor.cs.rise.graph;

final class PostOrderSink implements DfsVisitor
{
	private final Sink sink;
	
	public PostOrderSink( Sink sinkImpl )
	{
		this.sink = sinkImpl;
	}
	
	//
	// DfsVisitor
	public final void discover( Object obj )
	{
		// no-op
	}
	public final void finish( Object obj )
	{
		this.sink.accept(obj);
	}
}
