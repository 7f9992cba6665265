package edu.rendanor.cs.rise.tree;

/**
 * Visitor over node types.
 *
 */
public interface Visitor
{
	/**
	 * Double dispatch: each node type's accept calls exactly one of these.
	 */
	void visitLeaf( Leaf l );
	void visitComposite ( Composite c );
}
