package edu.rendanor.cs.rise.util.options;

/**
 * A command line that does not fit the options: an unknown option, a missing value, or a word
 * where an option was expected.
 */
public class OptionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The parser's messages name the problem and the offending word.
	 */
	public OptionException(String message) {
		super(message);
	}
}
