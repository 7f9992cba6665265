/*
 * Groups commits by each issue key they carry, putting keys known to the issue parser into
 * issueSpaces and all other keys into nonBugIssueSpaces, one IssueSpace per key. The first execute
 * overload keeps only commits whose day falls strictly between start and end, compared as
 * java.util.Date after parsing with the pattern yyyy-MM-dd; the second takes the whole history.
 * Without an issue file every key goes to nonBugIssueSpaces. Both overloads recreate the lists at
 * the start, and commits with no keys add nothing anywhere.
 */
package edu.rendanor.cs.issuespace.association;

import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.issue.IssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.InputParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenIssueSpaceUsingIssueAndGit3 {
	/**
	 * Null until the first execute call, which also discards any earlier results.
	 */
	public List<IssueSpace> issueSpaces;
	public List<IssueSpace> nonBugIssueSpaces;// changeCommits that's not bug fix change

	
	public void execute(String securitycsv, String revisionfile, String proj,
			InputParser gitparser, IssueParser issueparser, String start,
			String end) throws Exception {
		this.issueSpaces = new ArrayList<IssueSpace>();
		this.nonBugIssueSpaces = new ArrayList<IssueSpace>();
		// One format parses the bounds and every commit date, so all of them must begin with a
		// yyyy-MM-dd date; a ParseException from any of them propagates out of execute, leaving
		// the lists partly filled.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// DateFormat.parse(String) may stop before the end of the text, so a bound or commit date
		// with a trailing time such as "2015-01-15 10:00" still yields midnight of that day.
		Date startDate = df.parse(start);
		Date endDate = df.parse(end);
		if (securitycsv != null) {
			issueparser.process(securitycsv);
			Set<String> issueKeys = issueparser.issueKeys;
			Map<String, String> issuemap = issueparser.issuemap;
			System.err.println("issue key size " + issueKeys.size());
			// proj must be non-null since it is upper-cased before the history is parsed.
			gitparser.process(revisionfile,proj.toUpperCase());
			List<Commit> history = gitparser.history;
			System.err.println("commits size " + history.size());
			//get the issues and non issues commits
			for (Commit one_commit : history)
			{
				// Both ends are exclusive: with start 2015-01-01 and end 2015-01-31, commits dated
				// on either of those days are skipped, since a date equal to a bound is neither
				// before nor after it, and only 01-02 through 01-30 pass.
				if(!df.parse(one_commit.date).before(endDate) || !df.parse(one_commit.date).after(startDate)){
					continue;
				}
				for (String key : one_commit.keys) {
					if (issueKeys.contains(key)) {
						IssueSpace one_issueSpace = new IssueSpace();
						// The entry for a key is found through IssueSpace.equals against new
						// IssueSpace(key), removed, extended and re-added at the end of the list.
						if (this.issueSpaces.contains(new IssueSpace(key))) {
							int index = this.issueSpaces.indexOf(new IssueSpace(key));
							one_issueSpace = this.issueSpaces.remove(index);
						}
						one_issueSpace.issueKey = key;
						one_issueSpace.commits.add(one_commit);
						one_issueSpace.authors.add(one_commit.author);
						one_issueSpace.timeRange.add(one_commit.date);
						// Map.get gives null if issuemap has no entry for this key, and the value
						// is refreshed on each merge.
						one_issueSpace.message = issuemap.get(key);
						// A linear contains check keeps each path once, in first-seen order.
						for(String s : one_commit.getfiles())
							if(!one_issueSpace.files.contains(s))
								one_issueSpace.files.add(s);
						this.issueSpaces.add(one_issueSpace);
					} else {
						// Unmatched keys are merged per key too, but their message is never set
						// here.
						IssueSpace one_issueSpace = new IssueSpace();
						if (this.nonBugIssueSpaces.contains(new IssueSpace(key))) {
							int index = this.nonBugIssueSpaces
									.indexOf(new IssueSpace(key));
							one_issueSpace = this.nonBugIssueSpaces.remove(index);
						}
						one_issueSpace.issueKey = key;
						one_issueSpace.commits.add(one_commit);
						one_issueSpace.authors.add(one_commit.author);
						one_issueSpace.timeRange.add(one_commit.date);
						for(String s : one_commit.getfiles())
							if(!one_issueSpace.files.contains(s))
								one_issueSpace.files.add(s);
						this.nonBugIssueSpaces.add(one_issueSpace);
					}
				}
			}
			System.out.println("bugIssueSpaces.size() "
					+ this.issueSpaces.size());
			System.out.println("nonBugIssueSpaces.size() "
					+ this.nonBugIssueSpaces.size());
		}
		else
		{
			// Without an issue file, issueparser is unused, issueSpaces stays empty and every key
			// of an in-range commit is grouped into nonBugIssueSpaces.
			gitparser.process(revisionfile,proj.toUpperCase());
			List<Commit> history = gitparser.history;
			System.err.println("commits size " + history.size());
			for(Commit one_commit : history)
			{
				if(!df.parse(one_commit.date).before(endDate) || !df.parse(one_commit.date).after(startDate)){
					continue;
				}
				for (String key : one_commit.keys) {
					IssueSpace one_issueSpace = new IssueSpace();
					if (this.nonBugIssueSpaces.contains(new IssueSpace(key))) {
						int index = this.nonBugIssueSpaces
								.indexOf(new IssueSpace(key));
						one_issueSpace = this.nonBugIssueSpaces.remove(index);
					}
					one_issueSpace.issueKey = key;
					one_issueSpace.commits.add(one_commit);
					one_issueSpace.authors.add(one_commit.author);
					one_issueSpace.timeRange.add(one_commit.date);
					for(String s : one_commit.getfiles())
						if(!one_issueSpace.files.contains(s))
							one_issueSpace.files.add(s);
					this.nonBugIssueSpaces.add(one_issueSpace);
				}
				System.out.println("ChangeIssueSpaces.size() "
						+ this.nonBugIssueSpaces.size());
			}
		}
	}
	
	/**
	 * Same grouping as the dated overload but over the full history, so no date parsing takes
	 * place and unparseable dates cause no error.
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
			gitparser.process(revisionfile,proj.toUpperCase());
			List<Commit> history = gitparser.history;
			System.err.println("commits size " + history.size());
			//get the issues and non issues commits
			for (Commit one_commit : history)
			{
				// A commit with several keys is added to the entry of each one, possibly in both
				// lists.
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
						if (this.nonBugIssueSpaces.contains(new IssueSpace(key))) {
							int index = this.nonBugIssueSpaces
									.indexOf(new IssueSpace(key));
							one_issueSpace = this.nonBugIssueSpaces.remove(index);
						}
						one_issueSpace.issueKey = key;
						one_issueSpace.commits.add(one_commit);
						one_issueSpace.authors.add(one_commit.author);
						one_issueSpace.timeRange.add(one_commit.date);
						for(String s : one_commit.getfiles())
							if(!one_issueSpace.files.contains(s))
								one_issueSpace.files.add(s);
						this.nonBugIssueSpaces.add(one_issueSpace);
					}
				}
			}
			System.out.println("bugIssueSpaces.size() "
					+ this.issueSpaces.size());
			System.out.println("nonBugIssueSpaces.size() "
					+ this.nonBugIssueSpaces.size());
		}
		else
		{
			gitparser.process(revisionfile,proj.toUpperCase());
			List<Commit> history = gitparser.history;
			System.err.println("commits size " + history.size());
			for(Commit one_commit : history)
			{
				for (String key : one_commit.keys) {
					IssueSpace one_issueSpace = new IssueSpace();
					if (this.nonBugIssueSpaces.contains(new IssueSpace(key))) {
						int index = this.nonBugIssueSpaces
								.indexOf(new IssueSpace(key));
						one_issueSpace = this.nonBugIssueSpaces.remove(index);
					}
					one_issueSpace.issueKey = key;
					one_issueSpace.commits.add(one_commit);
					one_issueSpace.authors.add(one_commit.author);
					one_issueSpace.timeRange.add(one_commit.date);
					for(String s : one_commit.getfiles())
						if(!one_issueSpace.files.contains(s))
							one_issueSpace.files.add(s);
					this.nonBugIssueSpaces.add(one_issueSpace);
				}
			}
			System.out.println("ChangeIssueSpaces.size() "
					+ this.nonBugIssueSpaces.size());
		}
	}
}
