/*
 * An immutable term pairing a variable with a value. Equality compares both strings, and the hash
 * combines the same two fields, so equal terms match as set members and map keys. toString gives
 * the "variable = value" text that Constraint prints.
 */
package edu.rendanor.cs.rise.tellus.da;

import edu.rendanor.cs.rise.util.Hasher;

/**
 * The term <code>variable = value</code>.
 */
public final class Assign {

	private final String variable;
	private final String value;

	public Assign(String variable, String value) {
		this.variable = variable;
		this.value = value;
	}

	public String getVariable() {
		return variable;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return Hasher.hashAll(variable, value);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Assign))
			return false;
		Assign other = (Assign) obj;
		// Both fields are dereferenced here, so equals expects a term built with a non-null
		// variable and value.
		return variable.equals(other.variable) && value.equals(other.value);
	}

	@Override
	public String toString() {
		return variable + " = " + value;
	}
}
