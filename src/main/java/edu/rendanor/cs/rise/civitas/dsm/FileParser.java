package edu.rendanor.cs.rise.civitas.dsm;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.OptionException;

import java.io.File;

/**
 * <p>Loads a dependency matrix into the primary context.</p>
 * 
 * <p>With one argument, <code>dsm-parser</code> will process the <code>dsm-input</code>
 * file for the primary context.</p> 
 */
public class FileParser extends AbstractPlugin
{
	/**
	 * <p>Matrix input.</p>
	 */
	private File input;

	public FileParser() throws NonaException
	{
		super("dsm-parser");
		this.input = null;
	}
	
	/**
	 * <p>Searches the provided options for file definitions.</p>
	 * 
	 * <p>Note that the user is not <em>required</em>
	 * to provide an input file. If no file is specified,
	 * the name is derived from the primary context.</p>
	 */
	@Override
	public void initialize(String... args) throws NonaException, OptionException
	{
		// Reset so a file from an earlier initialize call cannot carry over.
		this.input = null;
		
		for(Argument arg : this.parseOptions(args))
		{
			String name = arg.getName();
			
			if(name.equals("dsm-input"))
				this.input = new File(arg.getValue());
		}
	}

	@Override
	public void execute(Environment environment) throws NonaException
	{
		boolean deriveInput = false;
		
		// With no explicit file, the file name comes from the primary context name, resolved
		// against the working directory; for example, "core" gives "core.dsm".
		if(this.input == null)
		{
			deriveInput = true;
			this.input = new File(environment.getPrimaryContext().getName() + ".dsm");
		}
		
		/*
		 * We merely report to Nona when the parsing operation fails.
		 * The DSM could not be matched to the context.
		 */
		try
		{
			// Replaces any dependency matrix the primary context already has; the cells stay as edge
			// weights and the types line in BiWeightedFileParser.dpTypes (the excel plugin shows both).
			environment.getPrimaryContext().setDependency(edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser.load(this.input));
		}
		catch (MinosException e)
		{
			// If loading fails, the exception skips the reset below, so the derived file stays set
			// and is reused on the next execute.
			throw new NonaException(e);
		}
		
		// Clears the derived file so the next execute derives it again from the then-current
		// context name.
		if(deriveInput)
			this.input = null;
	}
}
