package edu.rendanor.cs.rise.civitas;

import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.tellus.ConstraintNetwork;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.OptionException;

/**
 * Plugin that replaces the primary context with a fresh one holding only an empty, named
 * constraint network.
 */
public class EmptyProject extends AbstractPlugin
{
	private String name;
	
	public EmptyProject() throws NonaException
	{
		super("empty-project");
		this.name = null;
	}
	
	/**
	 * Pulls out the option(s) that the user provided.
	 * @throws NonaException If no name was provided.
	 */
	public void initialize(String... args) throws NonaException, OptionException
	{
		// Cleared first so a name from an earlier initialize call cannot satisfy the check below.
		this.name = null;
		
		for(Argument arg : this.parseOptions(args))
		{
			// If "name" is given more than once, the last value wins.
			if(arg.getName().equals("name"))
				this.name = arg.getValue();
		}
		
		if(this.name == null)
			throw new NonaException("Must specify name for project.", false);
	}
	
	/**
	 * Creates an empty context with
	 * a name matching the option.
	 */
	public void execute(Environment env) throws NonaException
	{
		Context context = new Context();
		// Any context already in the environment is discarded, not merged.
		context.setConstraintNetwork(new ConstraintNetwork(this.name));
		env.setPrimaryContext(context);
	}
}
