package edu.rendanor.cs.rise.util;

/**
 * Generalized interval on the integer line.
 */
public class Interval implements Cloneable, Comparable<Interval> {
    private final int begin; // inclusive
    private final int end; // exclusive, i.e., [begin, end)

    /*
    * Constructor
    * */
	public Interval (int _begin, int _end) {
		begin = _begin;
		end = _end;
	}

    /*
    * Getters
    * */
	public final int begin() { return begin; }
	public final int end() { return end; }

    /*
    * Containing check functions
    * */

    // Contain a single discrete point
	public boolean contains(int anInt) {
        // Half-open: [2, 5) holds 2, 3 and 4 but not 5. An interval with begin >= end holds
        // nothing.
        if (begin <= anInt && anInt < end) return true;
        return false;
	}

    // Contain the other interval
    public boolean contains(Interval other) {
        if (begin <= other.begin && other.end <= end) return true;
        return false;

    }

    @Override
    public String toString() {
        return String.format("[%d, %d)", begin, end);
    }

    // Sort the elements first w.r.t. begins in ascending order
    // then ends in descending order
    @Override
    public int compareTo(Interval other) {
        // For equal begins, the longer interval sorts first: [2, 9) before [2, 5). Otherwise the
        // order follows begin: [1, 3) before [2, 9).
        if (other.begin() == this.begin()) // Descending order of ends
            return other.end()  - this.end();
        else return this.begin() - other.begin();
    }

    /*
    * Object Overrides
    * */
    @Override
    public int hashCode() {
        return Hasher.hashAll(begin, end);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null || !(obj instanceof Interval)) return false;
        Interval other = (Interval) obj;
        // compareTo gives 0 only when both begin and end match, which keeps this consistent with
        // hashCode over the same two fields.
        if (this.compareTo(other) == 0) return true;
        else return false;

    }

    @Override
    public Interval clone() {
        try {
            // A shallow copy is enough because both fields are final ints.
            Interval dolly = (Interval) super.clone();
            return dolly;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

}
