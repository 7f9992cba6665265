/*
 * Splits a parsed commit history into issue-linked groups and unlinked single commits, optionally
 * limited to a date window. When an issue file is given, each commit key found in the parser's
 * issue key set gathers that commit into one IssueSpace per key in issueSpaces, while commits with
 * no keys each become their own keyless entry in nonBugIssueSpaces. Without an issue file, every
 * kept commit becomes its own keyless entry. Both execute overloads rebuild the two lists from
 * scratch and read the parsers' public fields only after process has returned.
 */
package edu.rendanor.cs.issuespace.association;

import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.issue.IssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.InputParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenIssueSpaceUsingIssueAndGit {
	/**
	 * Null until execute runs; each call replaces both lists, so results of a previous run are
	 * dropped.
	 */
	public List<IssueSpace> issueSpaces;
	public List<IssueSpace> nonBugIssueSpaces;// changeCommits that's not bug fix change

	/**
	 * Compares character by character over the length of the shorter string. Equal prefixes count
	 * as less-or-equal, e.g. "2015-01" vs "2015-01-31" or "2015-01-31 10:00" vs "2015-01-31" gives
	 * true.
	 */
	private boolean lessOrEqual(String s, String t) {
		// Plain char order matches time order only for zero-padded, fixed-width dates; e.g.
		// "2015-02-10" vs "2015-03-01" first differ at index 6, where '2' < '3', giving true. A
		// null argument throws NullPointerException here.
		for (int i = 0; i < s.length() && i < t.length(); i++) {
			char c1 = s.charAt(i);
			char c2 = t.charAt(i);
			if (c1 < c2)
				return true;
			else if (c1 > c2)
				return false;
		}
		// Reaching here means no character differed, so the strings are equal or one is a prefix
		// of the other.
		return true;
	}

	public void execute(String securitycsv, String revisionfile, String proj,
			InputParser gitparser, IssueParser issueparser, String start,
			String end) throws Exception {
		this.issueSpaces = new ArrayList<IssueSpace>();
		this.nonBugIssueSpaces = new ArrayList<IssueSpace>();
		if (securitycsv != null) {
			issueparser.process(securitycsv);
			Set<String> issueKeys = issueparser.issueKeys;
			Map<String, String> issuemap = issueparser.issuemap;
			System.err.println("issue key size " + issueKeys.size());
			gitparser.process(revisionfile, proj.toUpperCase());
			List<Commit> history = gitparser.history;
			System.err.println("commits size " + history.size());
			// get the issues and non issues commits
			for (Commit one_commit : history) {
				// Both directions go through lessOrEqual, so a date with a time part on the end
				// day is still kept.
				if (!lessOrEqual(one_commit.date, end)
						|| !lessOrEqual(start, one_commit.date))
					continue;
				// A commit whose keys are all missing from issueKeys lands in neither list, since
				// only this branch handles keyed commits.
				if (one_commit.keys.size() > 0) {
					// A commit carrying two known keys is recorded in the entries of both keys.
					for (String key : one_commit.keys) {
						if (issueKeys.contains(key)) {
							// The fresh object is kept only for a key not seen yet; otherwise the
							// stored entry, found via IssueSpace.equals against new
							// IssueSpace(key), is taken out and re-appended, so recently updated
							// issues move to the end.
							IssueSpace one_issueSpace = new IssueSpace();
							if (this.issueSpaces.contains(new IssueSpace(key))) {
								int index = this.issueSpaces
										.indexOf(new IssueSpace(key));
								one_issueSpace = this.issueSpaces.remove(index);
							}
							one_issueSpace.issueKey = key;
							one_issueSpace.commits.add(one_commit);
							one_issueSpace.authors.add(one_commit.author);
							one_issueSpace.timeRange.add(one_commit.date);
							// Map.get yields null when issuemap has no entry for the key, and the
							// value is rewritten on every merge.
							one_issueSpace.message = issuemap.get(key);
							// A linear contains check keeps files unique while preserving the
							// order in which paths were first seen.
							for (String s : one_commit.getfiles())
								if (!one_issueSpace.files.contains(s))
									one_issueSpace.files.add(s);
							this.issueSpaces.add(one_issueSpace);
						}
					}
				} else {
					// Keyless commits are never merged, so nonBugIssueSpaces holds one entry per
					// such commit inside the window.
					IssueSpace one_issueSpace = new IssueSpace();
					one_issueSpace.issueKey = null;
					one_issueSpace.commits.add(one_commit);
					one_issueSpace.authors.add(one_commit.author);
					one_issueSpace.timeRange.add(one_commit.date);
					for (String s : one_commit.getfiles())
						if (!one_issueSpace.files.contains(s))
							one_issueSpace.files.add(s);
					this.nonBugIssueSpaces.add(one_issueSpace);
				}
			}
			System.out.println("bugIssueSpaces.size() "
					+ this.issueSpaces.size());
			System.out.println("nonBugChangeCommit.size() "
					+ this.nonBugIssueSpaces.size());
		} else {
			gitparser.process(revisionfile, proj.toUpperCase());
			List<Commit> history = gitparser.history;
			System.err.println("commits size " + history.size());
			for (Commit one_commit : history) {
				if (!lessOrEqual(one_commit.date, end)
						|| !lessOrEqual(start, one_commit.date))
					continue;
				IssueSpace one_issueSpace = new IssueSpace();
				one_issueSpace.issueKey = null;
				one_issueSpace.commits.add(one_commit);
				one_issueSpace.authors.add(one_commit.author);
				one_issueSpace.timeRange.add(one_commit.date);
				for (String s : one_commit.getfiles())
					if (!one_issueSpace.files.contains(s))
						one_issueSpace.files.add(s);
				this.nonBugIssueSpaces.add(one_issueSpace);
			}
			System.out.println("ChangeCommits.size() "
					+ this.nonBugIssueSpaces.size());
		}
	}

	/**
	 * Same grouping as the overload above but over the whole history, with no date check.
	 */
	public void execute(String securitycsv, String revisionfile, String proj,
			InputParser gitparser, IssueParser issueparser) throws Exception {
		this.issueSpaces = new ArrayList<IssueSpace>();
		this.nonBugIssueSpaces = new ArrayList<IssueSpace>();
		if (securitycsv != null) {
			issueparser.process(securitycsv);
			Set<String> issueKeys = issueparser.issueKeys;
			Map<String, String> issuemap = issueparser.issuemap;
			System.err.println("issue key size " + issueKeys.size());
			gitparser.process(revisionfile, proj.toUpperCase());
			List<Commit> history = gitparser.history;
			System.err.println("commits size " + history.size());
			// get the issues and non issues commits
			for (Commit one_commit : history) {
				if (one_commit.keys.size() > 0) {
					for (String key : one_commit.keys) {
						if (issueKeys.contains(key)) {
							IssueSpace one_issueSpace = new IssueSpace();
							if (this.issueSpaces.contains(new IssueSpace(key))) {
								int index = this.issueSpaces
										.indexOf(new IssueSpace(key));
								one_issueSpace = this.issueSpaces.remove(index);
							}
							one_issueSpace.issueKey = key;
							one_issueSpace.commits.add(one_commit);
							one_issueSpace.authors.add(one_commit.author);
							one_issueSpace.timeRange.add(one_commit.date);
							one_issueSpace.message = issuemap.get(key);
							for (String s : one_commit.getfiles())
								if (!one_issueSpace.files.contains(s))
									one_issueSpace.files.add(s);
							this.issueSpaces.add(one_issueSpace);
						}
					}
				} else {
					IssueSpace one_issueSpace = new IssueSpace();
					one_issueSpace.issueKey = null;
					one_issueSpace.commits.add(one_commit);
					one_issueSpace.authors.add(one_commit.author);
					one_issueSpace.timeRange.add(one_commit.date);
					for (String s : one_commit.getfiles())
						if (!one_issueSpace.files.contains(s))
							one_issueSpace.files.add(s);
					this.nonBugIssueSpaces.add(one_issueSpace);
				}
			}
			System.out.println("bugIssueSpaces.size() "
					+ this.issueSpaces.size());
			System.out.println("nonBugChangeCommits.size() "
					+ this.nonBugIssueSpaces.size());
		} else {
			gitparser.process(revisionfile, proj.toUpperCase());
			List<Commit> history = gitparser.history;
			System.err.println("commits size " + history.size());
			for (Commit one_commit : history) {
				IssueSpace one_issueSpace = new IssueSpace();
				one_issueSpace.issueKey = null;
				one_issueSpace.commits.add(one_commit);
				one_issueSpace.authors.add(one_commit.author);
				one_issueSpace.timeRange.add(one_commit.date);
				for (String s : one_commit.getfiles())
					if (!one_issueSpace.files.contains(s))
						one_issueSpace.files.add(s);
				this.nonBugIssueSpaces.add(one_issueSpace);
			}
			System.out.println("ChangeCommits.size() "
					+ this.nonBugIssueSpaces.size());
		}
	}
}
