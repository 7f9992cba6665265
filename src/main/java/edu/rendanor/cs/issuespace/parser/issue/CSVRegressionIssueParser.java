package edu.rendanor.cs.issuespace.parser.issue;

import java.util.List;

/**
 * Reads the same CSV export as CSVIssueParser, keeping only the regressions: the rows whose column
 * headed "Type" names a regression (e.g. "Bug-Regression"). An export with no "Type" column is
 * taken as a list of regressions already, and all its rows are kept.
 */
public class CSVRegressionIssueParser extends CSVIssueParser {

	@Override
	protected boolean accept(List<String> header, List<String> row) {
		// The first column headed Type decides. A row too short to reach that column is dropped,
		// and the value is matched without regard to case.
		for (int i = 0; i < header.size(); i++)
			if (header.get(i).trim().equalsIgnoreCase("Type"))
				return i < row.size() && row.get(i).toLowerCase().contains("regression");
		return true;
	}
}
