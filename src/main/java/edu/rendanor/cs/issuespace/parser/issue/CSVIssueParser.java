package edu.rendanor.cs.issuespace.parser.issue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Reads a CSV export of an issue tracker: a header line, then one issue a line. The key is the
 * first column; the message is the column headed "Summary", or the second column when no column is
 * so headed. Fields may be quoted ("a, b"), with "" for a quote inside.
 */
public class CSVIssueParser extends IssueParser {

	@Override
	public void process(String file) throws Exception {
		List<String> lines = FileUtils.readLines(new File(file), "UTF-8");
		if (lines.isEmpty())
			return;
		List<String> header = split(lines.get(0));
		// Defaults to the second column. If several headers read Summary, the last of them is
		// used.
		int summary = 1;
		for (int i = 0; i < header.size(); i++)
			if (header.get(i).trim().equalsIgnoreCase("Summary"))
				summary = i;
		for (int n = 1; n < lines.size(); n++) {
			if (lines.get(n).trim().isEmpty())
				continue;
			List<String> row = split(lines.get(n));
			if (!accept(header, row))
				continue;
			String key = row.get(0).trim();
			issueKeys.add(key);
			// A row too short for the summary column gets an empty message. A repeated key keeps
			// its first position in both collections but takes the later row's message.
			issuemap.put(key, summary < row.size() ? row.get(summary) : "");
		}
	}

	/**
	 * Whether a row of the export is taken: every row here.
	 */
	protected boolean accept(List<String> header, List<String> row) {
		return true;
	}

	/**
	 * Splits one CSV line into its fields, unquoting quoted ones.
	 */
	public static List<String> split(String line) {
		List<String> fields = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		// Each line is split on its own, so quote state never carries over to the next line.
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				// Inside quotes a doubled quote yields one quote, e.g. "a ""b""" gives a "b".
				if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					sb.append('"');
					i++;
				} else if (c == '"')
					quoted = false;
				else
					sb.append(c);
			} else if (c == '"')
				quoted = true;
			else if (c == ',') {
				fields.add(sb.toString());
				sb.setLength(0);
			} else
				sb.append(c);
		}
		// The last field is added after the loop, so an empty line gives one empty field and "a,"
		// gives two fields.
		fields.add(sb.toString());
		return fields;
	}
}
