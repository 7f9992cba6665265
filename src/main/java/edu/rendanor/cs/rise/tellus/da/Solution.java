package edu.rendanor.cs.rise.tellus.da;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A design: a set of assigns, at most one per variable, ordered by variable name.
 */
public class Solution extends AbstractSet<Assign> {

	/**
	 * Keyed by variable, so a second value for a variable replaces the first; the TreeMap gives
	 * the name order.
	 */
	private final TreeMap<String, String> values = new TreeMap<String, String>();

	public Solution() {
	}

	public Solution(Solution other) {
		values.putAll(other.values);
	}

	/** Adds the assign, replacing the variable's value if it had one. */
	@Override
	public boolean add(Assign assign) {
		// True when the design changed: a new variable or a different value. Example: {x=1} plus
		// x=2 returns true and the size stays 1; adding x=1 again returns false.
		return !assign.getValue().equals(values.put(assign.getVariable(), assign.getValue()));
	}

	/** The variable's value, or null. */
	public String getValue(String variable) {
		return values.get(variable);
	}

	public Map<String, String> toMap() {
		// The live map, so writes through it change this design.
		return values;
	}

	@Override
	public Iterator<Assign> iterator() {
		final Iterator<Map.Entry<String, String>> entries = values.entrySet().iterator();
		return new Iterator<Assign>() {
			@Override
			public boolean hasNext() {
				return entries.hasNext();
			}

			@Override
			public Assign next() {
				Map.Entry<String, String> entry = entries.next();
				// A new Assign is made on each step; remove is not overridden, so it throws
				// UnsupportedOperationException.
				return new Assign(entry.getKey(), entry.getValue());
			}
		};
	}

	@Override
	public int size() {
		return values.size();
	}

	@Override
	public boolean contains(Object o) {
		if (!(o instanceof Assign))
			return false;
		Assign assign = (Assign) o;
		return assign.getValue().equals(values.get(assign.getVariable()));
	}

	/** The number of variables whose values differ between the two designs. */
	public int distance(Solution other) {
		// Only this design's variables are counted, so the result can depend on direction.
		// Example: {x=1,y=2} against {x=1,y=3,z=4} gives 1, and the reverse gives 2.
		int count = 0;
		for (Map.Entry<String, String> entry : values.entrySet())
			if (!entry.getValue().equals(other.values.get(entry.getKey())))
				count++;
		return count;
	}
}
