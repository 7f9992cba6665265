/*
 * Command-line entry that picks a mode from the first argument. -c runs ArchDrh.run on a DSM to
 * write a clustering, -s passes five paths to Split.run, and -help prints usage to standard
 * output. Option definitions are loaded from the ArchDRH.config usage info before anything is
 * parsed.
 */
package edu.rendanor.cs.rise.ArchDRH;

import edu.rendanor.cs.rise.DesignSpace.Utilities.UsageInfo;
import edu.rendanor.cs.rise.util.options.Argument;
import edu.rendanor.cs.rise.util.options.Option;
import edu.rendanor.cs.rise.util.options.OptionException;
import edu.rendanor.cs.rise.util.options.SimpleOptionsParser;

import java.io.PrintStream;

public class Program {

    /**
     * Set at the start of main and read by printUsage, so printUsage needs main to have run first.
     */
    private static UsageInfo info;
    
    public static void main(String[] args) {
        
        info = new UsageInfo("ArchDRH.config");

        if (args.length == 0) {
            printUsage(System.err);
            return;
        }

        SimpleOptionsParser opts = new SimpleOptionsParser();

        for (Option o : info.getOptions().values())
            opts.addOption(o);
        
        // The mode flag is stripped and the remaining arguments are parsed by the same option
        // parser in either mode.
        if (args[0].equals("-c")) {
            String[] params = new String[args.length - 1];
            System.arraycopy(args, 1, params, 0, params.length);
            runClustering(opts, params);
        }
        
        if(args[0].equals("-s")){
            String[] params = new String[args.length - 1];
            System.arraycopy(args, 1, params, 0, params.length);
            runSplit(opts, params);
        }
        
        // "-help" asks for the usage text, which goes to standard output.
        if (args[0].equals("-help"))
            printUsage(System.out);
        // Any first argument other than the three modes prints usage to standard error.
        if (!(args[0].equals("-c") || args[0].equals("-s") || args[0].equals("-help"))) {
        	printUsage(System.err);
        }
        
    }
    
    static void runSplit(SimpleOptionsParser opts, String[] params){
        String inDsm = null, inClsx = null, rules_path = null, drspace = null, outdir = ".";
        
        try {
            opts.parse(params);

            // Each recognised argument is echoed to standard output as it is read; if a name
            // repeats, the last value wins.
            for (Argument arg : opts.getArguments()){
            	if (arg.getName().equals("inDsm")){
            		inDsm = arg.getValue();
                    System.out.println(inDsm);
            	}
            	if (arg.getName().equals("inClsx")){
            		inClsx = arg.getValue();
                    System.out.println(inClsx);
            	}
            	if (arg.getName().equals("rules")){
            		rules_path = arg.getValue();
                    System.out.println(rules_path);
            	}
            	if (arg.getName().equals("drspace")){
            		drspace = arg.getValue();
                    System.out.println(drspace);
            	}
            	if (arg.getName().equals("o")){
            		outdir = arg.getValue();
                    System.out.println(outdir);
            	}
            }
        }
        catch (OptionException e) {
            printUsage(System.err);
            return;
        }
        
        // The output directory is optional and defaults to ".", the working directory, while the other four arguments are
        // required.
        if (inDsm == null || inClsx == null || rules_path == null || drspace == null) {
            printUsage(System.err);
            return;
        }
		else {
			Split.run(System.out, inDsm, inClsx, rules_path, outdir, drspace);
		}
    }
    
    static void runClustering(SimpleOptionsParser opts, String[] params) {
        String dsm_path = null, clsx_path = null;

        try {
            // A parse error is caught below and prints usage to standard error instead of running.
            opts.parse(params);

            for (Argument arg : opts.getArguments()) {
                if (arg.getName().equals("inDsm"))
                    dsm_path = arg.getValue();
                else if (arg.getName().equals("outClsx"))
                    clsx_path = arg.getValue();                   
            }
            // Both inDsm and outClsx are required, as the split's four are.
            if (dsm_path == null || clsx_path == null) {
                printUsage(System.err);
                return;
            }
            ArchDrh.run(System.out, dsm_path, clsx_path);
        }
        catch (OptionException e) {
            printUsage(System.err);
            return;
        }
    }

    static void printUsage(PrintStream out) {
        info.printInformation(out);
        out.println();
        // Both usage lines are filled with this class's fully qualified name.
        out.printf("Usage: (1) java %s -c -inDsm value -outClsx value%n" +
        		   "       (2) java %s -s -inDsm value -inClsx value -rules value -o outDir -drspace value %n",
        		   Program.class.getName(), Program.class.getName());
        out.println();
        out.println("where options include:");
        info.printOptions(out);
        out.println();
        out.println(info.getDescription());
    }
}
