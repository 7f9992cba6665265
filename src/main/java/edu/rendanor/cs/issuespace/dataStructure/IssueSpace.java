package edu.rendanor.cs.issuespace.dataStructure;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The commits, files and authors of one issue. Two issue spaces are equal when their keys are.
 */
public class IssueSpace {
	public String issueKey;
	public List<Commit> commits = new ArrayList<Commit>();
	public Set<String> files = new LinkedHashSet<String>();
	public Set<String> authors = new LinkedHashSet<String>();
	public List<String> timeRange = new ArrayList<String>();
	public String message;

	public IssueSpace() {
	}

	public IssueSpace(String issueKey) {
		this.issueKey = issueKey;
	}

	/**
	 * @return the days between the first and the last commit dates (yyyy-mm-dd) of this issue
	 */
	public int calcDate() {
		// An empty range gives 0, and so does a range with a single date.
		if (timeRange.isEmpty())
			return 0;
		String first = timeRange.get(0);
		// Min and max come from string comparison, which matches date order only for the
		// yyyy-mm-dd layout.
		String last = timeRange.get(0);
		for (String d : timeRange) {
			if (d.compareTo(first) < 0)
				first = d;
			if (d.compareTo(last) > 0)
				last = d;
		}
		// LocalDate.parse throws on any other layout. For example, 2015-01-30 to 2015-02-02 gives
		// 3.
		return (int) ChronoUnit.DAYS.between(LocalDate.parse(first), LocalDate.parse(last));
	}

	@Override
	public int hashCode() {
		return issueKey == null ? 0 : issueKey.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		IssueSpace other = (IssueSpace) obj;
		return issueKey == null ? other.issueKey == null : issueKey.equals(other.issueKey);
	}

	@Override
	public String toString() {
		return issueKey + " commits=" + commits.size() + " files=" + files.size() + " authors=" + authors.size();
	}
}
