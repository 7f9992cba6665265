/*
 * Groups commits by every issue key they carry, sending keys found in the issue parser's key set
 * to issueSpaces and all other keys to nonBugIssueSpaces, one IssueSpace per key in each list. The
 * two execute overloads run the same steps and differ only in taking a GitParser or an
 * SVNDiffParser, each read through its public history field after process. Commits without keys
 * add nothing to either list. The lists are created once in the constructor and never cleared, so
 * repeated execute calls keep merging into the same entries.
 */
package edu.rendanor.cs.issuespace.association;

import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.issue.IssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.GitParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.SVNDiffParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenIssueSpaceUsingIssueAndGit2 {
	public List<IssueSpace> issueSpaces;
	public List<IssueSpace> nonBugIssueSpaces;// changeCommits that's not bug fix change
	public GenIssueSpaceUsingIssueAndGit2()
	{
		this.issueSpaces = new ArrayList<IssueSpace>();
		this.nonBugIssueSpaces = new ArrayList<IssueSpace>();
	}

	public void execute(String securitycsv, String revisionfile, String proj,
			GitParser gitparser, IssueParser issueparser) throws Exception {
		// There is no null branch here: the issue file is always processed before the history.
		issueparser.process(securitycsv);
		Set<String> issueKeys = issueparser.issueKeys;
		Map<String, String> issuemap = issueparser.issuemap;
		System.err.println("issue key size " + issueKeys.size());
		// proj must be non-null because it is upper-cased before parsing.
		gitparser.process(revisionfile,proj.toUpperCase());
		List<Commit> history = gitparser.history;
		System.err.println("commits size " + history.size());
		// get the issue and non issue commits
		for (Commit one_commit : history)
			for (String key : one_commit.keys) {
				if (issueKeys.contains(key)) {
					IssueSpace one_issueSpace = new IssueSpace();
					// Lookup goes through IssueSpace.equals against new IssueSpace(key); a found
					// entry is removed, extended and re-added at the end of the list.
					if (this.issueSpaces.contains(new IssueSpace(key))) {
						int index = this.issueSpaces.indexOf(new IssueSpace(key));
						one_issueSpace = this.issueSpaces.remove(index);
					}
					one_issueSpace.issueKey = key;
					one_issueSpace.commits.add(one_commit);
					one_issueSpace.authors.add(one_commit.author);
					one_issueSpace.timeRange.add(one_commit.date);
					// Map.get returns null if issuemap lacks the key.
					one_issueSpace.message = issuemap.get(key);
					// Files stay unique, in first-seen order, through a linear contains check.
					for(String s : one_commit.getfiles())
						if(!one_issueSpace.files.contains(s))
							one_issueSpace.files.add(s);
					this.issueSpaces.add(one_issueSpace);
				} else {
					IssueSpace one_issueSpace = new IssueSpace();
					// Keys outside issueKeys are merged by key as well, so one unmatched key
					// collects every commit that mentions it.
					if (this.nonBugIssueSpaces.contains(new IssueSpace(key))) {
						int index = this.nonBugIssueSpaces
								.indexOf(new IssueSpace(key));
						one_issueSpace = this.nonBugIssueSpaces.remove(index);
					}
					one_issueSpace.issueKey = key;
					one_issueSpace.commits.add(one_commit);
					one_issueSpace.authors.add(one_commit.author);
					one_issueSpace.timeRange.add(one_commit.date);
					// message is still looked up for unmatched keys and is null wherever issuemap
					// has no such entry.
					one_issueSpace.message = issuemap.get(key);
					for(String s : one_commit.getfiles())
						if(!one_issueSpace.files.contains(s))
							one_issueSpace.files.add(s);
					this.nonBugIssueSpaces.add(one_issueSpace);
				}
			}
		System.out.println("bugIssueSpaces.size() "
				+ this.issueSpaces.size());
		System.out.println("nonBugIssueSpaces.size() "
				+ this.nonBugIssueSpaces.size());
	}
	
	/**
	 * Same steps as the GitParser overload, reading the SVNDiffParser's history instead.
	 */
	public void execute(String securitycsv, String revisionfile, String proj,
			SVNDiffParser gitparser, IssueParser issueparser) throws Exception {
		issueparser.process(securitycsv);
		Set<String> issueKeys = issueparser.issueKeys;
		Map<String, String> issuemap = issueparser.issuemap;
		System.err.println("issue key size " + issueKeys.size());
		gitparser.process(revisionfile,proj.toUpperCase());
		List<Commit> history = gitparser.history;
		System.err.println("commits size " + history.size());
		// get the issue and non issue commits
		for (Commit one_commit : history)
			for (String key : one_commit.keys) {
				if (issueKeys.contains(key)) {
					IssueSpace one_issueSpace = new IssueSpace();
					if (this.issueSpaces.contains(new IssueSpace(key))) {
						int index = this.issueSpaces.indexOf(new IssueSpace(key));
						one_issueSpace = this.issueSpaces.remove(index);
					}
					one_issueSpace.issueKey = key;
					one_issueSpace.commits.add(one_commit);
					one_issueSpace.authors.add(one_commit.author);
					one_issueSpace.timeRange.add(one_commit.date);
					one_issueSpace.message = issuemap.get(key);
					for(String s : one_commit.getfiles())
						if(!one_issueSpace.files.contains(s))
							one_issueSpace.files.add(s);
					this.issueSpaces.add(one_issueSpace);
				} else {
					IssueSpace one_issueSpace = new IssueSpace();
					// A commit with both a known and an unknown key ends up in one entry of each
					// list.
					if (this.nonBugIssueSpaces.contains(new IssueSpace(key))) {
						int index = this.nonBugIssueSpaces
								.indexOf(new IssueSpace(key));
						one_issueSpace = this.nonBugIssueSpaces.remove(index);
					}
					one_issueSpace.issueKey = key;
					one_issueSpace.commits.add(one_commit);
					one_issueSpace.authors.add(one_commit.author);
					one_issueSpace.timeRange.add(one_commit.date);
					one_issueSpace.message = issuemap.get(key);
					for(String s : one_commit.getfiles())
						if(!one_issueSpace.files.contains(s))
							one_issueSpace.files.add(s);
					this.nonBugIssueSpaces.add(one_issueSpace);
				}
			}
		System.out.println("bugIssueSpaces.size() "
				+ this.issueSpaces.size());
		System.out.println("nonBugIssueSpaces.size() "
				+ this.nonBugIssueSpaces.size());
	}
}
