package edu.rendanor.cs.issuespace.parser.revisionlog;

import edu.rendanor.cs.issuespace.dataStructure.ChangedFile;
import edu.rendanor.cs.issuespace.dataStructure.Commit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Reads the output of
 * 
 * <pre>
 * git log --numstat --no-renames --date=short
 * </pre>
 * 
 * Each commit is a "commit REVISION" line, an optional "Merge:" line, "Author: NAME &lt;EMAIL&gt;",
 * "Date:   yyyy-mm-dd", a blank line, the message lines indented by four spaces, and then one
 * "ADDED\tDELETED\tPATH" line per changed file ("-" for a binary file's counts). A file's churn is
 * added plus deleted lines. Issue keys are found in the message: here the project's JIRA keys
 * (PROJECT-123); the subclasses find those of their project.
 */
public class GitParser extends InputParser {
	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
	private static final Pattern NUMSTAT = Pattern.compile("(\\d+|-)\t(\\d+|-)\t(.+)");

	@Override
	public void process(String file, String project) throws Exception {
		// history is replaced on every call, so it holds only the commits of the last file read.
		history = new ArrayList<Commit>();
		List<String> lines = FileUtils.readLines(new File(file), "UTF-8");
		Commit current = null;
		StringBuilder msg = null;
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			// A commit is finished only when the next one starts or the input ends, because its
			// numstat lines follow its message.
			if (line.startsWith("commit ")) {
				if (current != null)
					finish(current, msg, project);
				current = new Commit();
				// Only the first word is kept, e.g. "commit abc123 (HEAD)" gives abc123.
				current.revision = line.substring(7).trim().split(" ")[0];
				msg = new StringBuilder();
			} else if (line.trim().isEmpty()) {
				continue;
			} else if (current == null) {
				// Any non-blank line before the first commit line is rejected.
				throw malformed(file, n, line);
			} else if (line.startsWith("    ")) {
				// Blank message lines were skipped above, so paragraphs are joined by single line
				// breaks.
				msg.append(msg.length() == 0 ? "" : "\n").append(line.substring(4));
			} else if (line.startsWith("Author:")) {
				String author = line.substring(7).trim();
				// Cuts at the last " <", e.g. "NAME <EMAIL>" gives NAME. A line without " <" is
				// kept whole.
				int mail = author.lastIndexOf(" <");
				current.author = mail >= 0 ? author.substring(0, mail) : author;
			} else if (line.startsWith("Date:")) {
				String date = line.substring(5).trim();
				// Only yyyy-mm-dd passes, so the log must be written with --date=short. A full
				// timestamp is rejected.
				if (!DATE.matcher(date).matches())
					throw malformed(file, n, line);
				current.date = date;
			} else if (line.startsWith("Merge:")) {
				continue;
			} else {
				// Indented, Author, Date and Merge lines are tested first, so any other line must
				// be a numstat line or the file is rejected.
				Matcher m = NUMSTAT.matcher(line);
				if (!m.matches())
					throw malformed(file, n, line);
				// E.g. "12\t3\tsrc/A.java" gives churn 15. A binary file, "-\t-", gives 0.
				int churn = count(m.group(1)) + count(m.group(2));
				current.changed_files.add(new ChangedFile(m.group(3), String.valueOf(churn)));
			}
		}
		if (current != null)
			finish(current, msg, project);
	}

	public List<Commit> getHistory() {
		return history;
	}

	/**
	 * Adds the issue keys of msg to commit.keys: here the JIRA keys of project, as PROJECT-123.
	 */
	protected void findKeys(Commit commit, String msg, String project) {
		// project is quoted so its characters match literally, and keys are upper-cased, e.g.
		// "chrome-12" gives CHROME-12.
		Matcher m = Pattern.compile("\\b" + Pattern.quote(project) + "-\\d+\\b", Pattern.CASE_INSENSITIVE)
				.matcher(msg);
		while (m.find())
			commit.keys.add(m.group().toUpperCase());
	}

	private void finish(Commit commit, StringBuilder msg, String project) {
		commit.msg = msg.toString();
		findKeys(commit, commit.msg, project);
		history.add(commit);
	}

	private static int count(String s) {
		// A count beyond int range throws NumberFormatException.
		return s.equals("-") ? 0 : Integer.parseInt(s);
	}

	private static IOException malformed(String file, int n, String line) {
		// n counts from zero, so 1 is added to report the file's line number.
		return new IOException(file + ":" + (n + 1) + ": not a line of git log --numstat --date=short: " + line);
	}
}
