/*
 * Holds a directed edge between two non-null vertices with an optional label; equality and hashing
 * use only the endpoints, so two edges differing only in label are equal.
 */
package edu.rendanor.cs.rise.graph;

/**
 * An ordered pair of vertices with an optional label.
 * Equality and hash based on source and target.
 *
 */
public final class Pair implements Edge
{
	//
	// Fields
	private final Object source;
	private final Object target;

	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private String label;
	
	public Pair( Object source, Object target)
	{
		if (source == null || target == null) {throw new NullPointerException();}
		this.source = source;
		this.target = target;
	}

	public Pair( Object source, Object target, String label)
	{
		// Source and target are checked first, so a null label is rejected only after both
		// endpoints pass.
		this( source , target );
		if (label == null) {throw new NullPointerException();}
		this.label = label;
	}

	//
	// Pair
	public final Object getSource()
	{
		return source;
	}
	public final Object getTarget()
	{
		return target;
	}
	public final boolean equals(Object that)
	{
		if (that == this) { return true; }
		if ( that == null || !(that instanceof Pair) ) { return false; }

		Pair that0 = (Pair) that;
		if (that0 == this) { return true; }
		if ( that0 == null
				|| !HashUtil.nullSafeEquals(that0.source, this.source)
				|| !HashUtil.nullSafeEquals(that0.target, this.target) )
		{
			return false;
		}

		return true;
	}
	
	private Edge duplicate()
	{
		try
		{
			return (Edge) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
		
	public final int hashCode()
	{
		// With source hash 1 and target hash 2 this gives 23 + 11 + 22 = 56; reversed endpoints
		// give the same value, though those pairs are unequal.
		return HashUtil.hash(new Object[]{source, target});
	}
		
	//
	// Edge
	public final String getLabel()
	{
		return label;
	}

	//
	// Cloneable
	public final Object clone()
	{
		return this.duplicate();
	}
}
