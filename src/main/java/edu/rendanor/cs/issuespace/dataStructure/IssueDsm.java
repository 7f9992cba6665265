package edu.rendanor.cs.issuespace.dataStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A DSM read from a .dsm file: its files, its 0/1 matrix (or, from parseDSM2, the set columns per
 * row in matrix2), the dependency kinds, and the counts of dependencies and architecture issues
 * (unstable APIs, modularity violations, cycles, improper inheritance).
 */
public class IssueDsm {
	public int size = 0;
	public List<String> files = new ArrayList<String>();
	/**
	 * Only parseDSM sets this. The other parsers leave it null, which is why toString checks for
	 * null.
	 */
	public int[][] matrix;
	public Map<Integer, List<Integer>> matrix2 = new HashMap<Integer, List<Integer>>();
	public List<String> depKinds = new ArrayList<String>();
	public String issueID;
	public int depCount = 0;
	public int api = 0;
	public int mv = 0;
	public int cycle = 0;
	public int improperi = 0;

	/**
	 * Returned for files of one line or none, so size stays 0 and issueID stays null.
	 */
	public IssueDsm() {
	}

	public IssueDsm(int size) {
		this.size = size;
	}

	/**
	 * Prints the header, then the matrix rows if any, then one file name per line.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(issueID + " size=" + size + " kinds=" + depKinds + " deps=" + depCount + " api=" + api
				+ " cycle=" + cycle + " mv=" + mv + " improperi=" + improperi);
		if (matrix != null) {
			for (int[] row : matrix) {
				sb.append(System.lineSeparator());
				for (int j = 0; j < row.length; j++)
					sb.append(j == 0 ? "" : " ").append(row[j]);
			}
		}
		for (String f : files)
			sb.append(System.lineSeparator()).append(f);
		return sb.toString();
	}
}
