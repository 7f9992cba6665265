package edu.rendanor.cs.rise.util.options;

/**
 * A command-line option: its name (given as "-name"), whether a value follows it, and a
 * description for the usage text.
 */
public class Option {

	/**
	 * Without the leading dash; the parser strips the dash before the lookup.
	 */
	private final String name;
	private final boolean hasValue;
	private final String description;

	public Option(String name, boolean hasValue, String description) {
		this.name = name;
		this.hasValue = hasValue;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public boolean hasValue() {
		return hasValue;
	}

	public String getDescription() {
		return description;
	}
}
