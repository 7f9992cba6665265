/*
 * Builds chrome security issue spaces from security-issue-key/chrome.csv and
 * revisionlog/chrome-git.log, and keeps those that selectIssueMoreThanFiles returns for a
 * threshold of 10. It prints the total count and the kept count. It then passes the whole kept
 * list to the list overload of printIssueCSV. No DSM file is read and no header is printed here.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.association.GenIssueSpaceUsingIssueAndGit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.issue.CSVIssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.ChromeGitParser;
import edu.rendanor.cs.issuespace.util.analyze.selectIssueSpace;
import edu.rendanor.cs.issuespace.util.output.PrintUtil;

import java.io.File;
import java.util.List;

public class ProgramAnalyze10plus2 {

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
      // let's start with security issue space
      program.execute(securitykeyfolder + proj + keysuffix, revisionlogfolder + proj + revisionsuffix,
              proj, new ChromeGitParser(), new CSVIssueParser());
      List<IssueSpace> securityissueSpaces = program.issueSpaces;
      selectIssueSpace service = new selectIssueSpace();
      List<IssueSpace> plus10 = service.selectIssueMoreThanFiles(securityissueSpaces, 10);
      System.out.println("all security size : " + securityissueSpaces.size());
      System.out.println("plus10 security size: " + plus10.size());

      // The list overload takes every kept issue at once, with no DSM paired per issue.
      PrintUtil.printIssueCSV(plus10);
    }


  }

}
