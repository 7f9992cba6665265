/*
 * Debug plugin that, for each context the environment iterates over, prints the constraint
 * network's name, its variable and constraint counts, and the context's dominance size. It takes
 * no options.
 */
package edu.rendanor.cs.rise.civitas.debug;

import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.tellus.ConstraintNetwork;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.util.options.OptionException;

/**
 * <p>Outputs a summary of the current ACN to the console.</p>
 */
public class Size extends AbstractPlugin
{
	public Size() throws NonaException
	{
		super("size");
	}

	@Override
	public void initialize(String... args) throws NonaException, OptionException
	{
		// We don't need any additional input.
	}

	@Override
	public void execute(Environment environment) throws NonaException
	{
		// Writes four lines per context, so an environment that yields no contexts prints nothing.
		for(Context context: environment)
		{
			ConstraintNetwork cn = context.getConstraintNetwork();
			
			environment.out.println(cn.getName());
			environment.out.println("Variables: " + cn.getVariableNames().size());
			environment.out.println("Constraints: " + cn.getConstraints().size());
			environment.out.println("Dominance: " + context.getDominance().size());
		}
	}
}
