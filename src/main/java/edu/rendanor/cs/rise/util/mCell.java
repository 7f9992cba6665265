package edu.rendanor.cs.rise.util;

/**
 * One cell of a matrix: its row, its column and its text.
 */
public class mCell {

	private final int row;
	private final int col;
	private final String v;

	/**
	 * Row and column are stored as given, without range checks.
	 */
	public mCell(int row, int col, String v) {
		this.row = row;
		this.col = col;
		this.v = v;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public String getV() {
		return v;
	}
}
