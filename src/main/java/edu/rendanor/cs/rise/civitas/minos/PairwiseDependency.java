/*
 * Runs the minos pairwise dependency processing on each context the environment yields, in
 * iteration order, with a thread cap set by initialize; the first failure stops the loop and is
 * rethrown as a NonaException.
 */
package edu.rendanor.cs.rise.civitas.minos;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.OptionException;

public class PairwiseDependency extends AbstractPlugin {

	private int maxThreads = 1;

	public PairwiseDependency() throws NonaException {
		super("pairwise");
	}

	@Override
	public void initialize(String... args) throws NonaException, OptionException {
		// The cap defaults to the processor count; a da-max-threads value below 1, e.g. 0 or -3,
		// is raised to 1.
		maxThreads = Runtime.getRuntime().availableProcessors();

		for (Argument argument : parseOptions(args)) {
			if (argument.getName().equals("da-max-threads"))
				maxThreads = Math.max(1, Integer.parseInt(argument.getValue()));
		}
	}

	@Override
	public void execute(Environment environment) throws NonaException {
		for (Context context : environment) {
			try {
				edu.rendanor.cs.rise.minos.PairwiseDependency.process(context, maxThreads);
			} catch (MinosException e) {
				throw new NonaException(e);
			}
		}
	}
}
