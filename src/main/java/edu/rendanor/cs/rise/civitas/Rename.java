/*
 * Plugin that gives the primary context's constraint network a new name. initialize must run
 * before execute: it reads the required name option and fails without one, and execute then
 * applies that name.
 */
package edu.rendanor.cs.rise.civitas;

import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.OptionException;

/**
 * <p>Renames an ACN</p>
 */
public class Rename extends AbstractPlugin
{
	/**
	 * The new name.
	 */
	private String name;
	
	@Override
	public void initialize(String... args) throws NonaException, OptionException
	{
		// Cleared first so that a name from an earlier initialize cannot pass the check below.
		this.name = null;
		
		for(Argument arg : this.parseOptions(args))
		{
			if(arg.getName().equals("name"))
				this.name = arg.getValue();
		}
		
		if(this.name == null)
			throw new NonaException("Must specify name for ACN.", false);
	}

	@Override
	public void execute(Environment environment) throws NonaException
	{
		environment.getPrimaryContext().getConstraintNetwork().setName(this.name);
	}

	public Rename() throws NonaException
	{
		super("rename");
		this.name = null;
	}
}
