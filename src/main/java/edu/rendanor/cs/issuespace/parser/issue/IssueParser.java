package edu.rendanor.cs.issuespace.parser.issue;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads an issue list: the issue keys, and for each key its message (the issue's summary).
 */
public abstract class IssueParser {
	/**
	 * Both collections keep insertion order, so keys come out in file order. The parsers shown put
	 * every key into both.
	 */
	public Set<String> issueKeys = new LinkedHashSet<String>();
	public Map<String, String> issuemap = new LinkedHashMap<String, String>();

	public abstract void process(String file) throws Exception;
}
