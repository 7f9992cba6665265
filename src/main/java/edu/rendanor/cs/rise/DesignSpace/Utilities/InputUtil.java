package edu.rendanor.cs.rise.DesignSpace.Utilities;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.minos.dsm.WeightedFileParser;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Readers for the plain input files of the design-space tools.
 */
public class InputUtil {

	/**
	 * Reads a leading-class file: one element name a line; blank lines are skipped and names are
	 * trimmed.
	 *
	 * @throws UncheckedIOException when the file cannot be read
	 */
	public static Set<String> loadRules(String path) {
		// LinkedHashSet keeps file order and drops repeated names. The set is returned to the
		// caller and can be changed, as Split.run does with retainAll.
		Set<String> rules = new LinkedHashSet<String>();
		try {
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				String name = line.trim();
				if (!name.isEmpty())
					rules.add(name);
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read leading classes from " + path, e);
		}
		return rules;
	}

	/**
	 * Reads a history DSM: a DSM text file of co-change counts, each nonzero cell an edge weighted
	 * with its count.
	 *
	 * @throws IllegalArgumentException when the file cannot be read or is no count matrix
	 */
	public static WeightedDigraph<String> loadHdsm(String path) {
		try {
			// This count parser is distinct from the one that reads the structure DSM.
			return WeightedFileParser.load(new File(path));
		} catch (MinosException e) {
			throw new IllegalArgumentException("Cannot read history dsm from " + path, e);
		}
	}
}
