package edu.rendanor.cs.rise.mimArchDRH;

import java.io.Serializable;

/*
 *  This class implements an integer counter that can be used as a
 *  mappable object.
 */


public final class Counter implements Serializable, Comparable {
    /**
     * The value can change after construction, and hashCode and equals both depend on it.
     */
    private static final long serialVersionUID = 10;
    private int value = 0;




    /**
     * Create a new instance with a zero value.
     */
    public Counter() {
	    this(0);
    }




    /**
     * Create a new instance with a specific value.
     *
     * @param value The initial value for this counter.
     */
    public Counter(int value) {
	    this.value = value;
    }




    /**
     * Return the current value for this counter.
     *
     * @return The value for this counter.
     */
    public int getValue() {
	    return value;
    }




    /**
     * Increments the value for this counter.
     *
     * @return The value for this counter.
     */
    public int increment() {
	    // Pre-increment, so the new value is returned: a counter at 3 returns 4.
	    return(++value);
    }




    /**
     * Decrements the value for this counter.
     *
     * @return The value for this counter.
     */
    public int decrement() {
	    // Pre-decrement, so the new value is returned: a counter at 3 returns 2.
	    return(--value);
    }




    /**
     * Compares this Counter to another specified Counter.
     *
     * @param othercounter the Counter to be compared.
     *
     * @return a negative integer, zero, or a positive integer if this
     * Counter is less than, equal to, or greater than the specified Counter.
     */
    public int difference(Counter othercounter) {
	    // Positive when this counter is larger. For example, 5 against 2 gives 3.
	    return (value - othercounter.value);
    }
    
    
    
    public String toString(){
        return(String.valueOf(value));
    }




    /**
     * Return a hash code for this counter.
     *
     * @return A hash code for this Counter.  Two Counters with the
     * same value return the same hash code.
     */
    public int hashCode() {
	    // Because the hash is the mutable value, a Counter must not be incremented or decremented
	    // while it is a key in a hash-based collection.
	    return value;
    }




    /**
     * Compares this Counter against the specified object. The result
     * is <code>true</code> if and only if the argument is not null and
     * is a Counter object with the same integer value
     *
     * @param  obj the object to compare with.
     * @return true if the objects are the same; false otherwise.
     */
    public boolean equals(Object obj) {
	    // Equality depends only on the value, which keeps it consistent with hashCode.
	    if (obj != this) {
	        if ((obj != null) && (obj instanceof Counter) &&
	            (value == ((Counter) obj).value)) {
	            return(true);
	        } else {
		        return(false);
	        }
	    } else {
	        return(true);
	    }
    }




    /**
     * Compares this Counter to another Counter.
     *
     * @param obj The object to be compared.  This object must be an
     * instance of Counter - if it isn't, compareTo will throw a class cast
     * exception.
     *
     * @return a negative integer, zero, or a positive integer if this
     * Counter is less than, equal to, or greater than the specified Counter.
     */
    public int compareTo(Object obj) {
	    // Ordering follows difference(), so compareTo returns zero exactly when equals is true.
	    return(difference((Counter) obj));
    }
}
