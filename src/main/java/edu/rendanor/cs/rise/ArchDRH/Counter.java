/*
 * A mutable int whose equality, hash code and ordering all follow its current value, so two
 * counters holding the same number count as equal.
 */
package edu.rendanor.cs.rise.ArchDRH;

import java.io.Serializable;

/** A mutable integer counter.
**/
public final class Counter
	implements Serializable, Comparable {

	private final static long serialVersionUID = 10L;

	private int value;

	public Counter()
	   {this(0);}
	   
	public Counter(int value)
		{this.value = value;}
	
	/** Get the integer value for this counter
	**/
	public int getValue() {return this.value;}
	public int increment() {return ++this.value;}
	public int decrement() {return --this.value;}
	/**
	 * Negative when this counter is smaller, zero when equal, positive when larger.
	 */
	public int compareValue(Counter other) {return this.value - other.value;}

	@Override
	public String toString() 
		{ return String.valueOf(value);
		}

	@Override
	public int hashCode()
		{ return value;
		}
		
	@Override
	public boolean equals(Object obj)
		{ if (obj == this) return true;
		  if (obj == null || !(obj instanceof Counter)) return false;
		  Counter other = (Counter)obj;
		  return this.value == other.value;
		}
    
   /**
    * Only another Counter may be passed; any other object fails the cast.
    */
   @Override
   public int compareTo(Object obj)
   	{return this.compareValue((Counter)obj);}
	
	} //	class Counter
