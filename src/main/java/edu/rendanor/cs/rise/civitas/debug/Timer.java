package edu.rendanor.cs.rise.civitas.debug;

import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.util.options.OptionException;

/**
 * <p>Reports the time that passes between invocations
 * of the <code>timer</code> plugin.</p>
 */
public class Timer extends AbstractPlugin
{
	/**
	 * Past timestamp.
	 */
	private static long prev = 0;
	
	/**
	 * All instances share one static timestamp, so elapsed time is measured across instances.
	 */
	public Timer() throws NonaException
	{
		super("timer");
	}

	/**
	 * We reset the shared timestamp here.
	 */
	@Override
	public void initialize(String... args) throws NonaException, OptionException
	{
		// Zero means "no previous mark", so the first execute after this only records the time.
		Timer.prev = 0;
	}

	@Override
	public void execute(Environment environment) throws NonaException
	{
		long current = System.currentTimeMillis();
		if(prev != 0)
		{
			// Milliseconds to seconds; for example, a 1500 ms gap prints "Elapsed: 1.500000 s".
			environment.err.printf("Elapsed: %f s", (current - prev)/1000d);
			environment.err.println();
		}
		Timer.prev = current;
	}
}
