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
		return BiWeightedFileParser.graph(DsmText.read(file)).toDigraph();
	}
}
