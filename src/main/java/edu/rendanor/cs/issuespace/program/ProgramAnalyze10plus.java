/*
 * Builds chrome security issue spaces, keeps those that selectIssueMoreThanFiles returns for a
 * threshold of 10, and prints both counts. It then prints a CSV header and one row per kept issue
 * through printIssueCSV. Each row pairs the issue with a DSM parsed from
 * ChromePlus10Dsm/<issueKey>.dsm, or with an empty IssueDsm when that file does not exist.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.association.GenIssueSpaceUsingIssueAndGit;
import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.dsm.parseDSM;
import edu.rendanor.cs.issuespace.parser.issue.CSVIssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.ChromeGitParser;
import edu.rendanor.cs.issuespace.util.analyze.selectIssueSpace;
import edu.rendanor.cs.issuespace.util.output.PrintUtil;

import java.io.File;
import java.util.List;

public class ProgramAnalyze10plus {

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
      // The threshold 10 is passed to selectIssueSpace, which decides the comparison.
      List<IssueSpace> plus10 = service.selectIssueMoreThanFiles(securityissueSpaces, 10);
      System.out.println("all security size : " + securityissueSpaces.size());
      System.out.println("plus10 security size: " + plus10.size());

      // one csv row per issue, with its dsm when one exists
      System.out.println("IssueID,#F,LOC,#C,#D,#P,DSM_S,#UI,#CC,#MV,#II,#Total,#Msg");
      for (IssueSpace one_issue: plus10) {
        String id = one_issue.issueKey;
        String fname = id + ".dsm";
        File src = new File("ChromePlus10Dsm" + File.separator + fname);
        IssueDsm dsm = null;
        // The empty fallback DSM means printIssueCSV always gets a non-null dsm, even for issues
        // with no file.
        if (src.exists()) {
          // Rebuilds the same path that src was checked against.
          dsm = parseDSM.parse("ChromePlus10Dsm" + File.separator + fname);
        }
        else {
          dsm = new IssueDsm();
        }
        PrintUtil.printIssueCSV(one_issue, dsm);
      }
    }


  }

}
