package edu.rendanor.cs.rise.minos.dsm;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.util.Digraph;

import java.io.File;

/**
 * Reads a DSM text file into a dependency graph without weights: a set cell in row i, column j
 * gives the edge from element j to element i. The diagonal is not read.
 */
public final class FileParser {

	private FileParser() {
	}

	public static Digraph<String> load(File file) throws MinosException {
		DsmText dsm = DsmText.read(file);
		Digraph<String> graph = new Digraph<String>();
		for (String name : dsm.names)
			graph.addVertex(name);
		for (int i = 0; i < dsm.names.length; i++)
			for (int j = 0; j < dsm.names.length; j++)
				if (i != j && DsmText.isSet(dsm.cells[i][j]))
					graph.addEdge(dsm.names[j], dsm.names[i]);
		return graph;
	}
}
