/*
 * Builds issue spaces by linking the issue keys in a CSV file to commits in one git log, then
 * prints how many there are and the commits and files of those that the selector keeps for
 * threshold 10. GenIssueSpaceUsingIssueAndGit.execute must run before its issueSpaces field is
 * read, because that field carries the result of the call.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.association.GenIssueSpaceUsingIssueAndGit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.issue.CSVIssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.ChromeGitParser;
import edu.rendanor.cs.issuespace.util.analyze.selectIssueSpace;
import edu.rendanor.cs.issuespace.util.output.PrintUtil;

import java.util.List;

public class ProgramAnalyze10plusSpaceIssue {
    public static void main(String[] args) throws Exception {
        String logfile = "/Users/analyst/Documents/chrome-cases/chrome-gitlog-april2-2017.log";
        String issuefile = "security-issue-key/chrome.csv";
        // The loop runs once per name, but the log and CSV paths are fixed, so only the project
        // name passed to execute changes between passes.
        String[] projs3 = new String[]{
                "chrome"
        };
        for (String proj : projs3) {
            GenIssueSpaceUsingIssueAndGit program = new GenIssueSpaceUsingIssueAndGit();
            program.execute(issuefile, logfile, proj, new ChromeGitParser(), new CSVIssueParser());

            List<IssueSpace> securityissueSpaces = program.issueSpaces;
            selectIssueSpace service = new selectIssueSpace();
            // The 10 is passed straight to selectIssueMoreThanFiles, and its result decides which
            // spaces are printed below.
            List<IssueSpace> plus10 = service.selectIssueMoreThanFiles(securityissueSpaces,10);
            System.out.println( "all security size : " + securityissueSpaces.size());
            System.out.println( "plus10 security size: " + plus10.size());
            for(IssueSpace issue: plus10){
                // For each kept issue space, its commits are printed before its files.
                PrintUtil.printIssueCommit2(issue);
                PrintUtil.printIssueFiles2(issue);
            }



        }

    }
}
