/*
 * Builds issue spaces for openssl from the security issue-key csv and the git log, using
 * OpensslGitParser and CSVIssueParser, and prints how many there are. It then runs
 * analyzeDistributions over them and prints each issue space's files through PrintUtil. All input
 * paths are relative to the working directory: security-issue-key/openssl.csv and
 * revisionlog/openssl-git.log.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.association.GenIssueSpaceUsingIssueAndGit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.issue.CSVIssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.OpensslGitParser;
import edu.rendanor.cs.issuespace.util.analyze.analyzeDistributions;
import edu.rendanor.cs.issuespace.util.output.PrintUtil;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

// generate issue spaces from the issue keys and the git log, then analyze them

public class Program {
  
  public static void main(String[] args) throws Exception {
    // first need to set-up the folder
    
    String securitykeyfolder = "security-issue-key" + File.separator;
    String bugkeyfolder = "bug-not-security-issue-key" + File.separator;
    String revisionlogfolder = "revisionlog" + File.separator;
    String revisionsuffix = "-git.log";
    String keysuffix = ".csv";
    String plotFolder = "analyzedResult" + File.separator;
    
    
    String[] projs3 = {"openssl"};
    
    // Each project name in the array is read from files named <name>.csv and <name>-git.log in the
    // folders above.
    for (String proj : projs3) {
      // print and generate daat about the instance
      GenIssueSpaceUsingIssueAndGit program = new GenIssueSpaceUsingIssueAndGit();
      // let's start with security issue space
      program.execute(securitykeyfolder + proj + keysuffix, revisionlogfolder + proj + revisionsuffix, proj, new OpensslGitParser(), new CSVIssueParser());
      // This list is read only after execute has filled it.
      List<IssueSpace> issueSpaces = program.issueSpaces;
      
      System.out.println("issuespace size " + issueSpaces.size());
      
      // compute the distributions
      analyzeDistributions service2distribution = new analyzeDistributions();
      // calcDistribution fills the TreeMap fields that are read just below.
      service2distribution.calcDistribution(issueSpaces);
      
      TreeMap<Integer, Integer> filemap = service2distribution.filemap;
      TreeMap<Integer, Integer> authormap = service2distribution.authormap;
      TreeMap<Integer, Integer> commitmap = service2distribution.commitmap;
      TreeMap<Integer, Integer> timemap = service2distribution.timemap;
      TreeMap<Integer, Integer> churnmap = service2distribution.churnmap;
      
      
      // print out the files
      for (IssueSpace oneissue : issueSpaces) {
        PrintUtil.printIssueFiles(oneissue);
      }
      
    }
    
  }

}
