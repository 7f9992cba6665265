/*
 * Reads an ACN text file line by line into a new context, building its constraint network and
 * dominance pairs as statements arrive. Each non-blank, non-comment line is split on whitespace
 * and dispatched on its first word. Constraint lines are split on =>, && and || into assignments,
 * each checked against the declared domains. Any malformed line ends the load with a
 * MinosException that names the file and line.
 */
package edu.rendanor.cs.rise.minos.acn;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.tellus.Constraint;
import edu.rendanor.cs.rise.tellus.ConstraintNetwork;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.tellus.da.Assign;
import edu.rendanor.cs.rise.util.Graph;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an ACN file into a context. One statement a line; blank lines and lines starting with
 * '#' are skipped:
 * <pre>
 * network NAME
 * variable NAME VALUE...
 * constraint VAR = VALUE &amp;&amp; ... =&gt; VAR = VALUE || ...
 * dominance DESIGN_RULE DOMINATED
 * </pre>
 * The network line comes first; a variable is declared before a constraint or dominance pair
 * names it.
 */
public final class FileParser {

	private FileParser() {
	}

	public static Context load(File file) throws MinosException {
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			Context context = new Context();
			ConstraintNetwork network = null;
			String line;
			int number = 0;
			while ((line = reader.readLine()) != null) {
				number++;
				// Trimming first lets indented statements and indented '#' comments through, but a
				// '#' later in a line is not stripped.
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] words = line.split("\\s+");
				// Line numbers count every line read, skipped ones included, so "model.acn:7: "
				// points at the seventh line of the file.
				String where = file.getName() + ":" + number + ": ";
				// Checking this before the switch ensures network is non-null in every later case.
				if (network == null && !words[0].equals("network"))
					throw new MinosException(where + "expected 'network NAME' first");
				switch (words[0]) {
				case "network":
					if (network != null || words.length != 2)
						throw new MinosException(where + "expected one 'network NAME' line");
					network = new ConstraintNetwork(words[1]);
					context.setConstraintNetwork(network);
					break;
				case "variable":
					if (words.length < 3)
						throw new MinosException(where + "a variable needs a name and at least one value");
					// A declared variable is recognised by its non-null domain.
					if (network.getVariableDomain(words[1]) != null)
						throw new MinosException(where + "variable declared twice: " + words[1]);
					// The words after the name form the domain, so "variable x a b" gives x the
					// values a and b.
					network.addVariable(words[1], Arrays.asList(words).subList(2, words.length));
					break;
				case "constraint":
					// The text after the keyword comes from the trimmed line, not from the words,
					// so spacing inside terms does not matter.
					network.addConstraint(parseConstraint(network, line.substring(words[0].length()).trim(), where));
					break;
				case "dominance":
					if (words.length != 3)
						throw new MinosException(where + "expected 'dominance DESIGN_RULE DOMINATED'");
					checkVariable(network, words[1], where);
					checkVariable(network, words[2], where);
					context.getDominance().add(new Graph.Edge<String>(words[1], words[2], null));
					break;
				default:
					throw new MinosException(where + "unknown statement: " + words[0]);
				}
			}
			// A file of only blank or comment lines reaches here.
			if (network == null)
				throw new MinosException(file.getName() + ": no network");
			return context;
		} catch (IOException e) {
			throw new MinosException("Cannot read " + file, e);
		}
	}

	private static Constraint parseConstraint(ConstraintNetwork network, String text, String where)
			throws MinosException {
		// The -1 limit keeps empty trailing pieces, so "a = 1 =>" yields an empty conclusion term
		// that parseTerm rejects instead of a dropped side.
		String[] sides = text.split("=>", -1);
		if (sides.length > 2)
			throw new MinosException(where + "more than one '=>'");
		List<Assign> premise = new ArrayList<Assign>();
		// Without => the premise stays empty and the whole text is the conclusion's disjunction.
		if (sides.length == 2)
			for (String term : sides[0].split("&&", -1))
				premise.add(parseTerm(network, term, where));
		List<Assign> conclusion = new ArrayList<Assign>();
		for (String term : sides[sides.length - 1].split("\\|\\|", -1))
			conclusion.add(parseTerm(network, term, where));
		return new Constraint(premise, conclusion);
	}

	private static Assign parseTerm(ConstraintNetwork network, String term, String where) throws MinosException {
		// Splitting on '=' with -1 rejects both "a =" (empty value) and "a == 1" (three parts).
		String[] parts = term.split("=", -1);
		if (parts.length != 2 || parts[0].trim().isEmpty() || parts[1].trim().isEmpty())
			throw new MinosException(where + "expected 'variable = value', got '" + term.trim() + "'");
		String variable = parts[0].trim();
		String value = parts[1].trim();
		checkVariable(network, variable, where);
		// The checkVariable call above guarantees the domain is non-null here.
		if (!network.getVariableDomain(variable).contains(value))
			throw new MinosException(where + "value " + value + " not in the domain of " + variable);
		return new Assign(variable, value);
	}

	private static void checkVariable(ConstraintNetwork network, String variable, String where)
			throws MinosException {
		if (network.getVariableDomain(variable) == null)
			throw new MinosException(where + "unknown variable: " + variable);
	}
}
