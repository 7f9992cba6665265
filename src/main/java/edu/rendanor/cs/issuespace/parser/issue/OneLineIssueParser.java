package edu.rendanor.cs.issuespace.parser.issue;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Reads a list of issue keys, one a line, with no header; blank lines are skipped. The list holds
 * no messages, so each key's message is empty.
 */
public class OneLineIssueParser extends IssueParser {

	@Override
	public void process(String file) throws Exception {
		List<String> lines = FileUtils.readLines(new File(file), "UTF-8");
		for (String line : lines) {
			// Surrounding whitespace is trimmed. A repeated key stays at its first position with
			// an empty message.
			String key = line.trim();
			if (key.isEmpty())
				continue;
			issueKeys.add(key);
			issuemap.put(key, "");
		}
	}
}
