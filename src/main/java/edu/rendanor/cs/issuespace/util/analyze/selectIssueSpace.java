/*
 * Filters lists of issue spaces into new lists, keeping input order and leaving the issues
 * unchanged. Most methods apply an inclusive threshold n to one measure of each issue: commits
 * whose message mentions revert, file count, file count over dotted paths only, author count,
 * calcDate() value or commit count. findIssueShareFiles instead picks issues whose files overlap a
 * target issue. selectIssueByIds picks issues by key.
 */
package edu.rendanor.cs.issuespace.util.analyze;

import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.util.output.IssueSpaceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class selectIssueSpace {

    /************************************************************************************************************
     * select a set of issue spaces
     ************************************************************************************************************/
    public List<IssueSpace> selectRevert(List<IssueSpace> issueSpaces, int n){
        List<IssueSpace> res = new ArrayList<IssueSpace>();
        for(int i = 0; i < issueSpaces.size(); i++){
            IssueSpace issue = issueSpaces.get(i);
            int revertcount = 0;
            for(Commit one_commit : issue.commits){
                // The message is lowercased, so Revert and REVERT count too, and contains also
                // matches longer words such as reverted; n of 0 or less keeps every issue.
                if(one_commit.msg.toLowerCase().contains("revert"))
                    revertcount++;
            }
            if(revertcount >= n)
                res.add(issue);
        }
        return res;
    }

    public List<IssueSpace> selectIssueMoreThanFiles(List<IssueSpace> issueSpaces, int n){
        List<IssueSpace> res = new ArrayList<IssueSpace>();
        for(int i = 0; i < issueSpaces.size(); i++){
            IssueSpace issue = issueSpaces.get(i);
            // The test is at least n, not strictly more: with n = 3 an issue with exactly 3 files
            // is kept.
            if(issue.files.size() >= n){
                res.add(issue);
            }
        }
        return res;
    }

    public List<IssueSpace> selectIssueMoreThanFiles2(List<IssueSpace> issueSpaces, int n){
        List<IssueSpace> res = new ArrayList<IssueSpace>();
        for(int i = 0; i < issueSpaces.size(); i++){
            IssueSpace issue = issueSpaces.get(i);
            Set<String> files = issue.files;
            Set<String> filteredfiles = new HashSet<String>();
            for(String s : files){
                // Only paths containing a dot anywhere, including in a directory name, are
                // counted; paths with no dot are left out of the threshold.
                if(s.contains("."))
                    filteredfiles.add(s);
            }
            if(filteredfiles.size() >= n){
                res.add(issue);
            }
        }
        return res;
    }

    public List<IssueSpace> selectIssueMoreThanDeveloper(List<IssueSpace> issueSpaces, int n){
        List<IssueSpace> res = new ArrayList<IssueSpace>();
        for(int i = 0; i < issueSpaces.size(); i++){
            IssueSpace issue = issueSpaces.get(i);
            if(issue.authors.size() >= n){
                res.add(issue);
            }
        }
        return res;
    }

    public List<IssueSpace> selectIssueMoreThanDays(List<IssueSpace> issueSpaces, int n){
        List<IssueSpace> res = new ArrayList<IssueSpace>();
        for(int i = 0; i < issueSpaces.size(); i++){
            IssueSpace issue = issueSpaces.get(i);
            if(issue.calcDate() >= n){
                res.add(issue);
            }
        }
        return res;
    }

    public List<IssueSpace> selectIssueMoreThanCommits(List<IssueSpace> issueSpaces, int n){
        List<IssueSpace> res = new ArrayList<IssueSpace>();
        for(int i = 0; i < issueSpaces.size(); i++){
            IssueSpace issue = issueSpaces.get(i);
            if(issue.commits.size() >= n){
                res.add(issue);
            }
        }
        return res;
    }

    /**
     * select issue spaces that should share files with the given target
     * @param issueSpaces all issue spaces
     * @param target given target
     * @param percentage percentage of files should be shared, with 0 <= percentage <= 1
     * @return selected issue spaces
     */
    public List<IssueSpace> findIssueShareFiles(List<IssueSpace> issueSpaces, IssueSpace target, double percentage){
        List<IssueSpace> res = new ArrayList<IssueSpace>();
        for(int i = 0; i < issueSpaces.size(); i++){
            IssueSpace issue = issueSpaces.get(i);
            // Any issue carrying the target's key is skipped, so the target is not matched against
            // itself even when the list contains it.
            if(target.issueKey.equals(issue.issueKey))
                continue;
            int common = IssueSpaceUtil.getCommonFiles(target, issue).size();
            // Both overlap ratios must exceed percentage by at least 0.000001, so equality is
            // rejected. E.g. with a 5-file target, a 4-file issue, 4 files in common and 0.8, 4/5
            // - 0.8 = 0 fails and the issue is dropped.
            if(1.0 * common / target.files.size() - percentage >= 0.000001 && 1.0 * common / issue.files.size() - percentage >= 0.000001){
                res.add(issue);
            }
        }
        return res;
    }

    public List<IssueSpace> selectIssueByIds(List<IssueSpace> issueSpaces, Set<String> ids){
        List<IssueSpace> res = new ArrayList<IssueSpace>();
        for(int i = 0; i < issueSpaces.size(); i++){
            IssueSpace issue = issueSpaces.get(i);
            String key = issue.issueKey;
            // Keys must match an id exactly; duplicate ids have no effect, and ids with no
            // matching issue are ignored.
            if(ids.contains(key)){
                res.add(issue);
            }
        }
        return res;
    }

}
