package edu.rendanor.cs.rise.ArchDRH;

import edu.rendanor.cs.rise.DesignSpace.Utilities.InputUtil;
import edu.rendanor.cs.rise.DesignSpace.Utilities.UsageInfo;
import edu.rendanor.cs.rise.RiseException;
import edu.rendanor.cs.rise.graph.MutableDigraph;
import edu.rendanor.cs.rise.graph.cli.CommandLineOption;
import edu.rendanor.cs.rise.graph.cli.CommandLineParser;
import edu.rendanor.cs.rise.graph.cli.OptionException;
import edu.rendanor.cs.rise.graph.cli.ParsedArgument;
import edu.rendanor.cs.rise.io.clsx.ClsxReader;
import edu.rendanor.cs.rise.io.clsx.ClsxWriter;
import edu.rendanor.cs.rise.io.dsm.DsmLoader;
import edu.rendanor.cs.rise.io.dsm.DsmWriter;
import edu.rendanor.cs.rise.tree.Node;

import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Set;

/**
 * Main class
 */
public class Program {
	/** usage information extracted from the configuration file */
	private static UsageInfo usageInfo;

	/**
	 * Main body
	 * 
	 * @param arguments
	 *            command-line arguments
	 */
	public static void main(String[] arguments) {
		// Process configuration file
		usageInfo = new UsageInfo("ArchDRH.config");
		// With no arguments there is nothing to dispatch, so only the usage text goes to standard
		// error.
		if (arguments.length == 0) {
			printUsage(System.err);
			return;
		}
		// All options from the configuration are registered before either mode parses, so both
		// modes share one option table.
		final CommandLineParser parser = new CommandLineParser();
		for (final CommandLineOption option : Program.usageInfo.getOptions()
				.values()) {
			parser.addOption(option);
		}

		// The mode flag is stripped before parsing, so the parser sees only the option pairs that
		// follow it.
		if (arguments[0].equals("-c")) {
			String[] subArguments = new String[arguments.length - 1];
			System.arraycopy(arguments, 1, subArguments, 0,
					subArguments.length);
			runCluster(parser, subArguments);
		}

		if (arguments[0].equals("-s")) {
			String[] subArguments = new String[arguments.length - 1];
			System.arraycopy(arguments, 1, subArguments, 0,
					subArguments.length);
			runSplit(parser, subArguments);
		}

		// Any first argument other than the two modes prints usage, and so does -help, which
		// reaches this line and falls through to it.
		if (!(arguments[0].equals("-c")) && !(arguments[0].equals("-s"))
				&& !(arguments[0].equals("-help")))
			printUsage(System.err);
	}

	private static void runSplit(CommandLineParser parser,
			String[] subArguments) {
		String inDsm = null;
		String inClsx = null;
		String rules = null;
		String drspace = null;
		// The output directory defaults to the empty string, so the written files resolve relative
		// to the working directory.
		String out = "";
		try {
			parser.parse(subArguments);
			for (final ParsedArgument argument : parser
					.getParsedArguments()) {
				if (argument.getName().equals("inDsm")) {
					inDsm = argument.getValue();
					System.out.println(inDsm);
				}
				if (argument.getName().equals("inClsx")) {
					inClsx = argument.getValue();
					System.out.println(inClsx);
				}
				if (argument.getName().equals("rules")) {
					rules = argument.getValue();
					System.out.println(rules);
				}
				if (argument.getName().equals("drspace")) {
					drspace = argument.getValue();
					System.out.println(drspace);
				}
				if (argument.getName().equals("o")) {
					out = argument.getValue();
					System.out.println(out);
				}
			}
		} catch (final OptionException exception) {
			printUsage(System.err);
			return;
		}
		// All four inputs are required; a missing one prints usage instead of running a partial
		// split.
		if (inDsm != null && inClsx != null && rules != null
				&& drspace != null) {
			final PrintStream stream = System.out;
			Node root = null;
			// loading components
			MutableDigraph dsm = null;
			try {
				dsm = DsmLoader.load(new File(inDsm));
				String[] dsmHeaderFooter = DsmLoader.headers;
				stream.println("Load dsm from file: " + inDsm + " size:"
						+ dsm.getVertices().size());
			} catch (Exception e) {
				stream.println("Problem loading dsm input from file: " + inDsm);
				return;
			}
			Node clsxTree = null;
			try {
				clsxTree = ClsxReader.read(new FileReader(inClsx));
				stream.println("Load clsx from file: " + inClsx);
			} catch (final Exception e) {
				stream.println("Problem loading clsx input from file: "
						+ inClsx);
				return;
			}
			Set<String> leadingClasses = InputUtil.loadRules(rules);
			stream.println("Load split leading classes from file: " + rules
					+ " size:" + leadingClasses.size());
			// Rule classes absent from the loaded DSM are dropped here, so the splitter only sees
			// names that are vertices.
			leadingClasses.retainAll(dsm.getVertices());
			// do the split
			final Splitter splitter = new Splitter(clsxTree, dsm.toDigraph(),
					leadingClasses);
			splitter.run();
			root = splitter.root;
			stream.println("Split going on ...");
			// Write Split Tree to .clsx and .dsm files
			MutableDigraph updateddsm = dsm.retainVertices(root
					.collectLeafNames());
			stream.println("Split out " + updateddsm.getVertices().size()
					+ " elements");
			try {
				// The .clsx is written before the .dsm; if it fails, nothing is written for the
				// .dsm either.
				ClsxWriter.write(clsxTree, new File(out, drspace + ".clsx"));
				stream.println("Writer output to file: " + out + " " + drspace
						+ ".clsx");
			} catch (RiseException re) {
				stream.println("Problem writing drspace to file: " + out + " "
						+ drspace);
				return;
			}
			try {
				DsmWriter.write(updateddsm, root, new File(out, drspace
						+ ".dsm"));
				stream.println("Writer output to file: " + out + " " + drspace
						+ ".dsm");
			} catch (RiseException re) {
				stream.println("Problem writing drspace to file: " + out + " "
						+ drspace);
				return;
			}
		} else {
			printUsage(System.err);
		}
	}

	private static void runCluster(CommandLineParser parser,
			String[] subArguments) {
		String inDsm = null;
		String outClsx = null;
		try {
			parser.parse(subArguments);
			for (final ParsedArgument argument : parser
					.getParsedArguments()) {
				if (argument.getName().equals("inDsm")) {
					inDsm = argument.getValue();
					continue;
				}
				if (argument.getName().equals("outClsx")) {
					outClsx = argument.getValue();
					continue;
				}
			}
			final PrintStream stream = System.out;
			MutableDigraph dsm = null;
			try {
				// If inDsm was never given, the File constructor throws, and the broad catch
				// reports it as a load problem.
				dsm = DsmLoader.load(new File(inDsm));
				stream.println("Load dsm from file: " + inDsm + " size:"
						+ dsm.getVertices().size());
			} catch (Exception e) {
				stream.println("Problem loading dsm file: " + inDsm);
				return;
			}
			Node root = null;
			// A null result from an empty graph reaches the writer; any failure other than
			// RiseException is not caught here.
			root = ClusterBuilder.cluster(dsm.toDigraph());
			stream.println("Generate Clustering ...");
			try {
				// The extension is added only when it is missing, so "x" and "x.clsx" both write
				// to x.clsx.
				if (!outClsx.endsWith(".clsx"))
					outClsx = outClsx + ".clsx";
				ClsxWriter.write(root, new File(outClsx));
				stream.println("Writing output to file: " + outClsx);
			} catch (RiseException re) {
				stream.println("Problem writing ArchDRH output to file: "
						+ outClsx);
				return;
			}
		} catch (final OptionException exception) {
			printUsage(System.err);
			return;
		}
	}

	/**
	 * Print usage information
	 * 
	 * @param stream
	 *            stream for the print output
	 */
	private static void printUsage(final PrintStream stream) {
		Program.usageInfo.printInformation(stream);
		stream.println();
		// Both format slots take the class name, once for each usage line.
		stream.printf(
				"Usage: (1) java %s -c -inDsm value -outClsx value%n"+
				"       (2) java %s -s -inDsm value -inClsx value -rules value -o outDir -drspace value %n",
				Program.class.getName(), Program.class.getName());
		stream.println();
		stream.println("where options include:");
		Program.usageInfo.printOptions(stream);
		stream.println();
		stream.println(Program.usageInfo.getDescription());
	}

}
