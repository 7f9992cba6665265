package edu.rendanor.cs.rise.DesignSpace.Utilities;

import edu.rendanor.cs.rise.DesignSpace.data.item;
import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.minos.dsm.FileWriter;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Writers for the files of a design-rule space. Each writes beside a path prefix (a directory and
 * the start of a file name).
 */
public class OutputUtil {

	/**
	 * Writes PREFIX-bugs.csv: the header <code>name,bug_freq,bug_rank</code>, then one row per file
	 * of the space, in clustering order, with its frequency and rank in the bug list (0 and 0 for a
	 * file not in it).
	 */
	public static void writeSubSpaceBugInfo(Clustering space, Vector<item> bugs, String prefix) throws IOException {
		Map<String, item> byName = new HashMap<String, item>();
		// When the bug list repeats a name, the first entry wins.
		for (item bug : bugs)
			byName.putIfAbsent(bug.getName(), bug);

		// An existing file of that name is overwritten.
		File file = new File(prefix + "-bugs.csv");
		try (PrintWriter out = new PrintWriter(
				new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8))) {
			out.print("name,bug_freq,bug_rank\n");
			for (String name : space.items()) {
				item bug = byName.get(name);
				out.print(name + "," + (bug == null ? 0 : bug.getBug_freq()) + ","
						+ (bug == null ? 0 : bug.getBug_rank()) + "\n");
			}
			// PrintWriter hides write errors, so checkError, which also flushes, is checked before
			// close to raise them as IOException.
			if (out.checkError())
				throw new IOException("Cannot write " + file);
		}
	}

	/**
	 * Writes the space of the leading class ci: PREFIX.clsx (its clustering), PREFIX-sdsm.dsm (its
	 * structure DSM, with the dependency types dps on line 1) and, when ci holds one,
	 * PREFIX-hdsm.dsm (its history DSM, the co-change counts). The DSM rows follow the clustering.
	 */
	public static void writeSubSpace(String prefix, item ci, String[] dps) throws IOException {
		Clustering space = ci.getSub_space_clsx();
		try {
			// The files are written in order, so if a later write fails the earlier files stay on
			// disk.
			edu.rendanor.cs.rise.minos.cluster.FileWriter.save(space, new File(prefix + ".clsx"));
			FileWriter.saveweighted(ci.getSub_space_sdsm(), space, dps, new File(prefix + "-sdsm.dsm"));
			// The history DSM is written only when ci holds one.
			if (ci.getSub_space_hdsm() != null)
				FileWriter.save(ci.getSub_space_hdsm(), space, new File(prefix + "-hdsm.dsm"));
		} catch (MinosException e) {
			// The error is wrapped so callers need to handle only IOException.
			throw new IOException("Cannot write design-rule space " + prefix, e);
		}
	}
}
