/*
 * Builds an IssueInteract holding two n-by-n matrices, where row and column i both refer to
 * issues.get(i) and to the i-th entry added to keys. Cell [i][j] holds the size of the set
 * IssueSpaceUtil.getCommonFiles returns for issues i and j. The author matrix does the same with
 * getCommonDeveloper.
 */
package edu.rendanor.cs.issuespace.util.analyze;

import edu.rendanor.cs.issuespace.dataStructure.IssueInteract;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.util.output.IssueSpaceUtil;

import java.util.List;
import java.util.Set;

public class generateIssueMatrix {

    public IssueInteract createIssueMatrix(List<IssueSpace> issues){
        IssueInteract issuematrix = new IssueInteract();
        issuematrix.issues = issues;
        issuematrix.size = issues.size();
        for(int i = 0; i < issues.size(); i++){
            issuematrix.keys.add(issues.get(i).issueKey);
        }
        int[][] values = new int[issues.size()][issues.size()];
        int[][] authors = new int[issues.size()][issues.size()];
        for(int i = 0; i < issues.size(); i++){
            IssueSpace issue1 = issues.get(i);
            // j covers every issue, including i itself, so both orders of each pair and the
            // diagonal are computed; n issues cost n² calls to each helper.
            for(int j = 0; j < issues.size(); j++){
                IssueSpace issue2 = issues.get(j);
                Set<String> commonfiles = IssueSpaceUtil.getCommonFiles(issue1,issue2);
                values[i][j] = commonfiles.size();
                Set<String> commondevelopers = IssueSpaceUtil.getCommonDeveloper(issue1, issue2);
                authors[i][j] = commondevelopers.size();
            }
        }
        issuematrix.SharedFileCountValues = values;
        issuematrix.SharedAuthorCountValues = authors;

        return issuematrix;
    }
}
