/*
 * Checks the parsing layer that the issue-space programs rest on: git logs become Commit histories
 * with per-file churn and per-project issue keys, issue lists become ordered keys with their
 * summaries, and GenIssueSpaceUsingIssueAndGit merges commits into one IssueSpace per key. Each
 * test writes its fixtures into the temporary folder through Jobs.write and hands the paths to the
 * parsers. The same MIXED log is read by three GitParser variants, so each variant's key rule is
 * checked against one message.
 */
package edu.rendanor.cs.issuespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.rendanor.cs.issuespace.association.GenIssueSpaceUsingIssueAndGit;
import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.IssueSpace;
import edu.rendanor.cs.issuespace.parser.issue.CSVIssueParser;
import edu.rendanor.cs.issuespace.parser.issue.CSVRegressionIssueParser;
import edu.rendanor.cs.issuespace.parser.issue.OneLineIssueParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.ChromeGitParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.GitParser;
import edu.rendanor.cs.issuespace.parser.revisionlog.OpensslGitParser;
import edu.rendanor.cs.issuespace.util.output.IssueSpaceUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the issue-space programs rest on: log and issue-list parsing, key extraction, merging by key. */
public class ParsersTest {
	/**
	 * Each test gets a fresh folder, deleted after it runs, so fixture names such as g.log never
	 * clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The message mixes the key forms of three projects; the numstat lines give a text file (4
	 * added, 2 deleted) and a binary one, and r1 is a merge commit with a tag decoration and no
	 * files.
	 */
	static final String MIXED = IssueSpaceProgramsTest.commit("r2", "Ann Lee", "2015-02-03",
			"HADOOP-12 and hadoop-7, not HADOOPX-1\nBUG=12, chromium:34, v8:56\nBug: 78\nFixes CVE-2014-0160, cve-2015-1\nSee CVE-2015-0204",
			"4\t2\ta/b.c", "-\t-\timg.png")
			+ "commit r1 (tag: v1)\nMerge: aa bb\nAuthor: bo <bo@x>\nDate:   2015-01-01\n\n    merge\n\n";

	@Test
	public void gitLogGivesCommitsWithChurnAndEachProjectsKeys() throws Exception {
		String log = Jobs.write(tmp.getRoot(), "g.log", MIXED).getPath();
		GitParser jira = new GitParser();
		jira.process(log, "HADOOP");
		List<Commit> h = jira.getHistory();
		assertEquals(2, h.size());
		Commit c = h.get(0);
		assertEquals(Arrays.asList("r2", "Ann Lee", "2015-02-03"), Arrays.asList(c.revision, c.author, c.date));
		assertTrue(c.msg.startsWith("HADOOP-12 and") && c.msg.endsWith("See CVE-2015-0204"));
		assertEquals(Arrays.asList("a/b.c", "img.png"), c.getfiles());
		// added + deleted; a binary file's "-" counts 0
		assertEquals(Arrays.asList("6", "0"), Arrays.asList(c.changed_files.get(0).churn, c.changed_files.get(1).churn));
		// Matching ignores case and yields the upper-case key, so hadoop-7 becomes HADOOP-7, while
		// HADOOPX-1 is left out; the set keeps the order of first appearance.
		assertEquals(new LinkedHashSet<String>(Arrays.asList("HADOOP-12", "HADOOP-7")), c.keys);
		assertEquals("r1", h.get(1).revision);
		// The Merge: line and the tag decoration must not break parsing of the commit header.
		assertTrue(h.get(1).keys.isEmpty() && h.get(1).changed_files.isEmpty());

		GitParser chrome = new ChromeGitParser();
		chrome.process(log, "CHROME");
		// BUG=12, chromium:34 and Bug: 78 count for Chrome, but v8:56 does not.
		assertEquals(new LinkedHashSet<String>(Arrays.asList("12", "34", "78")), chrome.history.get(0).keys);
		GitParser openssl = new OpensslGitParser();
		openssl.process(log, "OPENSSL");
		// Only CVE-2014-0160 and CVE-2015-0204 are taken; cve-2015-1 is not.
		assertEquals(new LinkedHashSet<String>(Arrays.asList("CVE-2014-0160", "CVE-2015-0204")), openssl.history.get(0).keys);
	}

	@Test
	public void malformedLogLinesAreReportedWithTheirLineNumber() throws Exception {
		// The three faults: a date that is not in yyyy-mm-dd form, a numstat line split by spaces
		// instead of tabs, and an Author line with no commit line before it.
		String[] bad = { "commit r1\nAuthor: a <a@x>\nDate:   Mon Jun 1 12:00:00 2015 +0200\n",
				"commit r1\nAuthor: a <a@x>\nDate:   2015-06-01\n\n    msg\n\n3 1 a.c\n", "Author: a <a@x>\n" };
		// One-based line of the fault in each log above.
		int[] line = { 3, 7, 1 };
		for (int i = 0; i < bad.length; i++) {
			String f = Jobs.write(tmp.getRoot(), i + ".log", bad[i]).getPath();
			try {
				new ChromeGitParser().process(f, "CHROME");
				fail(bad[i]);
			} catch (IOException e) {
				// The error message must name the file and the line as path:line:, as a compiler
				// does.
				assertTrue(e.getMessage(), e.getMessage().contains(f + ":" + line[i] + ":"));
			}
		}
	}

	@Test
	public void issueListsGiveKeysAndMessages() throws Exception {
		CSVIssueParser csv = new CSVIssueParser();
		// The summary is quoted and holds doubled quotes and a comma, and a blank line stands
		// between the rows.
		csv.process(Jobs.write(tmp.getRoot(), "a.csv", "ID,Pri,Summary,Owner\n1,2,\"say \"\"hi\"\", then go\",x\n\n3,1,plain,y\n").getPath());
		// Keys come from the first column in file order; the header row and the blank line give
		// none.
		assertEquals(Arrays.asList("1", "3"), Arrays.asList(csv.issueKeys.toArray()));
		assertEquals("say \"hi\", then go", csv.issuemap.get("1"));

		CSVRegressionIssueParser reg = new CSVRegressionIssueParser();
		reg.process(Jobs.write(tmp.getRoot(), "r.csv", "ID,Type,Summary\n1,Bug-Regression,a\n2,Bug,b\n").getPath());
		// Only the row whose Type is Bug-Regression gives a key.
		assertEquals(Arrays.asList("1"), Arrays.asList(reg.issueKeys.toArray()));

		OneLineIssueParser one = new OneLineIssueParser();
		one.process(Jobs.write(tmp.getRoot(), "o.csv", "12\n\n 34 \n").getPath());
		// One key per line, trimmed, with blank lines skipped.
		assertEquals(Arrays.asList("12", "34"), Arrays.asList(one.issueKeys.toArray()));
	}

	@Test
	public void commitsOfOneKeyMergeIntoOneIssueSpace() throws Exception {
		String log = Jobs.write(tmp.getRoot(), "c.log", IssueSpaceProgramsTest.chromeLog()).getPath();
		String keys = Jobs.write(tmp.getRoot(), "k.csv", "ID,Summary\n627756,layout\n656681,dom\n").getPath();
		GenIssueSpaceUsingIssueAndGit g = new GenIssueSpaceUsingIssueAndGit();
		g.execute(keys, log, "chrome", new ChromeGitParser(), new CSVIssueParser());
		assertEquals(2, g.issueSpaces.size());
		// The lookup uses indexOf with a new IssueSpace, so it relies on IssueSpace equality going
		// by issue key.
		IssueSpace s = g.issueSpaces.get(g.issueSpaces.indexOf(new IssueSpace("627756")));
		assertEquals("[c4, c2, c1]", s.commits.toString());
		assertEquals(14, s.files.size());
		assertEquals(new LinkedHashSet<String>(Arrays.asList("bob", "alice")), s.authors);
		assertEquals(28, s.calcDate());
		assertEquals(49, IssueSpaceUtil.getChurn(s));
		assertEquals("layout", s.message);
		// Commits that name none of the listed keys are gathered into a single space whose
		// issueKey is null.
		assertEquals(1, g.nonBugIssueSpaces.size());
		assertNull(g.nonBugIssueSpaces.get(0).issueKey);

		// the dated overload keeps commits from start to end, both days included
		g.execute(keys, log, "chrome", new ChromeGitParser(), new CSVIssueParser(), "2016-06-10", "2016-06-20");
		s = g.issueSpaces.get(g.issueSpaces.indexOf(new IssueSpace("656681")));
		assertEquals("[c3, c2]", s.commits.toString());
		// Of c4, c2 and c1, only c2 lies inside the range.
		assertEquals("[c2]", g.issueSpaces.get(g.issueSpaces.indexOf(new IssueSpace("627756"))).commits.toString());
		// calcDate falls from 28 to 10 once commits outside the range are dropped.
		assertEquals(10, s.calcDate());

		// a commit date with a time part on the end day is kept
		GitParser timed = new ChromeGitParser() {
			@Override
			public void process(String file, String project) throws Exception {
				// super fills history first, so the loop sees every parsed commit.
				super.process(file, project);
				for (Commit c : history)
					c.date += " 12:00";
			}
		};
		// With every date lengthened by " 12:00", the result must equal the untimed run above.
		g.execute(keys, log, "chrome", timed, new CSVIssueParser(), "2016-06-10", "2016-06-20");
		assertEquals("[c3, c2]", g.issueSpaces.get(g.issueSpaces.indexOf(new IssueSpace("656681"))).commits.toString());
	}
}
