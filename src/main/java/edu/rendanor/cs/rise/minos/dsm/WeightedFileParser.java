package edu.rendanor.cs.rise.minos.dsm;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.File;

/**
 * Reads a DSM text file of integer cells (history or co-change counts; the types line may be
 * absent): a nonzero cell in row i, column j gives the edge from element j to element i, weighted
 * with the count. The diagonal is not read.
 */
public final class WeightedFileParser {

	private WeightedFileParser() {
	}

	public static WeightedDigraph<String> load(File file) throws MinosException {
		DsmText dsm = DsmText.read(file);
		WeightedDigraph<String> graph = new WeightedDigraph<String>();
		for (String name : dsm.names)
			graph.addVertex(name);
		for (int i = 0; i < dsm.names.length; i++) {
			for (int j = 0; j < dsm.names.length; j++) {
				int count;
				try {
					// Every cell is parsed, the diagonal too, so a cell that is not a number fails
					// the load even on the diagonal.
					count = Integer.parseInt(dsm.cells[i][j]);
				} catch (NumberFormatException e) {
					// Reported positions count from 1, so cells[0][2] is reported as cell (1,3).
					throw new MinosException("Cell (" + (i + 1) + "," + (j + 1) + ") of " + file
							+ " is no count: " + dsm.cells[i][j], e);
				}
				// The weight is stored as the count's decimal text, so a cell "007" gives the
				// weight "7".
				if (i != j && count != 0)
					graph.addEdge(dsm.names[j], dsm.names[i], String.valueOf(count));
			}
		}
		return graph;
	}
}
