/*
 * Runs an interactive change impact analysis: it prompts for a complete starting design, one value
 * per variable of the primary context's constraint network, then reads desired var=value changes
 * until a blank line. The analysis runs over the auxiliary contexts, and the resulting automaton
 * is stored in the environment under environKey. initialize must run first to pick an optional
 * output file and its format, XML by default or full or simple DOT, which execute then writes.
 */
package edu.rendanor.cs.rise.civitas.minos;

import edu.rendanor.cs.rise.minos.ChangeImpact;
import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.tellus.ConstraintNetwork;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.tellus.da.Assign;
import edu.rendanor.cs.rise.tellus.da.Automaton;
import edu.rendanor.cs.rise.tellus.da.Solution;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.OptionException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines a plugin that runs a change impact analysis from a starting design
 * and a sequence of desired changes, storing the resulting automaton in the
 * environment and optionally exporting it.
 */
public class Impact extends AbstractPlugin {

	/**
	 * Key under which execute stores the automaton, so later pipeline stages can read it from the
	 * environment.
	 */
	public static final String environKey = "change.impact.da";

	private enum OutputType {
		Xml, Dot, SimpleDot
	}

	private File output = null;
	private OutputType selection;

	public Impact() throws NonaException {
		super("cia");
	}

	@Override
	public void initialize(String... args) throws NonaException, OptionException {
		// Resets both settings so a repeated initialize keeps no choices from an earlier call; if
		// several format flags are given, the last one wins.
		selection = OutputType.Xml;
		output = null;

		for (Argument argument : parseOptions(args)) {
			String name = argument.getName();

			if (name.equals("da-output"))
				output = new File(argument.getValue());

			else if (name.equals("da-xml"))
				selection = OutputType.Xml;

			else if (name.equals("da-dot"))
				selection = OutputType.Dot;

			else if (name.equals("da-simple-dot"))
				selection = OutputType.SimpleDot;
		}
	}

	@Override
	public void execute(Environment environment) throws NonaException {
		Solution initial = getStart(environment.getPrimaryContext(), environment);
		List<Assign> desiredChanges = new ArrayList<Assign>();

		environment.out.println("Enter a sequence of desired changes in the form: var=value");
		environment.out.println("Enter one change per line and use a blank line to stop.");

		String[] parts;
		String line = environment.input.nextLine();
		// A blank line ends input. Each line is split on "=": a line with no "=", or nothing after
		// it, is skipped, and any text after a second "=" is dropped.
		while (!line.equals("")) {
			parts = line.split("=");
			if (parts.length > 1)
				desiredChanges.add(new Assign(parts[0].trim(), parts[1].trim()));
			line = environment.input.nextLine();
		}

		PrintWriter writer = null;
		try {
			Automaton daAccess = ChangeImpact.analyze(initial, desiredChanges, environment.getAuxiliaryContexts());
			environment.put(environKey, daAccess);

			// With no da-output option the automaton is only stored in the environment and nothing
			// is written.
			if (output != null) {
				writer = new PrintWriter(new FileWriter(output));

				switch (selection) {
				case Dot:
					ChangeImpact.exportDot(daAccess, writer, false);
					break;
				case SimpleDot:
					ChangeImpact.exportDot(daAccess, writer, true);
					break;
				// The Xml selection, which is also the default, takes this branch.
				default:
					ChangeImpact.exportXml(daAccess, writer);
				}
			}

		} catch (MinosException e) {
			throw new NonaException(e);

		} catch (IOException e) {
			throw new NonaException(e);

		} finally {
			// writer stays null when no file was opened or opening it failed; otherwise it is
			// flushed and closed even when the export throws.
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		}
	}

	protected static Solution getStart(Context context, Environment environment) {
		environment.out.println("Design Impact Analysis requires a starting design");
		environment.out.println("Please enter this in the following prompts");

		String value;
		boolean found;
		Solution start = new Solution();

		ConstraintNetwork cn = context.getConstraintNetwork();
		for (String variableName : cn.getVariableNames()) {
			found = false;

			// Re-prompts until the entered text matches a member of the variable's domain, so
			// start ends with one assignment per variable; e.g. if the domain holds a and b,
			// typing c asks again.
			do {
				environment.out.printf("%s %s: ", variableName, cn.getVariableDomain(variableName));
				value = environment.input.nextLine();

				if (cn.getVariableDomain(variableName).contains(value)) {
					found = true;
					start.add(new Assign(variableName, value));
				}
			} while (!found);
		}

		return start;
	}

}
