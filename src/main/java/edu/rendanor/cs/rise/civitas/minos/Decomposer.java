/*
 * Splits the environment's primary design problem into sub-problems with the minos decomposer,
 * installs them as the environment's auxiliary contexts, then marks the environment as decomposed;
 * a library failure is rethrown as a NonaException.
 */
package edu.rendanor.cs.rise.civitas.minos;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.util.options.OptionException;

import java.util.List;

/**
 * Defines a pipeline element that decomposes the primary design problem
 * contained in the environment.
 */
public class Decomposer extends AbstractPlugin {

	public Decomposer() throws NonaException {
		super("decomposer");
	}

	@Override
	public void initialize(String... args) throws NonaException, OptionException {
		// no configuration options are required
	}

	@Override
	public void execute(Environment environment) throws NonaException {
		try {
			List subProblems = edu.rendanor.cs.rise.minos.Decomposer.decompose(environment.getPrimaryContext());
			// Clearing first replaces, rather than appends to, contexts left by an earlier run, so
			// the auxiliary list holds only this decomposition.
			environment.clearAuxiliaryContexts();
			environment.addAllAuxiliaryContexts(subProblems);
			environment.setState(Environment.State.DECOMPOSED);
		} catch (MinosException e) {
			throw new NonaException(e);
		}
	}

}
