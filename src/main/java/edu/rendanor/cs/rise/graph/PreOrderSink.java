/*
 * Passes each vertex to the sink when depth-first search discovers it, producing pre-order.
 */
package edu.rendanor.cs.rise.graph;

final class PreOrderSink implements DfsVisitor
{
	private final Sink sink;
	
	public PreOrderSink( Sink sinkImpl )
	{
		this.sink = sinkImpl;
	}
	
	//
	// DfsVisitor
	public final void discover( Object obj )
	{
		this.sink.accept(obj);
	}
	public final void finish( Object obj )
	{
		// no-op
	}
}
