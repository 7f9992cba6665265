package edu.rendanor.cs.rise.minos.dsm;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.File;

/**
 * Reads a DSM text file with dependency types: a set cell in row i, column j gives the edge from
 * element j to element i, weighted with the cell string (one 0/1 character per type). The
 * diagonal is not read.
 */
public final class BiWeightedFileParser {

	/**
	 * The dependency types of the file loaded last (empty when it had no types line); the writer
	 * of weighted DSMs writes them back.
	 */
	public static String[] dpTypes = new String[0];

	private BiWeightedFileParser() {
	}

	public static WeightedDigraph<String> load(File file) throws MinosException {
		DsmText dsm = DsmText.read(file);
		// Every load overwrites this static field, so with several loads only the last file's
		// types remain. A file without a types line leaves an empty array, not null.
		dpTypes = dsm.types == null ? new String[0] : dsm.types;
		return graph(dsm);
	}

	/** The graph of the read file: each set cell an edge weighted with its string. */
	static WeightedDigraph<String> graph(DsmText dsm) {
		WeightedDigraph<String> graph = new WeightedDigraph<String>();
		for (String name : dsm.names)
			graph.addVertex(name);
		for (int i = 0; i < dsm.names.length; i++)
			for (int j = 0; j < dsm.names.length; j++)
				if (i != j && DsmText.isSet(dsm.cells[i][j]))
					graph.addEdge(dsm.names[j], dsm.names[i], dsm.cells[i][j]);
		return graph;
	}

	/** The loader the split and root-cover tools call; it reads the same format as load. */
	public static WeightedDigraph<String> load_2(File file) throws MinosException {
		// This also overwrites dpTypes.
		return load(file);
	}
}
