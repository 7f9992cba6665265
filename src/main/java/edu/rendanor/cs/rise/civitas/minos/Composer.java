package edu.rendanor.cs.rise.civitas.minos;

import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.util.options.OptionException;

/**
 * Defines a pipeline element that composes the child design problems contained
 * in the environment.
 */
public class Composer extends AbstractPlugin {
	/**
	 * Registers this stage under the name "composer".
	 */
	public Composer() throws NonaException {
		super("composer");
	}

	@Override
	public void initialize(String... args) throws NonaException, OptionException {
		// no configuration options are required
	}

	@Override
	public void execute(Environment environment) throws NonaException {
		// Hands the decomposed child contexts back for merging into the primary one, then marks
		// the environment so later stages see the recomposed state.
		edu.rendanor.cs.rise.minos.Composer.compose(environment.getPrimaryContext(), environment.getAuxiliaryContexts());
		environment.setState(Environment.State.RECOMPOSED);
	}
}
