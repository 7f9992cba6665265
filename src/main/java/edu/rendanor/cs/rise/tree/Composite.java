/*
 * Tree node holding child nodes in insertion order; equals compares name and children in that
 * order, and accept dispatches to the visitor's composite method.
 */
package edu.rendanor.cs.rise.tree;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A composite node type.
 *
 */
public class Composite extends Node
{
	//
	// Fields
	private final List m_children = new LinkedList();
	
	//
	// Contructors
	public Composite( String name )
	{
		this(name, null);
	}
	
	public Composite( String name , Composite p )
	{
		super(name, p);
	}

	//
	// Ops
	@Override
	public Iterator iterator()
	{
		return m_children.iterator();
	}
	
	public final void addChild( Node child )
	{
		assert child != null;
		// The child's parent field is not updated here.
		m_children.add(child);
	}

	public final void removeChild( String name )
	{
		assert name != null;
		Node m = null;
		for (final Iterator i = m_children.iterator(); i.hasNext();)
		{
			final Node child = (Node) i.next();
			// Only the first child with a matching name is removed; later children with the same
			// name stay.
			if ( child.getName().equals(name) )
			{
				m = child;
				break;
			}
		}
		if (m != null)
		{
			m_children.remove(m);
		}
	}
	
	public final Collection getChildren()
	{
		// Returns the live list, so changes through it alter this node's children.
		return m_children;
	}
	
	public final void clearChildren()
	{
		m_children.clear();
	}

	@Override
	public final void accept( Visitor v )
	{
		v.visitComposite(this);
	}
	
	@Override
	public boolean equals( Object that )
	{
		if (that == this) { return true; }
		if (that == null || that.getClass() != this.getClass())
		{
			return false; 
		}
		final Composite that0 = (Composite) that;
		return super.hasSameName( that0 ) && this.m_children.equals( that0.m_children );
	}

	@Override
	public int hashCode()
	{
		// Uses only the name, so equal composites, which share a name, hash alike.
		return 5 * super.hashCode();
	}
}
