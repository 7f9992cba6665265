package edu.rendanor.cs.rise.ArchDRH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.rise.minos.cluster.FileParser;
import edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Cluster (-c) and split (-s) through CommandLine, i.e. Clusterer and ClusterSplitter. */
public class CommandLineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void clusterThenSplit() throws Exception {
		// Api <- Impl (Implement), Impl <-> Helper (Call, a cycle), App <- Impl (Use), Idle alone
		File dsm = new File(tmp.getRoot(), "B.dsm");
		// Each cell is a bit string in the header's type order [Call,Use,Implement]. For example,
		// 001 is Implement and 100 is Call. Row Impl, column Api reads Impl -> Api.
		Files.write(dsm.toPath(), ("[Call,Use,Implement]\n5\n0 0 0 0 0\n001 0 100 0 0\n0 100 0 0 0\n"
				+ "0 010 0 0 0\n0 0 0 0 0\nApi\nImpl\nHelper\nApp\nIdle\n").getBytes("UTF-8"));
		File rules = new File(tmp.getRoot(), "rules.txt");
		// A rules file lists one element name per line.
		Files.write(rules.toPath(), "Impl\n".getBytes("UTF-8"));
		// Given without an extension, the -c run writes clsx + ".clsx", the path the split run
		// reads.
		String clsx = new File(tmp.getRoot(), "drh").getPath();

		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			CommandLine.main(new String[] { "-c", "-inDsm", dsm.getPath(), "-outClsx", clsx });
			CommandLine.main(new String[] { "-s", "-inDsm", dsm.getPath(), "-inClsx", clsx + ".clsx", "-rules",
					rules.getPath(), "-o", tmp.getRoot().getPath(), "-drspace", "space" });
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("Load dsm from file: " + dsm.getPath() + " size:5"));
		Clustering drh = FileParser.load(new File(clsx + ".clsx"));
		Clustering isolated = null;
		for (Clustering c : drh)
			if (c.getName().equals("I0"))
				isolated = c;
		assertEquals(Arrays.asList("Idle"), isolated.items());
		assertEquals(5, drh.items().size());

		// Impl, its dependents Helper and App, and the clusters holding them; not Api, not Idle
		HashSet<String> kept = new HashSet<String>(Arrays.asList("Impl", "Helper", "App"));
		// -drspace "space" writes space.clsx and space.dsm into the -o folder.
		assertEquals(kept, new HashSet<String>(FileParser.load(new File(tmp.getRoot(), "space.clsx")).items()));
		assertEquals(kept, BiWeightedFileParser.load(new File(tmp.getRoot(), "space.dsm")).vertices());
		assertTrue(out.toString().contains("Split out 3 elements"));

		// the same space through the path constructor: the dsm's hierarchy split on the leading clsx's items
		File lead = new File(tmp.getRoot(), "lead.clsx");
		Files.write(lead.toPath(), "<group name=\"lead\"><item name=\"Impl\"/></group>".getBytes("UTF-8"));
		File saved = new File(tmp.getRoot(), "saved.clsx");
		new ClusterSplitter(dsm.getPath(), lead.getPath(), null).saveTo(saved.getPath());
		assertEquals(kept, new HashSet<String>(FileParser.load(saved).items()));
	}
}
