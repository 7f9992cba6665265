/*
 * Command-line entry point that copies option values into local variables and passes them to
 * RootCover.calculate. The accepted options come from a UsageInfo built from "RootCover.config".
 * -inSdsm, -inBugSpace and -o are required, while -inHdsm, -p (default 0.8) and -bugFreq (default
 * 2) may be left out. A parse error or a missing required value prints usage to standard error and
 * returns without computing anything.
 */
package edu.rendanor.cs.rise.DesignSpace.RootCover;

import edu.rendanor.cs.rise.DesignSpace.Utilities.UsageInfo;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.Option;
import edu.rendanor.cs.rise.util.options.OptionException;
import edu.rendanor.cs.rise.util.options.SimpleOptionsParser;

import java.io.PrintStream;

public class Program 
{
	/**
	 * main sets this first and printUsage reads it, so printUsage only works once main has set it.
	 */
	private static UsageInfo info;
	
	public static void main(String[] args) 
	{
		info = new UsageInfo("RootCover.config");
		
		// This is only a rough check before parsing; whether each required value is actually
		// present is checked after parsing.
		if (args.length < 3)
		{ 
			printUsage(System.err);
			return;
		}
		
		String inSdsm = null;
		String inHdsm = null;
		String inBugSpace = null;
		String outdir = null;
		double percent = 0.8;
		int bugFreq = 2;
		
		SimpleOptionsParser opts = new SimpleOptionsParser();
		// Every option the config declares is registered, so the config decides which names parse
		// cleanly.
		for (Option o : info.getOptions().values()) {
			opts.addOption(o);
		}

			try 
			{
				opts.parse(args);
				
				// Each argument is matched against all six names, and names that match none are
				// ignored; if a name appears twice, the later value is kept.
				for (Argument arg : opts.getArguments())
				{
					if (arg.getName().equals("inSdsm"))
					{
						inSdsm = arg.getValue();
					}
					if (arg.getName().equals("inHdsm"))
					{
						inHdsm = arg.getValue();
					}
					if (arg.getName().equals("o"))
					{
						outdir = arg.getValue();
					}
					if (arg.getName().equals("p"))
					{
						percent = Double.parseDouble(arg.getValue());
					}
					if (arg.getName().equals("bugFreq"))
					{
						bugFreq = Integer.parseInt(arg.getValue());
					}
					if (arg.getName().equals("inBugSpace"))
					{
						inBugSpace = arg.getValue();
					}
				}
				
			} catch (OptionException e) {
				printUsage(System.err);
				return;
			}
			
			// inHdsm may stay null; calculate then skips every hdsm step.
			if (inSdsm == null || outdir == null || inBugSpace == null)
			{
				System.err.println("Parameters missing...");
				printUsage(System.err);
				return;
			}

		RootCover.calculate(inSdsm, inHdsm, inBugSpace, outdir, bugFreq, percent);
	}
	
	static void printUsage(PrintStream out)
	{
		info.printInformation(out);
		out.println();
		StringBuilder buf = new StringBuilder();
		buf.append("Usage: java -jar RootCover.jar \n")
			.append("-inSdsm value\n")
			.append("-inHdsm [optional] value\n")
			.append("-inBugSpace value\n")
			.append("-o value \n")
			.append("-p value [optional] default is 0.8\n")
			.append("-bugFreq value [optional] default is 2\n")
			.append(
			Program.class.getName());
		out.printf(buf.toString());
		out.println();
		out.println("where options are:");
		info.printOptions(out);
		out.println();
		out.println(info.getDescription());
	}
}
