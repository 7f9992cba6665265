package edu.rendanor.cs.issuespace.dataStructure;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The issues, commits and authors that touched one file, and its total churn. Two file spaces are
 * equal when their names are.
 */
public class FileSpace {
	public String name;
	public Set<String> issues = new LinkedHashSet<String>();
	public List<Commit> commits = new ArrayList<Commit>();
	public Set<String> authors = new LinkedHashSet<String>();
	/**
	 * One date per commit, duplicates kept.
	 */
	public List<String> timeRange = new ArrayList<String>();
	public long churn = 0;

	public FileSpace(String name) {
		this.name = name;
	}

	/**
	 * Uses only name, matching equals, so new FileSpace(name) finds an existing space in a set or
	 * list.
	 */
	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		FileSpace other = (FileSpace) obj;
		return name == null ? other.name == null : name.equals(other.name);
	}

	@Override
	public String toString() {
		return name + " issues=" + issues.size() + " commits=" + commits.size() + " churn=" + churn;
	}
}
