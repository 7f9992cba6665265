/*
 * Reads a DSM text file and builds an IssueDsm with a 0/1 matrix. The file's first line lists
 * dependency kinds, the second holds the file count n, then come n matrix rows of per-kind flag
 * strings and n file names. Only kinds in a fixed set are counted, and cells that flag an
 * inheritance kind are also recorded as Cell positions. From the finished matrix it counts api,
 * mv, cycle and improperi; improperi needs both the matrix and those inheritance cells, so it runs
 * last. A file with at most one line yields an empty IssueDsm.
 */
package edu.rendanor.cs.issuespace.parser.dsm;

import edu.rendanor.cs.issuespace.dataStructure.IssueDsm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class parseDSM {
	public static IssueDsm parse(String file) throws Exception {

		Set<String> inheritantkinds = new HashSet<String>();
		inheritantkinds.add("Implement");
		inheritantkinds.add("Public");
		inheritantkinds.add("Private");
		inheritantkinds.add("Protected");
		inheritantkinds.add("Virtual Protected");
		inheritantkinds.add("Virtual Public");
		inheritantkinds.add("Virtual Private");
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
		int improperi = 0;
		// ID is the last path segment with ".dsm" removed, e.g. "test/101835.dsm" split on "/"
		// gives "101835".
		String[] names = file.split(Pattern.quote(File.separator));
		String ID = names[names.length - 1].replace(".dsm", "");
		List<String> lines = FileUtils.readLines(new File(file));
		if (lines.size() <= 1)
			return new IssueDsm();

		String line = lines.get(0);
		List<String> depkinds = new ArrayList<String>();
		// Brackets are stripped from each comma-separated kind, so "[Call],[Use]" gives Call and
		// Use; depkinds keeps every kind, counted or not, because its positions index the
		// characters of each cell string.
		String[] kinds = StringUtils.split(line, ",");
		for (int i = 0; i < kinds.length; i++) {
			String one_kind = kinds[i];
			one_kind = StringUtils.remove(one_kind, "[");
			one_kind = StringUtils.remove(one_kind, "]");
			depkinds.add(one_kind);
		}

		List<Integer> map1 = new ArrayList<Integer>();
		List<String> map2 = new ArrayList<String>();

		Set<Integer> inheritent_indexs = new HashSet<Integer>();

		// map1 collects header positions of counted kinds; inheritent_indexs is the subset of
		// those positions whose kind is an inheritance kind.
		for (int index = 0; index < depkinds.size(); index++) {
			String one_kind = depkinds.get(index);
			if (usefulkinds.contains(one_kind)) {

				if (inheritantkinds.contains(one_kind)) {
					inheritent_indexs.add(index);
				}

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

		List<Cell> inherent_postitions = new ArrayList<Cell>();

		// ************matrix part**********************
		int[][] matrix = new int[size][size];
		int row = 0;
		for (int index = 2; index < 2 + size; index++) {
			line = lines.get(index);
			String[] tmp = StringUtils.split(line, " ");
			for (int col = 0; col < size; col++) {
				int val = 0;
				// A plain "0" cell is skipped at once. Otherwise each counted position k whose
				// character is not '0' adds one to depcount, so depcount counts kinds, not cells:
				// a cell flagging both Call and Use adds 2 but still stores 1. Any non-"0" cell
				// must be longer than the largest counted position, or charAt throws.
				if (!tmp[col].equalsIgnoreCase("0")) {

					boolean inhe = false;
					for (int k : map1) {
						if (tmp[col].charAt(k) != '0') {
							depcount++;
							val = 1;
							if (inheritent_indexs.contains(k))
								inhe = true;
						}
					}
					if (inhe) {
						Cell one = new Cell(row, col);
						inherent_postitions.add(one);
					}
				}

				matrix[row][col] = val;
			}
			row++;
		}
		dsm.matrix = matrix;

		// *********************file part***********************************
		for (int index = 2 + size; index < 2 + size + size; index++) {
			line = lines.get(index);
			dsm.files.add(line);
		}
		dsm.depCount = depcount;

		// api counts columns holding at least apiThred (5) ones, i.e. files that five or more rows
		// depend on.
		for (int j = 0; j < size; j++) {
			int count = 0;
			for (int i = 0; i < size; i++) {
				int val = matrix[i][j];
				if (val == 1)
					count++;
			}
			if (count >= apiThred)
				api++;
		}

		// mv counts files whose row and column are both all zero, with no dependency in or out.
		for (int i = 0; i < size; i++) {
			boolean mvflag = true;
			for (int m = 0; m < size; m++) {
				int val1 = matrix[i][m];
				int val2 = matrix[m][i];
				if (val1 == 1 || val2 == 1)
					mvflag = false;
			}
			if (mvflag)
				mv++;
		}

		// Scanning only j >= i counts each mutual pair once; a file with a 1 on its own diagonal
		// also counts once, through j == i.
		for (int i = 0; i < size; i++) {
			boolean cycleflag = false;
			for (int j = i; j < size; j++) {
				int val1 = matrix[i][j];
				int val2 = matrix[j][i];

				if (val1 == 1 && val2 == 1)
					cycleflag = true;
				if (cycleflag) {
					cycle++;
					cycleflag = false;
				}
			}
		}

		// improper inheritance
		{
			// For each inheritance cell (r,c), if (c,r) is one too, the pair plus each third file
			// depending on both r and c adds to tmp_count, and the total is halved because the
			// pair is seen from both ends. Example: cells (1,2) and (2,1), with file 0 depending
			// on 1 and 2, give 4, halved to 2. A one-way inheritance cell adds each such third
			// file straight to improperi.
			int tmp_count = 0;
			for (Cell one_cell : inherent_postitions) {
				int tmprow = one_cell.row;
				int tmpcol = one_cell.col;
				if (inherent_postitions.contains(new Cell(tmpcol, tmprow))) {
					tmp_count++;
					System.out.println("inheritent each other " + ID);
					for (int i = 0; i < size; i++) {
						if (i == tmprow || i == tmpcol)
							continue;
						if (matrix[i][tmprow] == 1 && matrix[i][tmpcol] == 1) {
							tmp_count++;
						}
					}

				} else {
					for (int i = 0; i < size; i++) {
						if (i == tmprow || i == tmpcol)
							continue;
						if (matrix[i][tmprow] == 1 && matrix[i][tmpcol] == 1) {
							improperi++;
						}
					}
				}
			}
			tmp_count = tmp_count / 2;
			improperi = improperi + tmp_count;
		}

		dsm.cycle = cycle;
		dsm.api = api;
		dsm.mv = mv;
		dsm.improperi = improperi;

		return dsm;
	}

	/**
	 * Row/column pair with value equality, so List.contains can look up the reversed position
	 * (col,row).
	 */
	public static class Cell {
		public int row = -1;
		public int col = -1;

		public Cell(int row, int col) {
			this.row = row;
			this.col = col;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + col;
			result = prime * result + row;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Cell other = (Cell) obj;
			if (col != other.col)
				return false;
			if (row != other.row)
				return false;
			return true;
		}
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
