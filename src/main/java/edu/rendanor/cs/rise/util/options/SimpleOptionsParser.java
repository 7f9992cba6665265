package edu.rendanor.cs.rise.util.options;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses "-name [value]" command lines against a table of options. Each parse replaces the
 * arguments of the one before.
 */
public class SimpleOptionsParser {

	private final Map<String, Option> options = new LinkedHashMap<String, Option>();
	private List<Argument> arguments = new ArrayList<Argument>();

	public void addOption(Option option) {
		// A second option with the same name replaces the first and keeps its place in the table.
		options.put(option.getName(), option);
	}

	/**
	 * Reads the parameters in order; an option that takes a value takes the word after it.
	 *
	 * @throws OptionException on an unknown option, a missing value or a stray word
	 */
	public void parse(String... params) throws OptionException {
		// Built apart and swapped in at the end, so a parse that throws leaves the previous
		// arguments in place.
		List<Argument> parsed = new ArrayList<Argument>();
		for (int i = 0; i < params.length; i++) {
			String word = params[i];
			// A lone "-" counts as a stray word, not as an option.
			if (!word.startsWith("-") || word.length() < 2)
				throw new OptionException("Unexpected argument: " + word);
			Option option = options.get(word.substring(1));
			if (option == null)
				throw new OptionException("Unknown option: " + word);
			String value = null;
			if (option.hasValue()) {
				if (i + 1 >= params.length)
					throw new OptionException("Missing value for option: " + word);
				// The next word is taken even if it starts with a dash, so "-o -v" gives -o the
				// value "-v".
				value = params[++i];
			}
			// Repeated options are all kept, in order.
			parsed.add(new Argument(option.getName(), value));
		}
		arguments = parsed;
	}

	/** The arguments of the last parse, in command-line order. */
	public List<Argument> getArguments() {
		return arguments;
	}
}
