/*
 * Tree node with no children: its iterator is always empty and equality rests on name and exact
 * class.
 */
package edu.rendanor.cs.rise.tree;

import java.util.Collections;
import java.util.Iterator;

/**
 * A leaf node type.
 *
 */
public final class Leaf extends Node
{
	public Leaf( String name )
	{
		this( name , null );
	}
	
	public Leaf( String name , Composite p )
	{
		super(name, p);
	}
	
	//
	// Node
	@Override
	public final Iterator iterator()
	{
		return Collections.emptyList().iterator();
	}

	@Override
	public final void accept( Visitor v )
	{
		v.visitLeaf(this);
	}
	
	@Override
	public final boolean equals( Object that )
	{
		if (that == this) { return true; }
		if (that == null || that.getClass() != this.getClass()) { return false; }
		return super.hasSameName( (Leaf) that );
	}

	@Override
	public final int hashCode()
	{
		// The factor 3 differs from the composite's 5, so a leaf and a composite of the same name
		// hash apart.
		return 3 * super.hashCode();
	}
}
