package edu.rendanor.cs.issuespace.dataStructure;

/**
 * One file touched by a commit: its path and its churn (added plus deleted lines, as text).
 */
public class ChangedFile {
	public String path;
	/**
	 * Kept as text, so callers must parse it before any arithmetic.
	 */
	public String churn;

	public ChangedFile(String path, String churn) {
		this.path = path;
		this.churn = churn;
	}

	@Override
	public String toString() {
		return path + " " + churn;
	}
}
