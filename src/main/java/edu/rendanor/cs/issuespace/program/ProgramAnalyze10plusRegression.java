/*
 * Builds chrome issue spaces from a regression issue csv and a git log, both named directly and
 * relative to the working directory, using CSVRegressionIssueParser. It keeps those that
 * selectIssueMoreThanFiles returns for a threshold of 10, prints both counts, and writes the kept
 * list through printIssueCSV.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.association.GenIssueSpaceUsingIssueAndGit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.issue.CSVRegressionIssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.ChromeGitParser;
import edu.rendanor.cs.issuespace.util.analyze.selectIssueSpace;
import edu.rendanor.cs.issuespace.util.output.PrintUtil;

import java.util.List;

public class ProgramAnalyze10plusRegression {

  public static void main(String[] args) throws Exception {
    // first need to set-up the files

    String logfile = "chrome-gitlog-april2-2017.log";
    String issuefile = "chromium-issues-regression3.csv";


    String[] projs3 = {"chrome"};

    for (String proj : projs3) {
      // print and generate daat about the instance
      GenIssueSpaceUsingIssueAndGit program = new GenIssueSpaceUsingIssueAndGit();
      // regression issue space
      program.execute(issuefile, logfile,
              proj, new ChromeGitParser(), new CSVRegressionIssueParser());
      List<IssueSpace> securityissueSpaces = program.issueSpaces;
      selectIssueSpace service = new selectIssueSpace();
      List<IssueSpace> plus10 = service.selectIssueMoreThanFiles(securityissueSpaces, 10);
      System.out.println("all security size : " + securityissueSpaces.size());
      System.out.println("plus10 security size: " + plus10.size());

      PrintUtil.printIssueCSV(plus10);
    }


  }

}
