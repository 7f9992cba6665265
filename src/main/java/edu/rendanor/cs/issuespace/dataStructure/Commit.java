package edu.rendanor.cs.issuespace.dataStructure;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One commit of a revision log: revision, author, date (yyyy-mm-dd), message, the issue keys found
 * in the message and the changed files.
 */
public class Commit {
	public String revision;
	public String author;
	public String date;
	public String msg = "";
	/**
	 * LinkedHashSet keeps keys in order of first appearance and drops repeated keys.
	 */
	public Set<String> keys = new LinkedHashSet<String>();
	public List<ChangedFile> changed_files = new ArrayList<ChangedFile>();

	/**
	 * @return the paths of the changed files, in log order
	 */
	public List<String> getfiles() {
		// A new list is built on every call, so adding to it does not change changed_files.
		List<String> files = new ArrayList<String>();
		for (ChangedFile f : changed_files)
			files.add(f.path);
		return files;
	}

	@Override
	public String toString() {
		return revision;
	}
}
