package edu.rendanor.cs.rise.nona;

import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.Option;
import edu.rendanor.cs.rise.util.options.OptionException;
import edu.rendanor.cs.rise.util.options.SimpleOptionsParser;

import java.util.List;

/**
 * A stage of the nona pipeline. Every plugin is initialized with the options of the whole
 * command line, and picks out those it reads; then it executes on the shared environment.
 */
public abstract class AbstractPlugin {

	private final String name;

	/**
	 * The name prefixes every failure Nona prints for this plugin.
	 */
	protected AbstractPlugin(String name) throws NonaException {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Reads the plugin's settings from the pipeline's options.
	 */
	public abstract void initialize(String... args) throws NonaException, OptionException;

	public abstract void execute(Environment environment) throws NonaException;

	/**
	 * Parses the options against the option table shared by all plugins.
	 */
	protected List<Argument> parseOptions(String[] args) throws OptionException {
		// Every plugin parses against the full shared table, so an option that only another plugin
		// reads is still known here and parses without error.
		SimpleOptionsParser parser = new SimpleOptionsParser();
		for (Option option : Nona.getOptions())
			parser.addOption(option);
		parser.parse(args);
		return parser.getArguments();
	}
}
