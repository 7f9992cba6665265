/*
 * Reads the same DSM layout as parseDSM but stores dependencies sparsely. matrix2 maps a row index
 * to the columns where a counted kind is flagged. It fills depKinds, issueID, files and depCount
 * and computes no metrics; a file with fewer than two lines makes lines.get(1) throw.
 */
package edu.rendanor.cs.issuespace.parser.dsm;

import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class parseDSM2 {
	public static IssueDsm parse(String file) throws Exception {

		Set<String> usefulkinds = new HashSet<String>();
		usefulkinds.add("Call");
		usefulkinds.add("Use");
		usefulkinds.add("Implement");

		usefulkinds.add("Public");
		usefulkinds.add("Private");
		usefulkinds.add("Protected");
		usefulkinds.add("Virtual Protected");
		usefulkinds.add("Virtual Public");
		usefulkinds.add("Virtual Private");
		int apiThred = 5;
		int api = 0;
		int mv = 0;
		int cycle = 0;
		String[] names = file.split(Pattern.quote(File.separator));
		String ID = names[names.length - 1].replace(".dsm", "");
		List<String> lines = FileUtils.readLines(new File(file));

		String line = lines.get(0);
		List<String> depkinds = new ArrayList<String>();
		String[] kinds = StringUtils.split(line, ",");
		for (int i = 0; i < kinds.length; i++) {
			String one_kind = kinds[i];
			one_kind = StringUtils.remove(one_kind, "[");
			one_kind = StringUtils.remove(one_kind, "]");
			depkinds.add(one_kind);
		}

		List<Integer> map1 = new ArrayList<Integer>();
		List<String> map2 = new ArrayList<String>();
		// map1 keeps the header positions of counted kinds; they index characters in each cell
		// string.
		for (int index = 0; index < depkinds.size(); index++) {
			String one_kind = depkinds.get(index);
			if (usefulkinds.contains(one_kind)) {
				map1.add(index);
				map2.add(one_kind);
			}
		}
		line = lines.get(1);
		int size = Integer.valueOf(line);
		IssueDsm dsm = new IssueDsm(size);
		dsm.depKinds = depkinds;
		dsm.issueID = ID;

		int depcount = 0;

		// ************matrix part**********************
		Map<Integer, List<Integer>> matrix = new HashMap<Integer, List<Integer>>();
		int row = 0;
		for (int index = 2; index < 2 + size; index++) {
			line = lines.get(index);
			String[] tmp = StringUtils.split(line, " ");
			List<Integer> values = new ArrayList<Integer>();
			for (int col = 0; col < size; col++) {
				if (!tmp[col].equalsIgnoreCase("0")) {
					// A column is added once per flagged counted kind, so a cell flagging Call and
					// Use puts the same column into values twice, and depcount rises by two.
					for (int k : map1) {
						if (tmp[col].charAt(k) != '0') {
							depcount++;
							values.add(col);
						}
					}
				}
			}
			// Rows with no dependency get no key, so readers of matrix2 must treat a missing key
			// as an empty row.
			if (values.size() > 0)
				matrix.put(row, values);
			row++;
		}
		dsm.matrix2 = matrix;

		// *********************file part***********************************
		for (int index = 2 + size; index < 2 + size + size; index++) {
			line = lines.get(index);
			dsm.files.add(line);
		}
		dsm.depCount = depcount;
		return dsm;
	}

	/**
	 * Prints the top-left size by size block, space-separated, one row per line.
	 */
	public static void printMatrix(int[][] matrix, int size) {
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				System.out.print(matrix[i][j] + " ");
			}
			System.out.println();
		}
	}

}
