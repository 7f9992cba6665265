/*
 * Builds five frequency histograms over a list of issue spaces. For each issue it takes the number
 * of files, authors and commits, the calcDate() value, and the summed churn of every changed file
 * in every commit, then increments the count stored under that value. TreeMap keeps the keys in
 * ascending order. The maps are instance fields that are never reset, so calling calcDistribution
 * twice on one object adds the second list's counts to the first.
 */
package edu.rendanor.cs.issuespace.util.analyze;

import edu.rendanor.cs.issuespace.dataStructure.ChangedFile;
import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class analyzeDistributions {

    public TreeMap<Integer, Integer> filemap = new TreeMap<Integer, Integer>();
    public TreeMap<Integer, Integer> authormap = new TreeMap<Integer, Integer>();
    public TreeMap<Integer, Integer> commitmap = new TreeMap<Integer, Integer>();
    public TreeMap<Integer, Integer> timemap = new TreeMap<Integer, Integer>();
    public TreeMap<Integer, Integer> churnmap = new TreeMap<Integer, Integer>();

    public void calcDistribution(List<IssueSpace> issueSpaces) throws Exception {
        for(IssueSpace issue : issueSpaces){
            Set<String> files = issue.files;
            // A missing key starts at 0 before the increment; e.g. issues with 3, 3 and 5 files
            // leave filemap as {3=2, 5=1}.
            if(!filemap.containsKey(files.size()))
                filemap.put(files.size(), 0);
            filemap.put(files.size(), filemap.get(files.size()) + 1);

            Set<String> authors = issue.authors;
            if(!authormap.containsKey(authors.size()))
                authormap.put(authors.size(), 0);
            authormap.put(authors.size(), authormap.get(authors.size()) + 1);

            List<Commit> commits = issue.commits;
            if(!commitmap.containsKey(commits.size()))
                commitmap.put(commits.size(), 0);
            commitmap.put(commits.size(), commitmap.get(commits.size()) + 1);

            int times = issue.calcDate();
            if(!timemap.containsKey(times))
                timemap.put(times, 0);
            timemap.put(times, timemap.get(times) + 1);

            int churn = 0;
            for(Commit one_commit : issue.commits){
                for(ChangedFile f : one_commit.changed_files){
                    churn += Integer.valueOf(f.churn);
                }
            }
            if(!churnmap.containsKey(churn))
                churnmap.put(churn, 0);
            churnmap.put(churn, churnmap.get(churn) + 1);
        }
    }
}
