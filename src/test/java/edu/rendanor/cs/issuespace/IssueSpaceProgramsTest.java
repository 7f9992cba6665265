/*
 * Builds git log text with commit(), writes it with issue-key CSVs and DSMs into a temporary
 * folder, runs the issue-space programs there through Jobs.inDir or their main, and checks the
 * printed rows and written files. chromeLog() and OPENSSL_LOG are the shared logs: some commits
 * name more than one key, some name none, and one lists a binary file, so the expected counts
 * cover each case. Expected file names show log paths with slashes turned into dots.
 */
package edu.rendanor.cs.issuespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.issuespace.dataStructure.Commit;
import edu.rendanor.cs.issuespace.dataStructure.FileSpace;
import edu.rendanor.cs.issuespace.program.ProgramCalHistory5;
import edu.rendanor.cs.issuespace.util.output.PrintUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The programs over a git log and an issue list, one per family, each from its README command. */
public class IssueSpaceProgramsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Path prefix of every file in chromeLog(); the co-change DSM names files without it, yet the
	 * expected output names carry it.
	 */
	static final String W = "third_party/WebKit/Source/core/";

	/**
	 * Builds one entry as git log --numstat prints it: commit, Author and Date lines, a blank
	 * line, the message with each of its lines indented four spaces, a blank line, then one added,
	 * deleted, path line per file, tab-separated, and a closing blank line.
	 */
	static String commit(String rev, String author, String date, String msg, String... numstat) {
		StringBuilder sb = new StringBuilder("commit " + rev + "\nAuthor: " + author + " <" + author + "@example.org>\nDate:   "
				+ date + "\n\n    " + msg.replace("\n", "\n    ") + "\n\n");
		for (String n : numstat)
			sb.append(n).append('\n');
		return sb.append('\n').toString();
	}

	/** 627756: 3 commits by 2 authors over 28 days, 14 files, churn 49; 656681: 2 commits; one commit has no key. */
	static String chromeLog() {
		// c1 adds 3 lines to each of twelve layout files, 36 of the first key's churn of 49.
		String[] first = new String[12];
		for (int i = 0; i < 12; i++)
			first[i] = "3\t0\t" + W + "layout/L" + i + ".cpp";
		// Commits run newest first, as git log lists them; c5 names no key, and c2's key line
		// names both keys plus a third of another project. First key: c1 36 + c2 9 (1+1, 1+1, 5) +
		// c4 4 (3+1, the binary file's dashes counting 0) = 49 churn, over L0 to L11, D0 and
		// icon.png, 14 files.
		return commit("c5", "alice", "2016-07-01", "Unrelated cleanup", "1\t0\t" + W + "layout/L0.cpp", "1\t0\t" + W + "layout/L2.cpp")
				+ commit("c4", "bob", "2016-06-29", "Revert part\n\nBUG=627756", "-\t-\t" + W + "dom/icon.png", "3\t1\t" + W + "layout/L0.cpp")
				+ commit("c3", "carol", "2016-06-20", "Tidy dom\n\nBug: 656681", "2\t0\t" + W + "dom/D0.cpp", "2\t0\t" + W + "dom/D1.cpp")
				+ commit("c2", "bob", "2016-06-10", "Follow-up, dom\n\nBUG=627756, chromium:656681, v8:123",
						"1\t1\t" + W + "layout/L0.cpp", "1\t1\t" + W + "layout/L1.cpp", "5\t0\t" + W + "dom/D0.cpp")
				+ commit("c1", "alice", "2016-06-01", "Fix layout crash\n\nBUG=627756", first);
	}

	/**
	 * o2's second key is written in lower case yet is expected in the output under the list's
	 * form; o2's first key is not in the list, and o3 names no key.
	 */
	static final String OPENSSL_LOG = commit("o3", "matt", "2015-01-08", "Prepare 1.0.1k", "1\t0\tssl/s3_pkt.c")
			+ commit("o2", "emilia", "2014-08-06", "Fix CVE-2014-3508 and cve-2014-3509", "1\t1\tssl/s3_clnt.c")
			+ commit("o1", "steve", "2014-06-05", "Fix for CVE-2014-0224", "2\t0\tssl/s3_pkt.c", "1\t0\tssl/a.c",
					"1\t0\tssl/b.c", "1\t0\tssl/c.c", "1\t0\tssl/d.c");

	/**
	 * Column order: files, lines changed, commits, days, people, DSM size, the four issue counts,
	 * their total and the summary.
	 */
	static final String ROW_HEADER = "IssueID,#F,LOC,#C,#D,#P,DSM_S,#UI,#CC,#MV,#II,#Total,#Msg";

	@Test
	public void issueSpacesOfOpensslPrintTheirFilesAndRows() throws Exception {
		File d = tmp.getRoot();
		Jobs.write(d, "revisionlog/openssl-git.log", OPENSSL_LOG);
		// The first summary holds a comma inside quotes; the expected row shows it with a
		// semicolon instead.
		Jobs.write(d, "security-issue-key/openssl.csv", "CVE,Summary\nCVE-2014-0224,\"CCS injection, MITM\"\nCVE-2014-3509,race\n");
		List<String> out = Arrays.asList(Jobs.inDir(d, "edu.rendanor.cs.issuespace.program.Program").split("\\R"));
		// Two keys of the list are found in the log.
		assertTrue(out.contains("issuespace size 2"));
		assertTrue(out.contains("CVE-2014-3509   [ssl/s3_clnt.c]"));
		// o1's files in the order its numstat lists them.
		assertTrue(out.contains("CVE-2014-0224   [ssl/s3_pkt.c, ssl/a.c, ssl/b.c, ssl/c.c, ssl/d.c]"));

		// A two-file DSM in which each file calls the other, stored for o1's key: the expected row
		// gives DSM size 2 and one cycle.
		Jobs.write(d, "ChromePlus10Dsm/CVE-2014-0224.dsm", "[Call]\n2\n0 1\n1 0\nssl.s3_pkt_c\nssl.a_c\n");
		out = Arrays.asList(Jobs.inDir(d, "edu.rendanor.cs.issuespace.program.ProgramAnalyzeOpenssl").split("\\R"));
		// The header and the row are the last two printed lines.
		assertEquals(ROW_HEADER, out.get(out.size() - 2));
		// o1: 5 files, 2+1+1+1+1 = 6 lines, 1 commit over 0 days by 1 person, DSM size 2, one
		// cycle and so a total of 1.
		assertEquals("CVE-2014-0224,5,6,1,0,1,2,0,1,0,0,1,CCS injection; MITM", out.get(out.size() - 1));
	}

	@Test
	public void tenPlusSelectionPrintsRowsOfIssuesWithTenFilesOrMore() throws Exception {
		File d = tmp.getRoot();
		Jobs.write(d, "revisionlog/chrome-git.log", chromeLog());
		Jobs.write(d, "security-issue-key/chrome.csv", "ID,Pri,Summary\n627756,1,\"Heap overflow, layout\"\n656681,2,UAF\n");
		List<String> out = Arrays.asList(Jobs.inDir(d, "edu.rendanor.cs.issuespace.program.ProgramAnalyze10plus").split("\\R"));
		// Both keys of the list occur in chromeLog().
		assertTrue(out.contains("all security size : 2"));
		// Only the first key touches ten files or more (14); the second touches D0, D1, L0 and L1,
		// 4 files.
		assertTrue(out.contains("plus10 security size: 1"));
		// no DSM for the issue: its DSM columns are 0
		assertEquals("627756,14,49,3,28,2,0,0,0,0,0,0,Heap overflow; layout", out.get(out.size() - 1));

		// Only the first key has type Bug-Regression, so one issue remains.
		Jobs.write(d, "chromium-issues-regression3.csv", "ID,Type,Summary\n627756,Bug-Regression,Regressed\n656681,Bug,Other\n");
		Jobs.write(d, "chrome-gitlog-april2-2017.log", chromeLog());
		out = Arrays.asList(Jobs.inDir(d, "edu.rendanor.cs.issuespace.program.ProgramAnalyze10plusRegression").split("\\R"));
		assertTrue(out.contains("all security size : 1"));
		// These rows run commits, files, lines, days, people, then the summary.
		assertEquals("627756,3,14,49,28,2,Regressed", out.get(out.size() - 1));
	}

	@Test
	public void coChangeHistoryCountsCommitsBeforeTheEndDate() throws Exception {
		File d = tmp.getRoot();
		File log = Jobs.write(d, "test.log", chromeLog());
		// DSM names lack the W prefix and use dots for folders.
		File dsm = Jobs.write(d, "I.dsm", "[Call]\n3\n0 0 0\n0 0 0\n0 0 0\nlayout.L0.cpp\nlayout.L1.cpp\ndom.D0.cpp\n");
		File out = new File(d, "I-history.dsm");
		// c2 (06-10) changed all three; c1 (06-01) L0 and L1; c4 on the end day is left out
		ProgramCalHistory5.main(new String[] { log.getPath(), dsm.getPath(), out.getPath(), "2016-06-29" });
		// Symmetric co-change counts: L0 and L1 changed together in c1 and c2, giving 2; each with
		// D0 only in c2, giving 1. Each row ends with a space.
		assertEquals("3\n0 2 1 \n2 0 1 \n1 1 0 \nthird_party.WebKit.Source.core.layout.L0.cpp\n"
				+ "third_party.WebKit.Source.core.layout.L1.cpp\nthird_party.WebKit.Source.core.dom.D0.cpp\n",
				Jobs.read(out).replace("\r", ""));
		// With the end date on c2's day, c2 is left out as well, so only c1's L0 and L1 pair
		// remains.
		ProgramCalHistory5.main(new String[] { log.getPath(), dsm.getPath(), out.getPath(), "2016-06-10" });
		assertTrue(Jobs.read(out).startsWith("3\n0 1 0 \n1 0 0 \n0 0 0 \n"));
	}

	@Test
	public void fileLevelListsPerIssueTypeAndDevelopers() throws Exception {
		File d = tmp.getRoot();
		// Inputs sit under chrome-17 in the folder the program runs in.
		Jobs.write(d, "chrome-17/revisionlog/chrome-17-git2.log", chromeLog());
		// Issue lists hold one key per line: the security list the first key, the bug-type lists
		// the second.
		Jobs.write(d, "chrome-17/issues/chrome-label-security-status-fixed-jan-24-2016.csv", "627756\n");
		Jobs.write(d, "chrome-17/issues/chrome-label-security-status-fixed-type-bug-jan-24-2016.csv", "656681\n");
		// This list ends with a blank line, which leaves no trace in the expected files.
		Jobs.write(d, "chrome-17/issues/chrome-status-fixed-jan-24-2016.csv", "627756\n656681\n\n");
		Jobs.write(d, "chrome-17/issues/chrome-type-bug-status-fixed-jan-24-2016.csv", "656681\n");
		new File(d, "chrome-17/filelist").mkdirs();
		Jobs.inDir(d, "edu.rendanor.cs.issuespace.program.ProgramChrome17");
		// The second key is fixed by c2 and c3: D0 has 2 commits and churn 5 + 2 = 7; D1, L0 and
		// L1 one commit each with churn 2.
		String bug = Jobs.read(new File(d, "chrome-17/filelist/chrome-bug-list.csv"));
		// only 656681's files, not those of the earlier lists
		assertEquals(new java.util.HashSet<String>(Arrays.asList("FileName,Bug Issues,Bug Commits,Bug Churn",
				"third_party.WebKit.Source.core.dom.D0.cpp,1,2,7", "third_party.WebKit.Source.core.dom.D1.cpp,1,1,2",
				"third_party.WebKit.Source.core.layout.L0.cpp,1,1,2", "third_party.WebKit.Source.core.layout.L1.cpp,1,1,2")),
				new java.util.HashSet<String>(Arrays.asList(bug.split("\\R"))));
		// In the all-issues list L0 gets c1, c2 twice and c4: 4 commits and 3 + 2 + 2 + 4 = 11
		// churn; c5, with no key, adds nothing.
		String all = Jobs.read(new File(d, "chrome-17/filelist/chrome-list.csv"));
		// c2 fixes both issues, so it counts once for each
		assertTrue(all, all.contains("third_party.WebKit.Source.core.layout.L0.cpp,2,4,11\n"));
		// Each file's keys are listed inside brackets, each followed by a semicolon.
		assertTrue(Jobs.read(new File(d, "chrome-17/filelist/chrome-list-details.csv")).contains("dom.D0.cpp,[656681;627756;]"));

		// a type other than bug, no kprefix: the rows have the header's columns
		FileSpace f = new FileSpace("a/b.c");
		f.issues.addAll(Arrays.asList("1", "2"));
		f.commits.add(new Commit());
		f.churn = 7;
		File freq = new File(d, "freq.csv"), churn = new File(d, "churn.csv");
		// Change type and no prefix: header FileName,ChangeCommitFreq, and a/b.c is printed as
		// a.b_c with its one commit.
		PrintUtil.printFileSpaceMap(Collections.singletonMap("a/b.c", f), freq.getPath(), churn.getPath(), "Change", null, null);
		assertEquals("FileName,ChangeCommitFreq\na.b_c,1\n", Jobs.read(freq).replace("\r", ""));

		Jobs.write(d, "data/revision/test-git.log", chromeLog());
		// Three distinct authors appear across chromeLog()'s five commits.
		assertEquals("3", Jobs.inDir(d, "edu.rendanor.cs.issuespace.program.ProgramCalDevelopers").trim());
		// The test expects no .stdout file left in the folder afterwards.
		assertFalse(new File(d, ".stdout").exists());
	}
}
