package edu.rendanor.cs.issuespace.parser.revisionlog;

import edu.rendanor.cs.issuespace.dataStructure.Commit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A git log of Chromium: the issue keys are the bug numbers of the message's "BUG=" or "Bug:"
 * lines, e.g. "BUG=123, chromium:456" or "Bug: 789" give 123, 456 and 789. Numbers of other
 * trackers (v8:12, skia:34) are left out.
 */
public class ChromeGitParser extends GitParser {
	/**
	 * MULTILINE lets ^ and $ match at every message line, so each BUG line counts. "Bug:" matches
	 * because case is ignored.
	 */
	private static final Pattern BUGLINE = Pattern.compile("^\\s*BUG\\s*[=:](.*)$",
			Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

	@Override
	protected void findKeys(Commit commit, String msg, String project) {
		Matcher m = BUGLINE.matcher(msg);
		while (m.find()) {
			for (String token : m.group(1).split("[,\\s]+")) {
				// Only one leading prefix is stripped. A token still holding a non-digit, such as
				// v8:12, is dropped.
				token = token.replaceFirst("^(?i)(chromium:|crbug\\.com/|https?://crbug\\.com/)", "");
				if (token.matches("\\d+"))
					commit.keys.add(token);
			}
		}
	}
}
