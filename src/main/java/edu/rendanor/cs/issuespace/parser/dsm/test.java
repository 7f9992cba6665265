/*
 * Parses a sample DSM file with parseDSM and prints the result. The file also holds the same
 * random-index and sub-DSM writing helpers as programSeedRandom, though main calls neither.
 */
package edu.rendanor.cs.issuespace.parser.dsm;

import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class test {

	public static void main(String[] args) throws Exception {
		IssueDsm d = parseDSM.parse("test/101835.dsm");
		System.out.println(d);

	}

	/**
	 * Keeps drawing until size distinct values in [min,max] are collected; size above max - min +
	 * 1 never finishes.
	 */
	public static List<Integer> generateRandom(int min, int max, int size) {
		List<Integer> res = new ArrayList<Integer>();
		for (int i = 0; i < size;) {
			int r = randInt(min, max);
			if (!res.contains(r)) {
				res.add(r);
				i++;
			}
		}

		return res;
	}

	public static int randInt(int min, int max) {

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = ThreadLocalRandom.current().nextInt(min, max + 1);

		return randomNum;
	}

	/**
	 * Writes a DSM with one Call kind for the files in values, in that order. A cell is 1 when the
	 * row file's matrix2 list contains the column file, e.g. values [7,3] with matrix2 {7:[3]}
	 * gives rows "0 1" and "0 0"; rows absent from matrix2 are all zeros.
	 */
	public static void generateDSM(List<Integer> values, IssueDsm parent,
			String out) throws Exception {
		PrintWriter writer = new PrintWriter(out);
		int size = values.size();
		Map<Integer, List<Integer>> matrix2 = parent.matrix2;
		writer.println("[Call]");
		writer.println(size);
		for (int i = 0; i < size; i++) {
			int key = values.get(i);
			StringBuilder sb = new StringBuilder();
			if (matrix2.containsKey(key)) {
				List<Integer> tmpvalues = matrix2.get(key);
				for (int k = 0; k < size; k++) {
					if (tmpvalues.contains(values.get(k)))
						sb.append(" 1");
					else
						sb.append(" 0");
				}
			} else {
				for (int k = 0; k < size; k++)
					sb.append(" 0");
			}
			// Each cell is appended as " 0" or " 1", so substring(1) removes just the leading
			// space.
			writer.println(sb.substring(1));
		}
		for (int v : values) {
			writer.println(parent.files.get(v));
		}
		writer.close();
	}
}
