/*
 * Prints summary statistics for a list of issue spaces to standard output. For files, commits,
 * authors, the calcDate() value and churn, it reports the average, maximum, minimum and total
 * across issues. For files and authors it also reports how many distinct values occur, using the
 * static sets filestotal and authorstotal. Those sets are never cleared, so a second call reports
 * distinct counts over both calls' issues, while every other figure is local and starts fresh.
 */
package edu.rendanor.cs.issuespace.util.analyze;

import edu.rendanor.cs.issuespace.dataStructure.ChangedFile;
import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class analyzeStatistics {

    /**
     * Union of every file path seen by calcStatistics; its size is printed as the file distinctive
     * total.
     */
    public static Set<String> filestotal = new HashSet<String>();
    public static Set<String> authorstotal = new HashSet<String>();

    public static void calcStatistics(List<IssueSpace> issueSpaces){
        /* basic statistics */
        long total = issueSpaces.size();
        // Maxima start at 0 and minima at Integer.MAX_VALUE so the first issue sets both; with an
        // empty list the minima print Integer.MAX_VALUE unchanged.
        long filemax = 0;
        long filemin = Integer.MAX_VALUE;
        long filetotal = 0;
        double fileavg = 0;
        long commitmax = 0;
        long commitmin = Integer.MAX_VALUE;
        long committotal = 0;
        double commitavg = 0;
        long authormax = 0;
        long authormin = Integer.MAX_VALUE;
        long authortotal = 0;
        double authoravg = 0;
        long timemax = 0;
        long timemin = Integer.MAX_VALUE;
        long timetotal = 0;
        double timeavg = 0;
        long churnmax = 0;
        long churnmin = Integer.MAX_VALUE;
        long churntotal = 0;
        double churnavg = 0;
        for(IssueSpace issue : issueSpaces){
            Set<String> files = issue.files;
            long filesize = files.size();
            if(filesize > filemax)
                filemax = filesize;
            if(filesize < filemin)
                filemin = filesize;
            filetotal += filesize;
            filestotal.addAll(files);
            List<Commit> commits = issue.commits;
            long commitsize = commits.size();
            if(commitsize > commitmax)
                commitmax = commitsize;
            if(commitsize < commitmin)
                commitmin = commitsize;
            committotal += commitsize;
            Set<String> authors = issue.authors;
            long authorsize = authors.size();
            if(authorsize > authormax)
                authormax = authorsize;
            if(authorsize < authormin)
                authormin = authorsize;
            authortotal += authorsize;
            authorstotal.addAll(authors);
            long timesize = issue.calcDate();
            if(timesize > timemax)
                timemax = timesize;
            if(timesize < timemin)
                timemin = timesize;
            timetotal += timesize;
            // An issue's churn is the sum, over all its commits, of each changed file's churn;
            // analyzeDistributions builds its churn histogram from the same total.
            long churnsize = 0;
            for(Commit one_commit : issue.commits){
                for(ChangedFile f : one_commit.changed_files){
                    churnsize += Integer.valueOf(f.churn);
                }
            }
            if(churnsize > churnmax)
                churnmax = churnsize;
            if(churnsize < churnmin)
                churnmin = churnsize;
            churntotal += churnsize;
        }
        // The 1.0 factor forces floating-point division; e.g. 7 files over 2 issues gives 3.5
        // rather than 3.
        fileavg = 1.0 * filetotal / total;
        commitavg = 1.0 * committotal / total;
        authoravg = 1.0 * authortotal / total;
        timeavg = 1.0 * timetotal / total;
        churnavg = 1.0 * churntotal / total;
        /* print results */
        System.out.println("file information ");
        System.out.println("file average " + fileavg);
        System.out.println("file max " + filemax);
        System.out.println("file min " + filemin);
        // file total sums per-issue counts, so a file touched by two issues counts twice here but
        // once in the distinct total below.
        System.out.println("file total " + filetotal);
        System.out.println("file distinctive total " + filestotal.size());
        System.out.println("commit information ");
        System.out.println("commit average " + commitavg);
        System.out.println("commit max " + commitmax);
        System.out.println("commit min " + commitmin);
        System.out.println("commit total " + committotal);
        System.out.println("author information ");
        System.out.println("author average " + authoravg);
        System.out.println("author max " + authormax);
        System.out.println("author min " + authormin);
        System.out.println("author total " + authortotal);
        System.out.println("author distinctive total " + authorstotal.size());
        System.out.println("time information ");
        System.out.println("time average " + timeavg);
        System.out.println("time max " + timemax);
        System.out.println("time min " + timemin);
        System.out.println("time total " + timetotal);
        System.out.println("churn information ");
        System.out.println("churn average " + churnavg);
        System.out.println("churn max " + churnmax);
        System.out.println("churn min " + churnmin);
        System.out.println("churn total " + churntotal);

    }
}
