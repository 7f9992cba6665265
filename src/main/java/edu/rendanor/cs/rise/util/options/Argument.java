package edu.rendanor.cs.rise.util.options;

/**
 * An option found on a command line, with its value (null for a flag).
 */
public class Argument {

	private final String name;
	private final String value;

	public Argument(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Gives the form it was parsed from, for example "-o out.xlsx", or "-v" for a flag.
		return value == null ? "-" + name : "-" + name + " " + value;
	}
}
