/*
 * Reads the command line and runs one of two tasks picked by the first argument: "-c" clusters a
 * DSM file into a clsx file through Clusterer.clusterFile, and "-s" splits a DSM using an existing
 * clsx file and a rules file through ClusterSplitter.splitDsm. The options both modes accept are
 * loaded into a shared SimpleOptionsParser from the UsageInfo read from "ArchDRH.config". A parse
 * error or a missing required argument prints the usage text to standard error and stops.
 */
package edu.rendanor.cs.rise.ArchDRH;

import edu.rendanor.cs.rise.DesignSpace.Utilities.UsageInfo;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.Option;
import edu.rendanor.cs.rise.util.options.OptionException;
import edu.rendanor.cs.rise.util.options.SimpleOptionsParser;

import java.io.PrintStream;
import java.util.Iterator;

public class CommandLine {
	/*
	 * Variable declarations
	 */
	private static UsageInfo usageInfo;

	/**
	 * This is the main function.
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		// printUsage reads this static field, so it is set before any path that can print usage.
		usageInfo = new UsageInfo("ArchDRH.config");
		String[] params = null;
		
		// With no arguments there is no mode to dispatch on.
		if (args.length == 0) {
			printUsage(System.err);
			return;
		}
		
		SimpleOptionsParser parser = new SimpleOptionsParser();
		for (Option option : usageInfo.getOptions().values())
			parser.addOption(option);
		
		// The first argument picks the mode and is dropped before the rest are parsed; "-help"
		// prints the usage text on standard output.
		if (args[0].equals("-c")) {
			// params holds every argument after the mode flag; for example, "-c -inDsm a.dsm
			// -outClsx b" leaves four entries.
			params = new String[args.length - 1];
			System.arraycopy(args, 1, params, 0, params.length);
			runClusterOptions(parser, params);
		}
		
		if (args[0].equals("-s")) {
			params = new String[args.length - 1];
			System.arraycopy(args, 1, params, 0, params.length);
			runStructureOptions(parser, params);
		}
		
		if (args[0].equals("-help"))
			printUsage(System.out);
		// Any other first argument lands here, including an option such as "-inDsm" given without
		// a mode flag.
		if (!(args[0].equals("-c") || args[0].equals("-s") || args[0].equals("-help"))) {
			printUsage(System.err);
		}
	}

	static void runStructureOptions(SimpleOptionsParser parser, String[] params) {
		String dsm = null;
		String clsx = null;
		String rules = null;
		String drspacePrefix = null;
		String outputDir = ".";

		try {
			parser.parse(params);

			// Each recognised name overwrites its variable, so a repeated option keeps its last
			// value; every value found is also echoed to standard output.
			Iterator<Argument> itr = parser.getArguments().iterator();
			while (itr.hasNext()) {
				Argument argument = itr.next();
				if (argument.getName().equals("inDsm")) {
					dsm = argument.getValue();
					System.out.println(dsm);
				}
				if (argument.getName().equals("inClsx")) {
					clsx = argument.getValue();
					System.out.println(clsx);
				}
				if (argument.getName().equals("rules")) {
					rules = argument.getValue();
					System.out.println(rules);
				}
				if (argument.getName().equals("drspace")) {
					drspacePrefix = argument.getValue();
					System.out.println(drspacePrefix);
				}
				if (argument.getName().equals("o")) {
					outputDir = argument.getValue();
					System.out.println(outputDir);
				}
			}
		} catch (OptionException e) {
			printUsage(System.err);
			return;
		}
			
		// The output directory is optional and defaults to ".", the working directory, while the other four arguments are
		// required.
		if (dsm == null || clsx == null || rules == null || drspacePrefix == null) {
			printUsage(System.err);
			return;
		}
		
		// Call methods
		ClusterSplitter.splitDsm(System.out,dsm, clsx, rules, outputDir, drspacePrefix);
	}
	
	static void runClusterOptions(SimpleOptionsParser parser, String[] params) {
		String dsm = null;
		String clsx = null;
		try{
			parser.parse(params);
			Iterator<Argument> itr = parser.getArguments().iterator();
	        while (itr.hasNext()) {
	        	Argument argument = itr.next();
	        	// The continue only skips the outClsx comparison after inDsm has matched.
	        	if (argument.getName().equals("inDsm")) {
		        	dsm = argument.getValue();
		        	continue;
	        	}
	        	if (argument.getName().equals("outClsx")) {
		        	clsx = argument.getValue();
	        	}
	        }
			// Both inDsm and outClsx are required.
			if (dsm == null || clsx == null) {
				printUsage(System.err);
				return;
			}
			// clusterFile appends ".clsx" when the name lacks it, so outClsx may be given without
			// the extension.
			Clusterer.clusterFile(System.out, dsm, clsx);
		} catch(OptionException e) {
			printUsage(System.err);
			return;
		}
	}


	/*
	 * print Usage information
	 */
	static void printUsage(PrintStream out) {
		usageInfo.printInformation(out);
		out.println();
		// Both usage forms are always printed, whichever mode failed.
		out.printf("Usage: (1) java %s -c -inDsm value -outClsx value%n", CommandLine.class.getName());
		out.printf("       (2) java %s -s -inDsm value -inClsx value -rules value -o outDir -drspace value %n", CommandLine.class.getName());
		out.println();
		out.println("where options include:");
		usageInfo.printOptions(out);
		out.println();
		out.println(usageInfo.getDescription());
	}
}
