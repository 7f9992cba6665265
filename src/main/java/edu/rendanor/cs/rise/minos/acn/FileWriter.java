/*
 * Writes a context back as ACN text: the network line, one line per variable with its domain, then
 * the constraints and the dominance pairs, each in iteration order.
 */
package edu.rendanor.cs.rise.minos.acn;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.tellus.Constraint;
import edu.rendanor.cs.rise.tellus.ConstraintNetwork;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.util.Graph;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes a context's constraint network and dominance pairs in the ACN text form that
 * {@link FileParser} reads.
 */
public final class FileWriter {

	private FileWriter() {
	}

	public static void save(Context context, File file) throws MinosException {
		ConstraintNetwork network = context.getConstraintNetwork();
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))) {
			out.println("network " + network.getName());
			for (String variable : network.getVariableNames())
				out.println("variable " + variable + " " + String.join(" ", network.getVariableDomain(variable)));
			for (Constraint constraint : network.getConstraints())
				out.println("constraint " + constraint);
			for (Graph.Edge<String> pair : context.getDominance())
				out.println("dominance " + pair.first() + " " + pair.second());
			// PrintWriter does not throw on write failures; checkError flushes and reports whether
			// any occurred.
			if (out.checkError())
				throw new MinosException("Cannot write " + file);
		} catch (IOException e) {
			throw new MinosException("Cannot write " + file, e);
		}
	}
}
