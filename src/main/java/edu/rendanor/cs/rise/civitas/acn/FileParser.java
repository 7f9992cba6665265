package edu.rendanor.cs.rise.civitas.acn;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.OptionException;

import java.io.File;

/**
 * <p>Plugin to load an ACN file into the root context.</p>
 */
public class FileParser extends AbstractPlugin
{
	/**
	 * The default constructor.
	 * @throws NonaException
	 */
	public FileParser() throws NonaException
	{
		super("acn-parser");
		this.path = null;
	}
	
	/**
	 * The file containing the ACN to load.
	 */
	private File path;

	/**
	 * <p>Extracts the path to the input file.</p>
	 * 
	 * @throws NonaException If no input file was provided.
	 */
	@Override
	public void initialize(String... args) throws NonaException, OptionException
	{
		// Cleared so a path from an earlier initialize call cannot satisfy the check below.
		this.path = null;
		
		for(Argument arg : this.parseOptions(args))
		{
			// If "f" appears more than once, the last path wins.
			if(arg.getName().equals("f"))
				this.path = new File(arg.getValue());
		}
		
		// Unlike the name plugins, this failure is raised with the flag set to true.
		if(this.path == null)
			throw new NonaException("Missing input ACN file.", true);
	}

	/**
	 * <p>Attempts to load the provided file via
	 * the Minos API.</p>
	 * @throws NonaException If the file cannot
	 * be loaded as an ACN.
	 */
	@Override
	public void execute(Environment environment) throws NonaException
	{
		try
		{
			// The primary context is replaced only once loading succeeds, so a failed load leaves
			// the environment unchanged.
			Context context = edu.rendanor.cs.rise.minos.acn.FileParser.load(path);
			environment.setPrimaryContext(context);
			// Marks the environment as not decomposed, so writers with the default selection write
			// only the full network.
			environment.setState(Environment.State.DEFAULT);
		}
		catch (MinosException e)
		{
			throw new NonaException(e, true);
		}
	}
}
