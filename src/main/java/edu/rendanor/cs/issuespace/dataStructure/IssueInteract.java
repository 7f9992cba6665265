package edu.rendanor.cs.issuespace.dataStructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairwise interaction of a list of issues: for issues i and j, the number of files and of authors
 * they share.
 */
public class IssueInteract {
	public List<IssueSpace> issues = new ArrayList<IssueSpace>();
	public List<String> keys = new ArrayList<String>();
	public int size;
	/**
	 * Both matrices are indexed by position in issues and stay null until assigned.
	 */
	public int[][] SharedFileCountValues;
	public int[][] SharedAuthorCountValues;
}
