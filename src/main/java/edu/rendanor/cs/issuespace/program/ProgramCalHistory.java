/*
 * For each issue row in a CSV, counts how often each pair of files in that issue's DSM changed
 * together in commits dated before the row's end date, and writes the counts out as a new DSM
 * file. The DSM supplies the file list and its order, and the git log supplies the commits. Row
 * and column i of the matrix always refer to files.get(i).
 */
package edu.rendanor.cs.issuespace.program;

import edu.rendanor.cs.issuespace.dataStructure.ChangedFile;
import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;
import edu.rendanor.cs.issuespace.parser.dsm.parseDSM3;
import edu.rendanor.cs.issuespace.parser.revisionlog.ChromeGitParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.GitParser;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ProgramCalHistory {
    public static void main (String[] args) throws Exception{
        String proj = "chrome";
        String revisionhisotry = "revisionlog/chrome-git.log";
        String file = "plus10-history/issue-time.csv";
        List<String> lines = FileUtils.readLines(new File(file));

        // Index 1 skips the header row. Each row needs an issue id and a date in yyyy-mm-dd form,
        // because Date.valueOf throws IllegalArgumentException on any other form.
        for(int index = 1; index<lines.size(); index++){
            String[] tokens = lines.get(index).split(",");
            System.err.println(tokens[0]);
            String dsmfile = "ChromePlus10Dsm/"+tokens[0]+".dsm";
            String out = "plus10-history/"+tokens[0]+"-history.dsm";
            Date end = Date.valueOf(tokens[1]);
            System.out.println(end);
            IssueDsm dsm = parseDSM3.parse(dsmfile);
            List<String> files = dsm.files;
            int size = files.size();
            int[][] matrix = new int[size][size];

            GitParser parser = new ChromeGitParser();
            parser.process(revisionhisotry, proj);
            List<Commit> commits = parser.getHistory();

            // count how often each pair of DSM files changed together before the end date
            for (Commit one_commit : commits) {
                // The comparison is strict, so commits dated on the end day itself are not
                // counted.
                if (Date.valueOf(one_commit.date).before(end)) {
                    List<String> commit_files = new ArrayList<>();
                    for (ChangedFile one_file : one_commit.changed_files) {
                        // Log paths use slashes and DSM names use dots, so src/a/b.cc becomes
                        // src.a.b.cc before it is matched against the DSM list.
                        commit_files.add(StringUtils.replace(one_file.path, "/", "."));
                    }
                    for (int i = 0; i < size; i++) {
                        String fileA = files.get(i);
                        for (int j = i + 1; j < size; j++) {
                            String fileB = files.get(j);
                            if (commit_files.contains(fileA) && commit_files.contains(fileB)) {
                                // Both cells are incremented, so a commit touching files 0 and 2
                                // adds 1 to [0][2] and to [2][0]. The diagonal stays zero because
                                // j starts at i + 1.
                                matrix[i][j]++;
                                matrix[j][i]++;
                            }

                        }
                    }

                }

            }

            PrintWriter pw = new PrintWriter(out);
            pw.println(size);
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    // The matrix is symmetric, so reading [j][i] gives the same row as [i][j].
                    pw.print(matrix[j][i] + " ");
                }
                pw.println();
            }
            for (String f : files) {
                // Each name is written with the issue id and a dot in front of it.
                pw.println(tokens[0] + "." + f);
            }
            pw.close();


        }


    }
}
