/*
 * Counts how often each pair of files in one DSM, read with parseDSM4, changed together in commits
 * from a log parsed by OpensslGitParser that are dated before a fixed end date. The counts are
 * written as a new DSM file next to the input.
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.dataStructure.ChangedFile;
import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;
import edu.rendanor.cs.issuespace.parser.dsm.parseDSM4;
import edu.rendanor.cs.issuespace.parser.revisionlog.GitParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.OpensslGitParser;

import java.io.PrintWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProgramCalHistory2 {
    public static void main (String[] args) throws Exception{
        String proj = "openssl";
        String revisionhisotry = "revisionlog/openssl-git.log";
        String prefix = "CVE-2014-0224.OpenSSL_1_0_1k.";


        // The array is laid out like one CSV row: index 0 names the DSM and output files, and
        // index 1 is the end date.
        String[] tokens = new String[]{
                "OpenSSL_1_0_1k",
                "2015-01-08"
        };

        String dsmfile = "openssl/"+tokens[0]+".dsm";
        String out = "openssl/"+tokens[0]+"-history.dsm";
        Date end = Date.valueOf(tokens[1]);
        System.out.println(end);
        IssueDsm dsm = parseDSM4.parse(dsmfile);
        List<String> files = dsm.files;
        int size = files.size();
        int[][] matrix = new int[size][size];

        GitParser parser = new OpensslGitParser();
        parser.process(revisionhisotry, proj);
        List<Commit> commits = parser.getHistory();

        // count how often each pair of DSM files changed together before the end date
        for(Commit one_commit: commits){
            // Every commit date must parse with Date.valueOf; a date in any other format throws
            // and stops the whole run.
            if(Date.valueOf(one_commit.date).before(end)){
                List<String> commit_files = new ArrayList<>();
                for(ChangedFile one_file: one_commit.changed_files){
                    // Slashes become dots so that log paths compare equal to DSM names, for
                    // example crypto/x.c becomes crypto.x.c.
                    commit_files.add(StringUtils.replace(one_file.path, "/", "."));
                }
                for(int i=0;i<size;i++){
                    String fileA = files.get(i);
                    for(int j=i+1;j<size;j++){
                        String fileB = files.get(j);
                        // Only pairs with i < j are tested, and each match adds 1 to both mirrored
                        // cells.
                        if(commit_files.contains(fileA) && commit_files.contains(fileB)){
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
                // Layout of the file: the size on the first line, then size rows of
                // space-separated counts, then the file names.
                pw.print(matrix[j][i]+" ");
            }
            pw.println();
        }
        for(String f: files){
            // Each name is written after the fixed prefix string instead of on its own.
            pw.println(prefix+f);
        }
        pw.close();

    }
}
