package edu.rendanor.cs.rise.civitas.dsm;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.OptionException;

import java.io.File;

/**
 * <p>Writes dependency matrix out to various files.</p>
 */
public class FileWriter extends AbstractPlugin
{
	/**
	 * Selects the default output scheme.
	 */
	public static final int DEFAULT = 0;
	
	/**
	 * Selects the primary context.
	 */
	public static final int FULL_ONLY = 1;
	
	/**
	 * Selects the subnetworks.
	 */
	public static final int SUBS_ONLY = 2;
	
	/**
	 * Selects all networks.
	 */
	public static final int ALL = 3;
	
	/**
	 * The output selection.
	 */
	private int selection;

	/**
	 * The output directory.
	 */
	private File outputDir;

	/**
	 * Constructor.
	 * @throws NonaException
	 */
	public FileWriter() throws NonaException
	{
		super("dsm-writer");
		this.selection = DEFAULT;
		this.outputDir = null;
	}

	/**
	 * <p>Searches the provided options for output
	 * directories and output file declarations.</p>
	 */
	@Override
	public void initialize(String... args) throws NonaException, OptionException
	{
		// Reset to the working directory and the default selection on every call, so a value from
		// an earlier call does not carry over.
		outputDir = new File(".");
		this.selection = DEFAULT;
		
		for(Argument arg : this.parseOptions(args))
		{
			String name = arg.getName();
			if(name.equals("o"))
				this.outputDir = new File(arg.getValue());
			else if(name.equals("dsm-full-only"))
				this.selection = FULL_ONLY;
			else if(name.equals("dsm-subs-only"))
				this.selection = SUBS_ONLY;
			else if(name.equals("dsm-all"))
				this.selection = ALL;
		}
	}

	@Override
	public void execute(Environment environment) throws NonaException
	{
		// Creates the directory if needed; a path that exists as a plain file passes this check.
		if(!this.outputDir.exists() && !this.outputDir.mkdirs())
			throw new NonaException("Unable to create output directory.");
		
		// Resolving the default overwrites the field, so later executes keep this choice until the
		// next initialize.
		if(this.selection == DEFAULT)
			if(environment.getState() == Environment.State.DECOMPOSED)
				this.selection = SUBS_ONLY;
			else
				this.selection = FULL_ONLY;
		
		// Bit mask: ALL (3) writes the primary context and then every iterated context.
		if((this.selection & FULL_ONLY) == FULL_ONLY)
			this.process(environment.getPrimaryContext());
		
		if((this.selection & SUBS_ONLY) == SUBS_ONLY)
		{
			for(Context context : environment)
				this.process(context);
		}
	}
	
	protected void process(Context context) throws NonaException
	{
		String name = context.getName();
		
		try
		{
			// Passes the clustering along with the matrix; output is "<name>.dsm", and same-named
			// contexts overwrite each other.
			edu.rendanor.cs.rise.minos.dsm.FileWriter.save(context.getDependency(), context.getClustering(), new File(this.outputDir, name + ".dsm"));
		}
		catch (MinosException e)
		{
			throw new NonaException(e);
		}
	}
}
