/*
 * Groups the changes in a list of issue spaces by file path, keeping one FileSpace per distinct
 * path in the static filemap. Each changed-file entry of each commit adds that commit, its author,
 * the owning issue's key and the entry's churn to the FileSpace for its path. Because the map is
 * static and never cleared, repeated calls keep adding to the same FileSpace objects.
 */
package edu.rendanor.cs.issuespace.util.analyze;

import edu.rendanor.cs.issuespace.dataStructure.ChangedFile;
import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.FileSpace;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class analyzeFileLevel {

    public static Map<String, FileSpace> filemap = new HashMap<String, FileSpace>();

    public static void analyze(List<IssueSpace> issueSpaces){
        for(IssueSpace issue : issueSpaces){
            String issuekey = issue.issueKey;
            List<Commit> commits = issue.commits;
            for(Commit one_commit : commits){
                for(int index = 0; index < one_commit.changed_files.size(); index++){
                    ChangedFile f = one_commit.changed_files.get(index);
                    if(!filemap.containsKey(f.path))
                        filemap.put(f.path, new FileSpace(f.path));
                    FileSpace onefileSpace = filemap.get(f.path);
                    onefileSpace.commits.add(one_commit);
                    onefileSpace.authors.add(one_commit.author);
                    onefileSpace.issues.add(issuekey);
                    onefileSpace.churn += Long.valueOf(f.churn);
                    onefileSpace.name = f.path;
                    filemap.put(f.path, onefileSpace);
                }
            }
        }
    }
}
