/*
 * Builds chrome issue spaces from the non-security bug key csv
 * (bug-not-security-issue-key/chrome.csv) and revisionlog/chrome-git.log, using ChromeGitParser
 * and CSVIssueParser. It prints their count, then writes each issue's commits and files to a csv.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.association.GenIssueSpaceUsingIssueAndGit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.issue.CSVIssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.ChromeGitParser;
import edu.rendanor.cs.issuespace.util.output.PrintUtil;

import java.io.File;
import java.util.List;

public class Program2 {

  public static void main(String[] args) throws Exception {
    // first need to set-up the folder

    String securitykeyfolder = "security-issue-key" + File.separator;
    String bugkeyfolder = "bug-not-security-issue-key" + File.separator;
    String revisionlogfolder = "revisionlog" + File.separator;
    String revisionsuffix = "-git.log";
    String keysuffix = ".csv";
    String plotFolder = "analyzedResult" + File.separator;

    String[] projs3 = {"chrome"};

    for (String proj : projs3) {
      // print and generate daat about the instance
      GenIssueSpaceUsingIssueAndGit program = new GenIssueSpaceUsingIssueAndGit();
      // bug issue space
      program.execute(bugkeyfolder + proj + keysuffix, revisionlogfolder + proj + revisionsuffix,
              proj, new ChromeGitParser(), new CSVIssueParser());
      // Read after execute, which fills it.
      List<IssueSpace> bugissueSpaces = program.issueSpaces;

      System.out.println("bug issuespace size " + bugissueSpaces.size());

      // The output path is relative to the working directory.
      PrintUtil.printIssueCommitAndFiles(bugissueSpaces, "bugCommits/bugCommitWithIDandFiles.csv");

    }


  }

}
