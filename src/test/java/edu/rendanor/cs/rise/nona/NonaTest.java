/*
 * Tests the nona command line: option and plugin errors, non-fatal plugin failures, the DSM
 * writer's choice of contexts by environment state, propagation cost, and one full pipeline run in
 * a child JVM. In-process runs go through run, which wraps the given standard input and the shared
 * out and err buffers in a fresh Environment. PropagationCost is also driven directly on an
 * environment, where execute reads the primary context's dependency and replaces it.
 */
package edu.rendanor.cs.rise.nona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.rise.civitas.dsm.FileWriter;
import edu.rendanor.cs.rise.civitas.propagation.PropagationCost;
import edu.rendanor.cs.rise.tellus.ConstraintNetwork;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.util.Digraph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NonaTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared across every run in a test, so checks use contains on the accumulated text.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	/** Runs the program in this JVM with the given standard input; returns the exit status. */
	int run(String input, String... args) {
		Environment env = new Environment(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
				new PrintStream(out, true), new PrintStream(err, true));
		return Nona.run(env, args);
	}

	static void write(File file, String text) throws Exception {
		// Parent folders are created first, so nested paths such as IN/core.clsx can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The README example, in a child JVM run in the folder holding core.dsm: the DSM name is
	 * derived from the project name, the clustering read from -d, the closure written to -o.
	 */
	@Test
	public void pipelineDerivesDsmNameAndWritesClosure() throws Exception {
		File dir = tmp.getRoot();
		// b depends on a and c depends on b: row b marks column a, and row c marks column b.
		write(new File(dir, "core.dsm"), "3\n0 0 0\n1 0 0\n0 1 0\na\nb\nc\n");
		write(new File(dir, "IN/core.clsx"), "<group name=\"root\"><item name=\"c\"/><item name=\"b\"/><item name=\"a\"/></group>");
		// Prefers the class path that surefire records for tests, falling back to the JVM's own.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// The child runs in dir, so the relative -d IN and -o OUT resolve inside the temporary
		// folder.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
				Nona.class.getName(), "empty-project", "dsm-parser", "clsx-parser", "propagation-cost", "dsm-writer",
				"-name", "core", "-d", "IN", "-o", "OUT").directory(dir).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, p.waitFor());
		// The chain's closure, with each vertex reaching itself, fills 6 of the 9 cells: 6 / 9 =
		// 0.666.
		assertTrue(output, output.contains("propagation cost: 0.666"));
		// rows in the clustering's order c, b, a; c now depends on a through b
		assertEquals(Arrays.asList("3", "1 1 1", "0 1 1", "0 0 1", "c", "b", "a"),
				Files.readAllLines(new File(dir, "OUT/core.dsm").toPath()));

		// without -name the project is not made (reported, not fatal) and the derived name fails
		p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
				Nona.class.getName(), "empty-project", "dsm-parser").directory(dir).redirectErrorStream(true).start();
		output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(1, p.waitFor());
		assertTrue(output, output.contains("empty-project: Must specify name for project."));
		assertTrue(output, output.contains("dsm-parser: "));
	}

	@Test
	public void commandLineErrors() {
		// An unknown option exits 1 and prints the usage after the error.
		assertEquals(1, run("", "size", "-nosuch"));
		assertTrue(err.toString().contains("Unknown option: -nosuch"));
		assertTrue(err.toString().contains("Usage: Nona"));
		assertEquals(1, run("", "empty-project", "-name"));
		assertTrue(err.toString().contains("Missing value for option: -name"));
		// An argument after the options is not taken as a plugin and is rejected.
		assertEquals(1, run("", "empty-project", "-name", "x", "size"));
		assertTrue(err.toString().contains("Unexpected argument: size"));
		assertEquals(1, run("", "nosuch", "-name", "x"));
		assertTrue(err.toString().contains("Unknown plugin: nosuch"));
		// A call with no arguments also exits 1.
		assertEquals(1, run(""));
	}

	/** A plugin whose failure is not fatal is left out; the rest of the pipeline runs. */
	@Test
	public void nonFatalFailureKeepsRunning() {
		// The single newline answers pause, and size then reports the name core that rename set.
		assertEquals(0, run("\n", "empty-project", "rename", "pause", "size", "-name", "core"));
		assertEquals("", err.toString());
		assertTrue(out.toString().contains("Press enter to continue.core\nVariables: 0"));
		err.reset();
		// Without -name, rename reports its failure on err, yet the run still exits 0.
		assertEquals(0, run("", "rename", "timer"));
		assertTrue(err.toString().contains("rename: Must specify name for ACN."));
	}

	@Test
	public void writerDefaultSelectionFollowsState() throws Exception {
		Environment env = new Environment(System.in, new PrintStream(out), new PrintStream(err));
		env.setPrimaryContext(context("full"));
		env.addAllAuxiliaryContexts(Arrays.asList(context("full-1"), context("full-2")));
		File decomposed = tmp.newFolder();
		FileWriter writer = new FileWriter();
		writer.initialize("-o", decomposed.getPath());
		// In DECOMPOSED state the writer defaults to the auxiliary contexts only.
		env.setState(Environment.State.DECOMPOSED);
		writer.execute(env);
		assertEquals(Arrays.asList("full-1.dsm", "full-2.dsm"), sorted(decomposed.list()));

		File plain = tmp.newFolder();
		writer = new FileWriter();
		writer.initialize("-o", plain.getPath());
		// In RECOMPOSED state it writes only the primary context.
		env.setState(Environment.State.RECOMPOSED);
		writer.execute(env);
		assertEquals(Arrays.asList("full.dsm"), sorted(plain.list()));

		File all = tmp.newFolder();
		writer = new FileWriter();
		// -dsm-all writes the primary context and every auxiliary context regardless of state.
		writer.initialize("-o", all.getPath(), "-dsm-all");
		writer.execute(env);
		assertEquals(Arrays.asList("full-1.dsm", "full-2.dsm", "full.dsm"), sorted(all.list()));
	}

	@Test
	public void propagationCostOfChainAndClosure() throws Exception {
		Digraph<String> chain = new Digraph<String>();
		chain.addEdge("a", "b");
		chain.addEdge("b", "c");
		// For the chain a -> b -> c, counting each vertex as reaching itself, a reaches 3, b
		// reaches 2 and c reaches 1, so 6 of 9.
		assertEquals(6.0 / 9, PropagationCost.calculatePropagationCost(chain), 1e-9);

		Environment env = new Environment(System.in, new PrintStream(out), new PrintStream(err));
		env.getPrimaryContext().setDependency(chain);
		// execute replaces the primary dependency with its transitive closure, self edges
		// included.
		new PropagationCost().execute(env);
		Digraph<String> closure = env.getPrimaryContext().getDependency();
		assertTrue(closure.containsEdge("a", "c"));
		assertTrue(closure.containsEdge("b", "b"));
		assertFalse(closure.containsEdge("c", "a"));
		assertEquals(6, closure.edges().size());
	}

	/**
	 * Each context gets a network named for its output file and one edge, so there is a DSM to
	 * write.
	 */
	private static Context context(String name) {
		Context context = new Context();
		context.setConstraintNetwork(new ConstraintNetwork(name));
		Digraph<String> dsm = new Digraph<String>();
		dsm.addEdge("x", "y");
		context.setDependency(dsm);
		return context;
	}

	/**
	 * Sorts in place because File.list gives no fixed order.
	 */
	private static java.util.List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
