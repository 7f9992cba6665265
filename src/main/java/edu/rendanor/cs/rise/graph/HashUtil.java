package edu.rendanor.cs.rise.graph;

import java.lang.reflect.Array;

/**
 * Hash cumulative <code>Object[]</code> into an integer value.
 *
 */
public final class HashUtil
{
	private static final HashUtil SHARED = new HashUtil();

	/**
	 * One shared mutable accumulator; hash is synchronized so concurrent calls do not mix it.
	 */
	private int hash = 23;

	public HashUtil()
	{
		;
	}

	private static int hashOf( Object e )
	{
		if (e == null) { return 0; }
		int toRet = 0;
		final Class type = e.getClass();
		if ( type.isArray() )
		{
			final int len = Array.getLength(e);
			// Array elements are summed, so order within an array does not affect the hash.
			for ( int i = 0; i < len; ++i )
			{
				final Object o = Array.get( e , i );
				toRet += hashOf(o);
			}
		}
		else
		{
			toRet = 11 * e.hashCode();
		}
		return toRet;
	}

	/**
	 * Combines the hash codes of the first two elements into one value.
	 * If an element is an array, its hash code is computed from all of
	 * the array elements.
	 */
	public static synchronized int hash( Object... ary )
	{
		HashUtil.SHARED.hash = 23;
		// Only the first two arguments are used; fewer than two throws
		// ArrayIndexOutOfBoundsException. For two nulls the result is 23.
		for (int i = 0; i < 2; i++)
		{
			final Object e = ary[i];
			HashUtil.SHARED.hash += HashUtil.hashOf(e);
		}
		return HashUtil.SHARED.hash;
	}

	public static boolean nullSafeEquals( Object o1 , Object o2 )
	{
		if ( ( o1 == null && o2 == null )
				|| ( o1 != null && o1.equals(o2) ) )
		{
			return true;
		}
		return false;
	}
}
