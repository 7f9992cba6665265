package edu.rendanor.cs.rise.minos.dsm;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.Graph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The DSM text format, as the parsers and writers of this package and io.dsm.DsmLoader read it:
 * line 1 the dependency types <code>[Call,Use,...]</code> (absent in count matrices), line 2 the
 * size n, then n rows of n space-separated cells, then n element names, one a line. A cell is
 * <code>0</code> for no dependency, else one character per type (or a count). Row i, column j set
 * means element i depends on element j.
 */
public final class DsmText {

	/** The dependency types of line 1, or null when the file has no types line. */
	public final String[] types;
	/** The element names, in file order. */
	public final String[] names;
	/** cells[i][j]: the cell of row i, column j, as written. */
	public final String[][] cells;

	private DsmText(String[] types, String[] names, String[][] cells) {
		this.types = types;
		this.names = names;
		this.cells = cells;
	}

	/** Whether the cell marks a dependency: it holds a character other than '0'. */
	public static boolean isSet(String cell) {
		// An empty cell is not set.
		for (int i = 0; i < cell.length(); i++)
			if (cell.charAt(i) != '0')
				return true;
		return false;
	}

	/**
	 * Reads the file. Blank lines before the types line and after the names are skipped.
	 *
	 * @throws MinosException when the file cannot be read or does not hold the layout
	 */
	public static DsmText read(File file) throws MinosException {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine())
				lines.add(line);
		} catch (IOException e) {
			throw new MinosException("Cannot read dsm file: " + file, e);
		}

		int at = 0;
		// Blank lines before the first line of content are skipped.
		while (at < lines.size() && lines.get(at).trim().isEmpty())
			at++;
		if (at >= lines.size())
			throw new MinosException("Empty dsm file: " + file);

		String[] types = null;
		String first = lines.get(at).trim();
		if (first.startsWith("[")) {
			// The closing bracket is optional.
			String inner = first.substring(1, first.endsWith("]") ? first.length() - 1 : first.length());
			// "[]" gives zero types rather than null. "[Call, Use]" gives {"Call", "Use"}.
			types = inner.trim().isEmpty() ? new String[0] : inner.split(",", -1);
			for (int i = 0; i < types.length; i++)
				types[i] = types[i].trim();
			at++;
		}

		int size;
		try {
			// A missing size line parses "" and fails like a non-number.
			size = Integer.parseInt(at < lines.size() ? lines.get(at).trim() : "");
		} catch (NumberFormatException e) {
			throw new MinosException("No matrix size on line " + (at + 1) + " of " + file, e);
		}
		if (size < 0)
			throw new MinosException("Negative matrix size in " + file);
		at++;
		// Example: size 3 needs 6 more lines, 3 rows then 3 names. Blank lines inside this block
		// count as rows or names. Extra lines after the names are ignored.
		if (lines.size() < at + 2 * size)
			throw new MinosException("Dsm file " + file + " holds fewer than " + size + " rows and names");

		String[][] cells = new String[size][];
		for (int i = 0; i < size; i++, at++) {
			String row = lines.get(at).trim();
			// An empty row gives no cells instead of one empty cell, so it fails the length check.
			cells[i] = row.isEmpty() ? new String[0] : row.split("\\s+");
			if (cells[i].length != size)
				throw new MinosException("Row " + (i + 1) + " of " + file + " has " + cells[i].length
						+ " cells, not " + size);
		}

		String[] names = new String[size];
		Set<String> seen = new LinkedHashSet<String>();
		for (int i = 0; i < size; i++, at++) {
			names[i] = lines.get(at).trim();
			// Names are trimmed before the duplicate check, so "a" and " a" clash.
			if (!seen.add(names[i]))
				throw new MinosException("Element " + names[i] + " is named twice in " + file);
		}
		return new DsmText(types, names, cells);
	}

	/**
	 * The element order for writing: the clustering's items that are vertices of the graph, in
	 * tree order, then the graph's other vertices in graph order. Without a clustering, the graph
	 * order.
	 */
	static List<String> order(Digraph<String> graph, Clustering clustering) {
		Set<String> order = new LinkedHashSet<String>();
		if (clustering != null)
			for (String item : clustering.items())
				if (graph.containsVertex(item))
					order.add(item);
		// A LinkedHashSet keeps each name's first position, so clustered items stay in front and
		// no name repeats.
		order.addAll(graph.vertices());
		return new ArrayList<String>(order);
	}

	/**
	 * Writes the graph: the types line when types is not null, then the matrix where cell (i, j)
	 * is the edge from element j to element i: its weight, or "1" when it has none.
	 */
	static void write(Digraph<String> graph, Clustering clustering, String[] types, File file)
			throws MinosException {
		List<String> names = order(graph, clustering);
		try (PrintWriter out = new PrintWriter(
				new OutputStreamWriter(new java.io.FileOutputStream(file), StandardCharsets.UTF_8))) {
			if (types != null)
				out.print("[" + String.join(",", types) + "]\n");
			out.print(names.size() + "\n");
			StringBuilder row = new StringBuilder();
			for (String dependent : names) {
				row.setLength(0);
				for (String dependee : names) {
					if (row.length() > 0)
						row.append(' ');
					// The edge from the column element to the row element, matching how
					// BiWeightedFileParser reads a cell.
					Graph.Edge<String> edge = graph.getEdge(dependee, dependent);
					if (edge == null)
						row.append('0');
					else
						row.append(edge.weight() == null ? "1" : edge.weight());
				}
				out.print(row.append('\n'));
			}
			for (String name : names)
				out.print(name + "\n");
			// PrintWriter swallows I/O errors, and checkError flushes and reports them.
			if (out.checkError())
				throw new MinosException("Cannot write dsm file: " + file);
		} catch (IOException e) {
			throw new MinosException("Cannot write dsm file: " + file, e);
		}
	}
}
