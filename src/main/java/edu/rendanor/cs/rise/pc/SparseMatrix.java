/*
 * Holds a square boolean matrix as a map from row index to a sorted set of column indices,
 * creating a row only on its first addEdge so empty rows take no space. size is only the declared
 * dimension, and indices are not checked against it.
 */
package edu.rendanor.cs.rise.pc;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A class to represent a sparse matrix.
 */
public class SparseMatrix {

    private final int size;
    private final Map<Integer, Set<Integer>> rows;

    public SparseMatrix(int size) {
        this.size = size;
        rows = new HashMap<Integer, Set<Integer>>();
    }

    public Boolean hasEdge(int i, int j) {
        Set<Integer> column = rows.get(i);
        if (column != null) {
            if (column.contains(j)) {
                return true;
            }
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * Adding an entry that already exists leaves the row unchanged.
     */
    public void addEdge(int i, int j) {
        if (rows.containsKey(i)) {
            rows.get(i).add(j);
        }
        else {
            Set<Integer> row = new TreeSet<Integer>();
            row.add(j);
            rows.put(i, row);
        }
    }

    public int getSize() {
        return size;
    }

    /**
     * Counts stored entries, including diagonal ones.
     */
    public int edgeCount() {
        int sum = 0;
        for (int i : rows.keySet()) {
            sum += rows.get(i).size();
        }
        return sum;
    }

    /**
     * Returns the map's live key view, so callers must not add rows while iterating it.
     */
    public Set getRowIndices() {
        return rows.keySet();
    }

    /**
     * Returns null for a row that has no entries.
     */
    public Set getRow(int i) {
        return rows.get(i);
    }

    public void removeRows(Set rows) {
        for (int i : (Set<Integer>) rows) {
            this.rows.remove(i);
        }
    }

    public boolean isEmpty() {
        if (rows.size() == 0) {
            return true;
        }
        else {
            return false;
        }
    }
}
