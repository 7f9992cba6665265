/*
 * Base of the tree nodes, holding a mutable name and parent link; the name drives equality and
 * hashing, and subclasses supply child iteration and visitor dispatch.
 */
package edu.rendanor.cs.rise.tree;

import edu.rendanor.cs.rise.graph.HashUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A node in a tree (leaf or composite)
 *
 */
public abstract class Node implements Iterable
{
	//
	// Fields
	private Composite m_parent;
	private String m_name;
	
	//
	// Constructors
	protected Node( String name , Composite p )
	{
		this.m_name = name;
		this.m_parent = p;
	}
	
	//
	// Ops
	public final String getName()
	{
		return m_name;
	}

	public final void setName( String name )
	{
		// The hash depends on the name, so renaming a node held in a hash-based collection changes
		// its hash.
		m_name = name;
	}
	
	public final Composite getParent()
	{
		return m_parent;
	}
	
	public final void setParent( Composite parent )
	{
		m_parent = parent;
	}


	public String toString()
	{
		return m_name;
	}

	/**
	 * Returns an iterator instance that iterates over the
	 *  children
	 */
	public abstract Iterator iterator();
	
	public abstract void accept( Visitor v );
	
	protected final boolean hasSameName( Node that )
	{
		// Two null names count as equal; a null node never does.
		return that != null && HashUtil.nullSafeEquals(this.m_name, that.m_name);
	}
	
	public int hashCode()
	{
		return this.m_name != null ? this.m_name.hashCode() : 0;
	}

	/**
	 * Descendent leaves.
	 */
	public final Collection collectLeafNames()
	{
		final Vector toRet = new Vector();
		if ( this instanceof Leaf )
		{
			toRet.add( this.m_name );
		}
		// A leaf yields its own name; a composite gathers its children's names recursively in
		// child order, depth first.
		if ( this instanceof Composite )
		{
			// for subtrees
			for (final Iterator iter = this.iterator(); iter.hasNext();)
			{
				final Node n = (Node) iter.next();
				toRet.addAll( n.collectLeafNames() );
			}
		}
		return toRet;
	}
}
