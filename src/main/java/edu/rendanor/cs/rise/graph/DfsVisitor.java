package edu.rendanor.cs.rise.graph;

/**
 * Visitor to visit vertices by depth-first search (DFS).
 */
public interface DfsVisitor
{
	void discover( Object vertex );

	void finish( Object vertex );
}
