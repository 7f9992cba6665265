/*
 * Runs four associations of issues to commits against one shared git log, one for each issue list,
 * and writes a file-level summary for each. The three arrays are parallel: index i picks the issue
 * CSV, the output file name and the type string passed to PrintUtil.printFileSpaceMap. The static
 * analyzeFileLevel.filemap carries the result from analyze to the printer.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.association.GenIssueSpaceUsingIssueAndGit;
import edu.rendanor.cs.issuespace.dataStructure.FileSpace;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.issue.OneLineIssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.ChromeGitParser;
import edu.rendanor.cs.issuespace.util.analyze.analyzeFileLevel;
import edu.rendanor.cs.issuespace.util.output.PrintUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ProgramChrome17 {
    public static void main(String[] args) throws Exception {
        String bugkeyfolder = "chrome-17"+File.separator+"issues"+File.separator;
        String revisionlogfolder = "chrome-17"+ File.separator+"revisionlog"+ File.separator;
        String revisionsuffix = "-git2.log";
        String keysuffix = ".csv";
        String resultfolder = "chrome-17"+File.separator+"filelist"+File.separator;

        // types[2] is an empty string and is passed on unchanged like the others.
        String[] types = new String[]{
                "Security","SecurityBug","","Bug"
        };
        String[] outfiles = new String[]{
                "chrome-security-list.csv",
                "chrome-securitybug-list.csv",
                "chrome-list.csv",
                "chrome-bug-list.csv"
        };


        String[]issuefiles = new String[]{
                "chrome-label-security-status-fixed-jan-24-2016.csv",
                "chrome-label-security-status-fixed-type-bug-jan-24-2016.csv",
                "chrome-status-fixed-jan-24-2016.csv",
                "chrome-type-bug-status-fixed-jan-24-2016.csv"

        };

        for(int i=0;i<issuefiles.length; i++){
            String issuefile = issuefiles[i];
            GenIssueSpaceUsingIssueAndGit program = new GenIssueSpaceUsingIssueAndGit();
            // Every list is matched against the same log,
            // chrome-17/revisionlog/chrome-17-git2.log. OneLineIssueParser reads the issue file,
            // and the project name is fixed.
            program.execute(bugkeyfolder+issuefile,
                    revisionlogfolder+"chrome-17"+revisionsuffix,
                    "CHROME", new ChromeGitParser(), new OneLineIssueParser());
            List<IssueSpace> issueSpaces = program.issueSpaces;
            System.out.println(issuefile+"   issuespace size " + issueSpaces.size());

            // analyze leaves its result in the static filemap, which is read right after and
            // emptied for the next loop pass.
            analyzeFileLevel.filemap.clear();
            analyzeFileLevel.analyze(issueSpaces);
            Map<String, FileSpace> filemap = analyzeFileLevel.filemap;
            // Output goes to chrome-17/filelist/ under the name at the same index, so list 0 is
            // written to chrome-security-list.csv.
            PrintUtil.printFileSpaceMap(filemap, resultfolder+outfiles[i],types[i]);
        }


    }
}
