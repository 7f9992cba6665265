package edu.rendanor.cs.issuespace.util.output;

import edu.rendanor.cs.issuespace.dataStructure.ChangedFile;
import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IssueSpaceUtil {
	/**
	 * get the files changed by both issues
	 * @param issue1
	 * @param issue2
	 * @return common files changed by issue1 and issue2
	 */
	public static Set<String> getCommonFiles(IssueSpace issue1, IssueSpace issue2) {
		// Copies files1 before retainAll, so neither issue's own file set is changed by the
		// intersection.
		Set<String> files1 = issue1.files;
		Set<String> files2 = issue2.files;
		Set<String> common = new HashSet<String>();
		common.addAll(files1);
		common.retainAll(files2);
	    return common;
	}
	
	/**
	 * get the developers who worked on both issues
	 * @param issue1
	 * @param issue2
	 * @return common authors of issue1 and issue2
	 */
	public static Set<String> getCommonDeveloper(IssueSpace issue1, IssueSpace issue2) {
		// Copies authors1 before retainAll, so neither issue's own author set is changed.
		Set<String> authors1 = issue1.authors;
		Set<String> authors2 = issue2.authors;
		Set<String> common = new HashSet<String>();
		common.addAll(authors1);
		common.retainAll(authors2);
	    return common;
	}
	
	/**
	 * get all the unique files of a given list of issues
	 * @param issues
	 * @return all unique files of the given list of issues
	 */
	public static Set<String> getAllFiles(List<IssueSpace> issues) {
		Set<String> files = new HashSet<String>();
		for (IssueSpace issue: issues) {
			files.addAll(issue.files);
		}
		return files;
	}
	
	/**
	 * 
	 * @param issues
	 * @return all unique developers of the given list of issue 
	 */
	public static Set<String> getAllDevelopers(List<IssueSpace> issues) {
		Set<String> developers = new HashSet<String>();
		for (IssueSpace issue: issues) {
			developers.addAll(issue.authors);
		}
		return developers;
	}
	
	/**
	 * 
	 * @param issues
	 * @return all commits count of the given list of issue 
	 */
	public static int getAllCommits(List<IssueSpace> issues) {
		int res = 0;
		for (IssueSpace issue: issues) {
			res += issue.commits.size();
		}
		System.out.println("commits average: " + res*1.0/issues.size());
		return res;
	}
	
	/**
	 * days
	 * @param issues
	 * @return average time of the given list of issue 
	 */
	public static double getAverageTime(List<IssueSpace> issues) {
		double averagetime = 0.0;
		for (IssueSpace issue: issues) {
			averagetime +=issue.calcDate();
		}
		return averagetime*1.0/issues.size();
	}
	
	/**
	 * 
	 * @param issues
	 * @return LOC of the given list of issue 
	 */
	public static long getAllChurn(List<IssueSpace> issues) {
		long churntotal = 0;
		for (IssueSpace issue: issues) {
			long churnsize = 0;
			for (Commit one_commit: issue.commits) {
				for (ChangedFile f: one_commit.changed_files) {
					churnsize +=  Integer.valueOf(f.churn);
				}
			}
			churntotal += churnsize;
		}
		// Average per issue, e.g. totals of 30 and 10 over 2 issues print 20.0; an empty list
		// prints NaN.
		System.out.println("churn average: " + churntotal*1.0/issues.size());
		return churntotal;
	}
	
	/**
	 * 
	 * @param issue
	 * @return LOC of the given issue 
	 */
	public static long getChurn(IssueSpace issue) {
		long churntotal = 0;
			long churnsize = 0;
			for (Commit one_commit: issue.commits) {
				for (ChangedFile f: one_commit.changed_files) {
					churnsize +=  Integer.valueOf(f.churn);
				}
			}
			churntotal += churnsize;
		return churntotal;
	}
}
