package edu.rendanor.cs.issuespace.parser.revisionlog;

import edu.rendanor.cs.issuespace.dataStructure.Commit;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a revision log into its list of commits, newest first as the log lists them.
 */
public abstract class InputParser {
	/**
	 * Filled by process in log order. GitParser replaces the list on each call, so a reference
	 * taken earlier keeps the old list.
	 */
	public List<Commit> history = new ArrayList<Commit>();

	/**
	 * Reads file into history; project names the project whose issue keys are looked for in the
	 * commit messages.
	 */
	public abstract void process(String file, String project) throws Exception;
}
