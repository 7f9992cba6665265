package edu.rendanor.cs.rise.graph;

/**
 * Receives objects one at a time.
 *
 */
public interface Sink
{
	void accept( Object obj );
}
