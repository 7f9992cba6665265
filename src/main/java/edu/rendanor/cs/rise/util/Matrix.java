package edu.rendanor.cs.rise.util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A square matrix of values V with one label L per row (and column), stored sparsely: only the
 * cells that were set hold a value.
 */
public class Matrix<V, L> {

	/**
	 * Held as given, so length() follows later changes to the list.
	 */
	private final List<L> labels;
	/** Row index to (column index to value), both in index order. */
	private final Map<Integer, Map<Integer, V>> cells = new TreeMap<Integer, Map<Integer, V>>();

	public Matrix(List<L> labels) {
		this.labels = labels;
	}

	/**
	 * Indices are not checked against length(), so any pair of ints can be stored.
	 */
	public void set(int row, int col, V value) {
		Map<Integer, V> cols = cells.get(row);
		// A row gets its column map on its first set, so get on an unset row returns null without
		// creating one.
		if (cols == null) {
			cols = new TreeMap<Integer, V>();
			cells.put(row, cols);
		}
		cols.put(col, value);
	}

	/** The value of the cell, or null when it was never set. */
	public V get(int row, int col) {
		Map<Integer, V> cols = cells.get(row);
		return cols == null ? null : cols.get(col);
	}

	/** The number of rows (and columns). */
	public int length() {
		return labels.size();
	}

	public List<L> getLabels() {
		return labels;
	}

	/** The cells that were set, keyed by row, then column; a live view. */
	public Map<Integer, Map<Integer, V>> getAllCells() {
		// Writes through the returned map change this matrix.
		return cells;
	}
}
