/*
 * Counts how often each pair of files in a single issue DSM, read with parseDSM5, changed together
 * in commits from test.log dated before a fixed day. The symmetric counts are written to a history
 * DSM file in the working directory.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.dataStructure.ChangedFile;
import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;
import edu.rendanor.cs.issuespace.parser.dsm.parseDSM5;
import edu.rendanor.cs.issuespace.parser.revisionlog.ChromeGitParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.GitParser;

import java.io.PrintWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProgramCalHistory3 {
    public static void main (String[] args) throws Exception{
        String proj = "chrome";
        String revisionhisotry = "test.log";
        String dsmfile = "Issue627756.dsm";
        String out = "Issue627756-history.dsm";
        // The comparison is strictly-before, so a commit dated on this day is left out.
        Date end = Date.valueOf("2016-06-29");
        System.out.println(end);
        IssueDsm dsm = parseDSM5.parse(dsmfile);
        List<String> files = dsm.files;
        int size = files.size();
        int[][] matrix = new int[size][size];

        GitParser parser = new ChromeGitParser();
        parser.process(revisionhisotry, proj);
        List<Commit> commits = parser.getHistory();

        // count how often each pair of DSM files changed together before the end date
        for(Commit one_commit: commits){
            if(Date.valueOf(one_commit.date).before(end)){
                List<String> commit_files = new ArrayList<>();
                for(ChangedFile one_file: one_commit.changed_files){
                    // Slashes are replaced with dots, so a/b/c.h becomes a.b.c.h and can match a
                    // DSM name.
                    commit_files.add(StringUtils.replace(one_file.path, "/", "."));
                }
                for(int i=0;i<size;i++){
                    String fileA = files.get(i);
                    for(int j=i+1;j<size;j++){
                        String fileB = files.get(j);
                        if(commit_files.contains(fileA) && commit_files.contains(fileB)){
                            // The pair count is mirrored across the diagonal, and the diagonal
                            // itself stays zero.
                            matrix[i][j]++;
                            matrix[j][i]++;
                        }

                    }
                }

            }

        }

        PrintWriter pw = new PrintWriter(out);
        pw.println(size);
        for(int i=0;i<size;i++){
            for (int j=0;j<size;j++){
                // Each count is followed by a space, the last one in a row included.
                pw.print(matrix[j][i]+" ");
            }
            pw.println();
        }
        for(String f: files){
            // Names are written unchanged and in input order, so row i of the output still belongs
            // to files.get(i).
            pw.println(f);
        }
        pw.close();

    }
}
