/*
 * Debug plugin that prints a prompt to the environment's output and blocks until a line is read
 * from its input. It takes no options.
 */
package edu.rendanor.cs.rise.civitas.debug;

import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.util.options.OptionException;

/**
 * Pauses Nona for some user input.
 */
public class Pause extends AbstractPlugin
{
	public Pause() throws NonaException
	{
		super("pause");
	}

	@Override
	public void initialize(String... args) throws NonaException, OptionException
	{
		// NOP
	}

	@Override
	public void execute(Environment environment) throws NonaException
	{
		environment.out.print("Press enter to continue.");
		// Flushed so that the prompt, which has no line ending, shows before the read blocks.
		environment.out.flush();
		environment.input.nextLine();
	}
}
