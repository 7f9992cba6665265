package edu.rendanor.cs.issuespace.parser.revisionlog;

import edu.rendanor.cs.issuespace.dataStructure.Commit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A git log of OpenSSL: the issue keys are the CVE ids named in the message, e.g. "CVE-2014-0224".
 */
public class OpensslGitParser extends GitParser {
	/**
	 * A four-digit year followed by four or more digits. The match ignores case and keys are
	 * upper-cased, so cve-2014-0224 is stored as CVE-2014-0224.
	 */
	private static final Pattern CVE = Pattern.compile("\\bCVE-\\d{4}-\\d{4,}\\b", Pattern.CASE_INSENSITIVE);

	@Override
	protected void findKeys(Commit commit, String msg, String project) {
		Matcher m = CVE.matcher(msg);
		while (m.find())
			commit.keys.add(m.group().toUpperCase());
	}
}
