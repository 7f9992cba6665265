/*
 * Builds issue spaces for each project name by joining that project's security-key CSV with its
 * git log, keeps those that selectIssueMoreThanFiles returns for threshold 5, and prints them as
 * CSV. Each kept space is then paired with a DSM parsed from a file named after its issue key. One
 * row per pair follows the printed header line.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.association.GenIssueSpaceUsingIssueAndGit;
import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.dsm.parseDSM;
import edu.rendanor.cs.issuespace.parser.issue.CSVIssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.OpensslGitParser;
import edu.rendanor.cs.issuespace.util.analyze.selectIssueSpace;
import edu.rendanor.cs.issuespace.util.output.PrintUtil;

import java.io.File;
import java.util.List;

public class ProgramAnalyzeOpenssl {
    public static void main(String[] args) throws Exception{
        String securitykeyfolder = "security-issue-key"+File.separator;
        String nonsecuritybugkeyfolder = "bug-not-security-issue-key"+File.separator;
        String revisionlogfolder = "revisionlog"+ File.separator;
        String revisionsuffix = "-git.log";
        String keysuffix = ".csv";
        String resultfolder = "analyzedResult"+File.separator;

        String[]projs3= new String[]{
                "openssl"
        };


        for(String proj: projs3){
            GenIssueSpaceUsingIssueAndGit program = new GenIssueSpaceUsingIssueAndGit();
            // Paths are built from folder, project name and suffix, so for openssl the CSV is
            // security-issue-key/openssl.csv and the log is revisionlog/openssl-git.log, joined
            // with the platform separator.
            program.execute(securitykeyfolder+proj+keysuffix, revisionlogfolder+proj+revisionsuffix,
                    proj, new OpensslGitParser(), new CSVIssueParser());
            List<IssueSpace> securityissueSpaces = program.issueSpaces;

            System.out.println( "security issuespace size " + securityissueSpaces.size());
            selectIssueSpace service = new selectIssueSpace();
            List<IssueSpace> plus5 = service.selectIssueMoreThanFiles(securityissueSpaces,5);
            // The list-level print happens before the header line, so its output comes ahead of
            // the per-issue rows.
            PrintUtil.printIssueCSV(plus5);
            System.out.println("IssueID,#F,LOC,#C,#D,#P,DSM_S,#UI,#CC,#MV,#II,#Total,#Msg");
            for(IssueSpace one_issue: plus5){
                String id = one_issue.issueKey;
                String fname = id+".dsm";
                IssueDsm dsm = null;
                // The DSM file name is the issue key plus .dsm, looked up in the ChromePlus10Dsm
                // folder.
                File src = new File("ChromePlus10Dsm"+File.separator+fname);
                if(src.exists()){
                    dsm = parseDSM.parse("ChromePlus10Dsm" + File.separator + fname);
                }else{
                    // A missing DSM file does not skip the issue: an empty IssueDsm takes its
                    // place, so every kept issue space still gets a row.
                    dsm = new IssueDsm();
                }
                PrintUtil.printIssueCSV(one_issue, dsm);
            }
        }

    }
}
