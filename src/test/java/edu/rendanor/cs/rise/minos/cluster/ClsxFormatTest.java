/*
 * Checks that a clustering tree saved as a clsx XML file loads back with the same names, nesting,
 * order and parent links. The File and Reader load overloads are both compared against one
 * expected shape string. Unknown elements, a nameless item and unclosed XML must raise a
 * MinosException with a message.
 */
package edu.rendanor.cs.rise.minos.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClsxFormatTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Renders the tree as name{child;child;} and asserts that each child's parent is the node it
	 * sits under, so a loader that leaves parents unset fails here.
	 */
	static String shape(Clustering c) {
		if (c instanceof ClusterItem)
			return c.getName();
		StringBuilder b = new StringBuilder(c.getName()).append('{');
		for (Clustering x : c) {
			assertSame(c, x.getParent());
			b.append(shape(x)).append(';');
		}
		return b.append('}').toString();
	}

	@Test
	public void roundTripKeepsNamesNestingAndOrder() throws Exception {
		ClusterSet root = new ClusterSet("root");
		ClusterSet layer = new ClusterSet("L0", root);
		root.addCluster(layer);
		// Markup characters and quotes in a name must be escaped on save and restored on load.
		ClusterSet module = new ClusterSet("a<b> & \"c\"", layer);
		layer.addCluster(module);
		// Z is added before A to check that items keep insertion order instead of being sorted.
		module.addCluster(new ClusterItem("pkg/Z.java", module));
		module.addCluster(new ClusterItem("pkg/A.java", module));
		layer.addCluster(new ClusterSet("empty", layer));
		root.addCluster(new ClusterItem("top", root));

		File file = new File(tmp.getRoot(), "t.clsx");
		FileWriter.save(root, file);
		String expected = "root{L0{a<b> & \"c\"{pkg/Z.java;pkg/A.java;};empty{};};top;}";
		assertEquals(expected, shape(FileParser.load(file)));
		assertEquals(expected, shape(FileParser.load(new FileReader(file))));
		// items() lists leaves depth-first, including those nested inside groups.
		assertEquals(Arrays.asList("pkg/Z.java", "pkg/A.java", "top"), FileParser.load(file).items());
	}

	@Test
	public void unknownElementsAndBrokenXmlAreRejected() {
		String[] bad = { "<group name=\"r\"><module name=\"m\"/></group>", "<group name=\"r\"><item/></group>",
				"<group name=\"r\">" };
		for (String text : bad) {
			try {
				FileParser.load(new StringReader(text));
				fail("accepted: " + text);
			} catch (MinosException expected) {
				assertTrue(expected.getMessage() != null);
			}
		}
	}
}
