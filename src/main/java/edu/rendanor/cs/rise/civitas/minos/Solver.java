package edu.rendanor.cs.rise.civitas.minos;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.util.options.OptionException;

/**
 * Defines a plugin class that transforms a Minos ConstraintNetwork into a set
 * of member Solutions.
 */
public class Solver extends AbstractPlugin {

	public Solver() throws NonaException {
		super("solver");
	}

	@Override
	public void initialize(String... args) throws NonaException, OptionException {
		// no options defined at this time
	}

	@Override
	public void execute(Environment environment) throws NonaException {
		try {
			// The first failing context aborts the loop, so contexts before it keep their new
			// solutions and later ones keep their old ones.
			for (Context context : environment)
				process(context);
		} catch (MinosException e) {
			throw new NonaException(e);
		}
	}

	/**
	 * Replaces the context's solutions with every solution of its constraint network.
	 */
	protected void process(Context context) throws MinosException {
		context.setSolutions(edu.rendanor.cs.rise.minos.Solver.solve(context.getConstraintNetwork()));
	}
}
