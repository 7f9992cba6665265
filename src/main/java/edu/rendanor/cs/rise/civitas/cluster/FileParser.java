package edu.rendanor.cs.rise.civitas.cluster;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.OptionException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * <p>Loads clustering(s) from file.</p>
 */
public class FileParser extends AbstractPlugin
{
	/**
	 * The parent directory where we'll be looking for files.
	 */
	private File parent;

	/**
	 * The default constructor.
	 * @throws NonaException
	 */
	public FileParser() throws NonaException
	{
		super("clsx-parser");
		this.parent = null;
	}
	
	/**
	 * The user can provide us with the directory path for clustering
	 * files.
	 */
	@Override
	public void initialize(String... args) throws NonaException, OptionException
	{
		// Reset to the working directory on every call so an old "d" value does not persist.
		this.parent = new File(".");
		
		for(Argument arg : this.parseOptions(args))
		{
			if(arg.getName().equals("d"))
				this.parent = new File(arg.getValue());
		}
	}

	/**
	 * Visits only the contexts the environment iterates over; no file is read for the primary
	 * context unless iteration includes it.
	 */
	@Override
	public void execute(Environment environment) throws NonaException
	{
		// The first context whose file is missing or invalid aborts the loop, so later contexts
		// stay unloaded.
		for(Context context : environment)
			this.process(context);
	}
	
	/**
	 * We load the contexts one-at-a-time, looking for <code>*.clsx</code> files.
	 * @param context
	 */
	protected void process(Context context) throws NonaException
	{
		String name = context.getName();
		// For example, a context named "core" reads "core.clsx" from the chosen directory.
		File file = new File(this.parent, name + ".clsx");
		
		/*
		 * The cluster file is matched to the context only by naming
		 * convention. Any clustering the context already has is
		 * replaced by the loaded one.
		 */
		try (Reader reader = new FileReader(file))
		{
			context.setClustering(edu.rendanor.cs.rise.minos.cluster.FileParser.load(reader));
		}
		catch (IOException e)
		{
			throw new NonaException(e);
		}
		catch (MinosException e)
		{
			throw new NonaException(e);
		}
	}
}
