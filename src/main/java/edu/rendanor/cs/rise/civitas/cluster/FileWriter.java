package edu.rendanor.cs.rise.civitas.cluster;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.OptionException;

import java.io.File;

/**
 * <p>Stores clustering(s) to file.</p>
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
		super("clsx-writer");
		this.selection = DEFAULT;
		this.outputDir = null;
	}
	
	public final int getSelection()
	{
		return this.selection;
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
			// Later flags override earlier ones, so only the last selection flag counts.
			if(name.equals("o"))
				this.outputDir = new File(arg.getValue());
			else if(name.equals("clsx-full-only"))
				this.selection = FULL_ONLY;
			else if(name.equals("clsx-subs-only"))
				this.selection = SUBS_ONLY;
			else if(name.equals("clsx-all"))
				this.selection = ALL;
		}
	}

	@Override
	public void execute(Environment environment) throws NonaException
	{
		// Creates the directory if needed; a path that exists as a plain file passes this check.
		if(!this.outputDir.exists() && !this.outputDir.mkdirs())
			throw new NonaException("Unable to create output directory.");
		
		// Resolving the default overwrites the field, so getSelection reports the resolved value
		// afterwards.
		if(this.selection == DEFAULT)
			if(environment.getState() == Environment.State.DECOMPOSED)
				this.selection = SUBS_ONLY;
			else
				this.selection = FULL_ONLY;
		
		// Bit mask: ALL (3) writes the primary context and then every iterated context.
		if((this.selection & FULL_ONLY) == FULL_ONLY)
			this.write(environment.getPrimaryContext());
		
		if((this.selection & SUBS_ONLY) == SUBS_ONLY)
		{
			for(Context context : environment)
				this.write(context);
		}
	}
	
	protected void write(Context context) throws NonaException
	{
		String name = context.getName();
		// For example, a context named "core" is written to "core.clsx"; same-named contexts
		// overwrite each other.
		File file = new File(this.outputDir, name + ".clsx");
		
		try
		{
			edu.rendanor.cs.rise.minos.cluster.FileWriter.save(context.getClustering(), file);
		}
		catch (MinosException e)
		{
			throw new NonaException(e);
		}
	}
}
