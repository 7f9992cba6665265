/*
 * Builds a co-change DSM from command-line arguments: it reads a DSM with parseDSM5, counts the
 * commits parsed by ChromeGitParser that are dated before the given day and touch both files of a
 * pair, and writes the counts to the output path.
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

public class ProgramCalHistory5 {
    public static void main (String[] args) throws Exception{
        String proj = "chrome";
        // Four arguments are expected: log path, DSM path, output path and end date. With fewer,
        // an ArrayIndexOutOfBoundsException is thrown before any work is done.
        String revisionhisotry = args[0];
        String dsmfile = args[1];
        String out = args[2];
        // The end date must have the yyyy-mm-dd form, or Date.valueOf throws
        // IllegalArgumentException.
        Date end = Date.valueOf(args[3]);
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
            // Commits dated on the end day itself are excluded because before is strict.
            if(Date.valueOf(one_commit.date).before(end)){
                List<String> commit_files = new ArrayList<>();
                for(ChangedFile one_file: one_commit.changed_files){
                    // Replacing slashes with dots lets a path such as a/b.cc match the DSM entry
                    // a.b.cc.
                    commit_files.add(StringUtils.replace(one_file.path, "/", "."));
                }
                for(int i=0;i<size;i++){
                    String fileA = files.get(i);
                    for(int j=i+1;j<size;j++){
                        String fileB = files.get(j);
                        if(commit_files.contains(fileA) && commit_files.contains(fileB)){
                            // A commit touching files 1 and 3 adds 1 to [1][3] and 1 to [3][1].
                            matrix[i][j]++;
                            matrix[j][i]++;
                        }

                    }
                }

            }

        }

        PrintWriter pw = new PrintWriter(out);
        // The first line holds the size, followed by size rows of counts and then the file names
        // in DSM order.
        pw.println(size);
        for(int i=0;i<size;i++){
            for (int j=0;j<size;j++){
                pw.print(matrix[j][i]+" ");
            }
            pw.println();
        }
        for(String f: files){
            pw.println(f);
        }
        pw.close();

    }
}
