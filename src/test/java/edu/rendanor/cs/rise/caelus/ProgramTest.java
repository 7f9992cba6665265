/*
 * Checks the measures window's text output. The first test builds Program directly on a six-file
 * DSM and asks for propagation cost and the architecture DRH under a view that leaves out Use. The
 * resulting text is expected to give pc for the whole DSM and for the selection, a comparison with
 * the reference project closest in size, and the view's information. The second test starts main
 * in a separate JVM with a path that does not exist and checks the exit code and the message
 * printed.
 */
package edu.rendanor.cs.rise.caelus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.rise.DesignSpace.data.DependencyType;
import edu.rendanor.cs.rise.DesignSpace.data.refProject;
import edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ProgramTest {

	/** Api <- Impl, Client; Impl -> Util -> Log; Util -> Impl by Use only; Main -> Client, Impl. */
	private static File dsm() throws Exception {
		// The rows follow the header and the count, and the names follow the rows, so row and
		// column i both belong to the i-th name.
		File f = File.createTempFile("window", ".dsm");
		f.deleteOnExit();
		Files.write(f.toPath(), Arrays.asList("[Call,Use,Extend]", "6",
				"0 0 0 0 0 0",
				"011 0 0 100 0 0",
				"110 0 0 0 0 0",
				"0 010 0 0 010 0",
				"0 0 0 0 0 0",
				"0 010 100 0 0 0",
				"Api", "Impl", "Client", "Util", "Log", "Main"));
		return f;
	}

	@Test
	public void measuresOfTheWholeDsmAndOfASelectionWithComparison() throws Exception {
		File f = dsm();
		// The parser's static type names are cloned before being handed over.
		Program program = new Program(f, BiWeightedFileParser.load(f), BiWeightedFileParser.dpTypes.clone(),
				refProject.hardcodeProjectInfo());
		DependencyType selection = new DependencyType(new String[] {"Call", "Use", "Extend"});
		selection.select("Use", false);
		// Both calls append their text to the same results area, which is read once both have run.
		program.propagationCost(selection);
		program.archDRH(selection);
		String text = program.results.getText();
		// closure rows: Api 1, Impl 4, Client 2, Util 4, Log 1, Main 6: 18 of 36
		assertTrue(text, text.contains("PC for input dsm is 0.500"));
		// without Use: Api 1, Impl 3, Client 2, Util 1, Log 1, Main 3: 11 of 36
		assertTrue(text, text.contains("PC for input dsm with selection is 0.306"));
		// the smallest reference project is the closest in size
		assertTrue(text, text.contains("httpd-2.4.0 has 362 files, pc is 0.221\n the pc of this project is a lot higher (2.26 times)"));
		assertTrue(text.contains("Information for the view selection"));
		assertTrue(text.contains("archLevel reflects how many levels"));
	}

	@Test
	public void unreadableDsmPrintsTheProblemAndExits() throws Exception {
		// main ends the process, so it runs in a child JVM. Running headless lets it start without
		// a display.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), Program.class.getName(), "no/such/file.dsm")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// Exit code 1 and the path in the output show the load failure was reported.
		assertEquals(1, p.waitFor());
		assertTrue(out, out.contains("no/such/file.dsm"));
	}
}
