package edu.rendanor.cs.rise.nona;

import edu.rendanor.cs.rise.util.options.Option;
import edu.rendanor.cs.rise.util.options.OptionException;
import edu.rendanor.cs.rise.util.options.SimpleOptionsParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a pipeline of plugins: <code>Nona PLUGIN... -option [value]...</code>. The plugins are
 * named in pipeline order, then come the options of the whole pipeline. Every plugin is
 * initialized with the options, then each executes in turn on one environment.
 *
 * The plugin names (resource <code>nona.plugins</code>) and the option table (resource
 * <code>nona.options</code>) ship as resources.
 */
public final class Nona {

	private static Map<String, String> plugins;
	private static List<Option> options;

	private Nona() {
	}

	public static void main(String[] args) {
		System.exit(run(new Environment(), args));
	}

	/**
	 * Runs the pipeline the arguments name, and returns the exit status: 0, or 1 when a failure
	 * ended the run.
	 */
	public static int run(Environment environment, String... args) {
		// Leading arguments up to the first one starting with '-' are plugin names, and the rest
		// are options. A plugin name cannot start with '-'.
		int first = 0;
		while (first < args.length && !args[first].startsWith("-"))
			first++;
		// No plugin named, from an empty argument list or an option first, is a usage error.
		if (first == 0) {
			usage(environment.err);
			return 1;
		}
		String[] params = Arrays.copyOfRange(args, first, args.length);

		try {
			SimpleOptionsParser parser = new SimpleOptionsParser();
			for (Option option : getOptions())
				parser.addOption(option);
			// Options are parsed once up front, so a bad option stops the run before any plugin is
			// created. Each plugin parses them again in initialize.
			parser.parse(params);

			List<AbstractPlugin> pipeline = new ArrayList<AbstractPlugin>();
			for (int i = 0; i < first; i++) {
				// An unknown name ends the run at once, and plugins created before it never
				// execute.
				AbstractPlugin plugin = create(args[i]);
				if (plugin == null) {
					environment.err.println("Unknown plugin: " + args[i]);
					usage(environment.err);
					return 1;
				}
				// A non-fatal failure in initialize leaves this plugin out of the pipeline while
				// the others still run. A fatal one reaches the outer catch and the run returns 1.
				try {
					plugin.initialize(params);
					pipeline.add(plugin);
				} catch (NonaException e) {
					report(environment, plugin, e);
				}
			}

			for (AbstractPlugin plugin : pipeline) {
				try {
					plugin.execute(environment);
				} catch (NonaException e) {
					// A non-fatal failure skips only the rest of this plugin. Later plugins still
					// execute on the same environment.
					report(environment, plugin, e);
				}
			}
		} catch (OptionException e) {
			environment.err.println(e.getMessage());
			usage(environment.err);
			return 1;
		} catch (NonaException e) {
			// report has already printed the fatal failure, so nothing more is printed here.
			return 1;
		} finally {
			// Flushed on every exit path, the early returns included, so buffered output is
			// written before main calls System.exit.
			environment.out.flush();
			environment.err.flush();
		}
		return 0;
	}

	/**
	 * Prints the failure; a fatal one is thrown on to end the run.
	 */
	private static void report(Environment environment, AbstractPlugin plugin, NonaException e) throws NonaException {
		environment.err.println(plugin.getName() + ": " + e.getMessage());
		if (e.isFatal())
			throw e;
	}

	/** A new plugin of the name, or null for an unknown name. */
	private static AbstractPlugin create(String name) {
		String className = getPlugins().get(name);
		if (className == null)
			return null;
		try {
			return (AbstractPlugin) Class.forName(className).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			// A listed plugin whose class cannot be loaded or built without arguments is a setup
			// error, not an unknown name.
			throw new IllegalStateException("Cannot load plugin " + name, e);
		}
	}

	/**
	 * The plugins by name, from the <code>nona.plugins</code> resource: one
	 * <code>name=class</code> line each.
	 */
	public static synchronized Map<String, String> getPlugins() {
		// Loaded once and cached. synchronized keeps concurrent first calls from both filling the
		// map.
		if (plugins == null) {
			// LinkedHashMap keeps resource order, which usage prints.
			plugins = new LinkedHashMap<String, String>();
			for (String line : readResource("nona.plugins")) {
				int eq = line.indexOf('=');
				plugins.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		return plugins;
	}

	/**
	 * The option table shared by all plugins, from the <code>nona.options</code> resource: one
	 * option a line, its name, <code>value</code> or <code>flag</code>, and its description,
	 * separated by tabs.
	 */
	public static synchronized List<Option> getOptions() {
		if (options == null) {
			options = new ArrayList<Option>();
			for (String line : readResource("nona.options")) {
				// A run of tabs counts as one separator, and the limit of 3 keeps later tabs
				// inside the description. Any second field other than "value" makes a flag.
				String[] parts = line.split("\t+", 3);
				options.add(new Option(parts[0], parts[1].equals("value"), parts[2]));
			}
		}
		return options;
	}

	/** The lines of a resource, without blank lines and '#' comments. */
	private static List<String> readResource(String name) {
		List<String> lines = new ArrayList<String>();
		InputStream in = Nona.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			throw new IllegalStateException("Missing resource " + name);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null)
				if (!line.trim().isEmpty() && !line.startsWith("#"))
					lines.add(line);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read resource " + name, e);
		}
		return lines;
	}

	public static void usage(PrintStream out) {
		out.println("Usage: Nona PLUGIN... [-option [value]]...");
		out.println("Runs the plugins in the given order; every plugin reads the options it knows.");
		out.println();
		out.println("Plugins:");
		for (String name : getPlugins().keySet())
			out.println("  " + name);
		out.println();
		out.println("Options:");
		for (Option option : getOptions())
			out.printf("  %-22s %s%n", "-" + option.getName() + (option.hasValue() ? " VALUE" : ""),
					option.getDescription());
	}
}
