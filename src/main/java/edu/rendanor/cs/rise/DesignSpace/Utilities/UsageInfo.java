package edu.rendanor.cs.rise.DesignSpace.Utilities;

import edu.rendanor.cs.rise.util.options.Option;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The usage text and options of a program, read from a settings resource on the classpath. The
 * resource has three sections, each opened by a line of its name in brackets:
 * <pre>
 * [information]
 * one line naming the program
 * [options]
 * name  value|flag  description
 * [description]
 * free text, any number of lines
 * </pre>
 * Lines starting with '#' and blank lines outside the description are skipped. An option that is
 * marked "value" takes the word after it on the command line.
 */
public class UsageInfo {

	private String information = "";
	private final Map<String, Option> options = new LinkedHashMap<String, Option>();
	private final StringBuilder description = new StringBuilder();

	/**
	 * Reads the named resource.
	 *
	 * @throws IllegalArgumentException when there is no such resource or an option line is malformed
	 */
	public UsageInfo(String resource) {
		InputStream stream = UsageInfo.class.getClassLoader().getResourceAsStream(resource);
		if (stream == null)
			throw new IllegalArgumentException("No settings resource " + resource + " on the classpath");

		try (BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			// Lines before the first section header match no branch and are ignored.
			String section = "";
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String trimmed = line.trim();
				// Lines starting with '#' are dropped in every section, so a description line that
				// starts with '#' never reaches the text.
				if (trimmed.startsWith("#"))
					continue;
				// A bracketed line always switches section, even inside the description, so the
				// description cannot contain such a line.
				if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
					section = trimmed.substring(1, trimmed.length() - 1).trim();
					continue;
				}
				// This is tested before the blank-line skip, so blank lines inside the description
				// are kept. Lines are kept untrimmed so their indentation stays.
				if (section.equals("description")) {
					description.append(description.length() > 0 ? "\n" : "").append(line);
				} else if (trimmed.isEmpty()) {
					continue;
				} else if (section.equals("information")) {
					// Only the last information line is kept.
					information = trimmed;
				} else if (section.equals("options")) {
					// The limit of 3 keeps the spaces inside the description. For example, "out
					// value  the output file" gives "out", "value" and "the output file".
					String[] parts = trimmed.split("\\s+", 3);
					if (parts.length < 2 || !(parts[1].equals("value") || parts[1].equals("flag")))
						throw new IllegalArgumentException("Bad option line in " + resource + ": " + line);
					// A repeated name replaces the earlier option but keeps its first position in
					// the LinkedHashMap.
					options.put(parts[0], new Option(parts[0], parts[1].equals("value"),
							parts.length > 2 ? parts[2] : ""));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read settings resource " + resource, e);
		}
		// trailing blank lines of the description are not part of it
		while (description.length() > 0 && Character.isWhitespace(description.charAt(description.length() - 1)))
			description.setLength(description.length() - 1);
	}

	/** The options by name, in the order of the resource. */
	public Map<String, Option> getOptions() {
		// This is the live map, so callers' changes alter later printing.
		return options;
	}

	public void printInformation(PrintStream out) {
		out.println(information);
	}

	/** One line per option: its name, "value" when it takes one, and its description. */
	public void printOptions(PrintStream out) {
		int width = 0;
		for (Option o : options.values())
			width = Math.max(width, o.getName().length() + (o.hasValue() ? 6 : 0));
		for (Option o : options.values()) {
			String head = "-" + o.getName() + (o.hasValue() ? " value" : "");
			out.printf("    %-" + (width + 1) + "s  %s%n", head, o.getDescription());
		}
	}

	public String getDescription() {
		return description.toString();
	}
}
