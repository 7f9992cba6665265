/*
 * Reads every file in the directory given by the required -jira option, scans each line for an XML
 * key element with a numeric id attribute, and writes that element's text as one row of a CSV with
 * the single column BugID at the path given by -out. Both options must parse before any file is
 * opened. On a parse error, the message and usage text are printed and the process exits with
 * status 1. A read error in one input file is printed, and the loop moves on to the next file.
 */
package edu.rendanor.cs.issuespace.program;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * A CLI tool that extracts JIRA bug IDs
 *
 */
public class Step1_ExtractIssueID2 {


    public static void main(String[] args) throws IOException {
        // get param from console
        Options options = new Options();
        Option jira = new Option("jira", "jiraDir", true, "jiraDir path containing downloaded bug xml");
        jira.setRequired(true);
        options.addOption(jira);
        Option out = new Option("out", "outBugIDs", true, "csv-format out bugIDs path");
        out.setRequired(true);
        options.addOption(out);

        CommandLineParser parser = new DefaultParser();
        HelpFormatter formatter = new HelpFormatter();
        CommandLine cmd;

        try {
            cmd = parser.parse(options, args);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
            formatter.printHelp("extract-jira-bugs.jar can take a dir(contains jira xml) and output csv-format bugIDs.", options);
            System.exit(1);
            // The return satisfies definite assignment of cmd, because the compiler does not know
            // that System.exit never returns.
            return;
        }

        String jiraDir = cmd.getOptionValue("jiraDir");
        String jiraList = cmd.getOptionValue("outBugIDs");

        // Group 2 is the text between the opening tag and the last </key> on the line, since .* is
        // greedy. Only the first match per line is used, so each line yields at most one key.
        Pattern p = Pattern.compile("(<key id=\"\\d+\">)(.*)(</key>)");
        File folder = new File(jiraDir);
        FileWriter fw = new FileWriter(new File(jiraList));

        // write the head
        fw.write("BugID\n");

        // read the issue key of every line in every file
        for (File f : folder.listFiles()){
            String readLine = "";
            try{
                BufferedReader b = new BufferedReader(new FileReader(f));
                while ((readLine = b.readLine()) != null) {
                    Matcher m = p.matcher(readLine);
                    if (m.find()) {
                        fw.write(m.group(2) + "\n");
                    }
                }
                b.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        fw.flush();
        fw.close();
    }

    public static void helper(){
        System.err.println("java -jar *.jar jiraFolder output-bugIdList.csv");
    }

}
