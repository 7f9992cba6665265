package edu.rendanor.cs.rise.minos.dsm;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.File;

/**
 * Writes a dependency graph as a DSM text file: the edge from element j to element i sets the
 * cell in row i, column j. Rows follow the clustering's item order when a clustering is given
 * (elements outside it come last), else the graph's vertex order.
 */
public final class FileWriter {

	private FileWriter() {
	}

	/** Writes the graph without a types line; a cell holds the edge's weight, or 1. */
	public static void save(Digraph<String> graph, Clustering clustering, File file) throws MinosException {
		DsmText.write(graph, clustering, null, file);
	}

	/**
	 * Writes the graph with the types of the DSM loaded last by BiWeightedFileParser on line 1
	 * (no types line when it had none); a cell holds the edge's weight.
	 */
	public static void saveweighted(WeightedDigraph<String> graph, Clustering clustering, File file)
			throws MinosException {
		String[] types = BiWeightedFileParser.dpTypes;
		DsmText.write(graph, clustering, types == null || types.length == 0 ? null : types, file);
	}

	/** Writes the graph with the given types on line 1 (none when empty); a cell holds the edge's weight. */
	public static void saveweighted(WeightedDigraph<String> graph, Clustering clustering, String[] types, File file)
			throws MinosException {
		DsmText.write(graph, clustering, types == null || types.length == 0 ? null : types, file);
	}
}
