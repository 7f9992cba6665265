/*
 * A command-line tool that parses the DSM file given as the first argument with parseDSM2 and
 * prints the names of up to 500 distinct files chosen at random. generateRandom collects unique
 * indexes by drawing until enough differ. generateDSM writes a smaller DSM for a given index list,
 * keeping only dependencies among the chosen files under a single Call kind.
 */
package edu.rendanor.cs.issuespace.parser.dsm;

import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class programSeedRandom {

	public static void main(String[] args) throws Exception {
		String file = args[0];
		IssueDsm d = parseDSM2.parse(file);

		int dsmsize = 500;
		// Picks 500 distinct indexes; a DSM with fewer than 500 files gives all of its files, in
		// random order.
		List<Integer> rands = generateRandom(0, d.size - 1, Math.min(dsmsize, d.size));

		for (int i : rands) {
			System.out.println(d.files.get(i));
		}

	}

	/**
	 * Draws until size distinct values in [min,max] are held; size must not exceed max - min + 1
	 * or the loop never ends, and each List.contains check scans the whole list.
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
	 * Row i and cell k follow the order of values: a cell is 1 when values[i] has values[k] in its
	 * matrix2 list. Example: values [7,3] with matrix2 {7:[3]} writes "0 1" then "0 0", then the
	 * names of files 7 and 3.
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
			// Every cell is appended with a leading space, so substring(1) drops only the first
			// one.
			writer.println(sb.substring(1));
		}
		for (int v : values) {
			writer.println(parent.files.get(v));
		}
		writer.close();
	}
}
