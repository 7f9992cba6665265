/*
 * Drives whole nona pipelines in-process on a small ACN with a design rule api and two dependent
 * variables, checking both console output and written files. Each run builds a new Environment
 * from the given standard input and the shared out and err buffers. It keeps that environment in
 * env, so a test can inspect contexts, state and stored results afterwards. Plugins are named in
 * pipeline order, for example solver before pairwise and cia, and decomposer before the stages
 * meant to work on sub-networks.
 */
package edu.rendanor.cs.rise.nona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.rendanor.cs.rise.minos.Solver;
import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.tellus.da.Automaton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The ACN jobs, each run through the nona program on one small ACN. */
public class AcnPipelineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by every run in a test, so output from earlier runs accumulates.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	/**
	 * The environment of the latest run.
	 */
	private Environment env;
	private String acn;

	@Before
	public void writeAcn() throws Exception {
		// The leading comment line is part of the file but not of the network.
		File file = tmp.newFile("D.acn");
		Files.write(file.toPath(), Arrays.asList("# a design rule and two modules", "network shop",
				"variable api rest rpc", "variable client web cli", "variable server http grpc",
				"constraint api = rest => client = web", "constraint api = rpc => server = grpc",
				"dominance api client", "dominance api server"), StandardCharsets.UTF_8);
		acn = file.getPath();
	}

	int run(String input, String... args) {
		env = new Environment(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)),
				new PrintStream(out, true), new PrintStream(err, true));
		return Nona.run(env, args);
	}

	String dir() throws Exception {
		return tmp.newFolder().getPath();
	}

	static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void sizeAndMissingFile() {
		assertEquals(0, run("", "acn-parser", "size", "-f", acn));
		// Removing carriage returns keeps the comparison independent of the platform line
		// separator.
		assertEquals("shop\nVariables: 3\nConstraints: 2\nDominance: 2\n", out.toString().replace("\r", ""));
		// Without -f the parser fails with exit status 1, and its error is prefixed with the
		// plugin name.
		assertEquals(1, run("", "acn-parser", "size"));
		assertEquals("acn-parser: Missing input ACN file.\n", err.toString().replace("\r", ""));
	}

	@Test
	public void writtenAcnLoadsAgain() throws Exception {
		String o = dir();
		assertEquals(0, run("", "acn-parser", "acn-writer", "-f", acn, "-o", o));
		File written = new File(o, "shop.acn");
		// The written file is the source without its comment line, and it is named after the
		// network rather than the input file.
		assertEquals(lines(new File(acn)).subList(1, 9), lines(written));
		assertEquals(0, run("", "acn-parser", "size", "-f", written.getPath()));
	}

	@Test
	public void decomposedSolvedAndComposedMatchesSolvedWhole() throws Exception {
		assertEquals(0, run("", "acn-parser", "solver", "-f", acn));
		Object whole = env.getPrimaryContext().getSolutions();
		// There are 4 designs: rest fixes client to web and leaves server 2 ways, while rpc fixes
		// server to grpc and leaves client 2 ways.
		assertEquals(4, env.getPrimaryContext().getSolutions().size());

		assertEquals(0, run("", "acn-parser", "decomposer", "solver", "composer", "-f", acn));
		// After composition the state is RECOMPOSED, and the primary solutions must equal those
		// from solving the whole network.
		assertEquals(Environment.State.RECOMPOSED, env.getState());
		assertEquals(2, env.getAuxiliaryContexts().size());
		assertEquals(whole, env.getPrimaryContext().getSolutions());
		Context sub = env.getAuxiliaryContexts().get(0);
		// Each sub-network keeps the solutions it was solved to.
		assertEquals(Solver.solve(sub.getConstraintNetwork()), sub.getSolutions());
	}

	@Test
	public void pairwiseDependencyWrittenAsDsm() throws Exception {
		String o = dir();
		assertEquals(0, run("", "acn-parser", "solver", "pairwise", "dsm-writer", "-f", acn, "-o", o));
		// client and server depend on api; the dominated variables force nothing on it
		assertEquals(Arrays.asList("3", "0 0 0", "1 0 0", "1 0 0", "api", "client", "server"),
				lines(new File(o, "shop.dsm")));
	}

	@Test
	public void composedDependencyWrittenAsTheWholeDsm() throws Exception {
		File app = tmp.newFile("app.acn");
		Files.write(app.toPath(), Arrays.asList("network app", "variable ui web cli", "variable api rest rpc",
				"variable db sql nosql", "variable cache on off", "constraint ui = web => api = rest",
				"constraint api = rpc => db = nosql", "constraint db = nosql => cache = on", "dominance api ui"),
				StandardCharsets.UTF_8);
		String composed = dir(), whole = dir();
		assertEquals(0, run("", "acn-parser", "decomposer", "solver", "pairwise", "composer", "dsm-writer", "-f",
				app.getPath(), "-o", composed));
		assertEquals(0, run("", "acn-parser", "solver", "pairwise", "dsm-writer", "-f", app.getPath(), "-o", whole));
		// Rows run ui, api, db, cache; api, db and cache each mark the other two, and api's row
		// has no mark under ui, matching dominance api ui.
		assertEquals(Arrays.asList("4", "0 1 0 0", "0 0 1 1", "0 1 0 1", "0 1 1 0", "ui", "api", "db", "cache"),
				lines(new File(whole, "app.dsm")));
		// Dependency derived per sub-network and then composed must match the dependency derived
		// from the whole network.
		assertEquals(lines(new File(whole, "app.dsm")), lines(new File(composed, "app.dsm")));
	}

	@Test
	public void decomposedNetworksWrittenOnePerFile() throws Exception {
		String o = dir();
		assertEquals(0, run("", "acn-parser", "decomposer", "acn-writer", "-f", acn, "-o", o));
		List<String> names = Arrays.asList(new File(o).list());
		// File.list gives no fixed order, so the names are sorted before comparing.
		names.sort(null);
		assertEquals(Arrays.asList("shop-1.acn", "shop-2.acn"), names);
		// shop-1 carries only the design rule api, the variable client, and the constraint and
		// dominance between them.
		assertEquals(Arrays.asList("network shop-1", "variable api rest rpc", "variable client web cli",
				"constraint api = rest => client = web", "dominance api client"), lines(new File(o, "shop-1.acn")));
	}

	@Test
	public void writerInitializedAgainAfterDecompositionWritesTheSubnetworks() throws Exception {
		assertEquals(0, run("", "acn-parser", "-f", acn));
		edu.rendanor.cs.rise.civitas.acn.FileWriter writer = new edu.rendanor.cs.rise.civitas.acn.FileWriter();
		String full = dir(), subs = dir();
		// One writer is reused: initialize sets the output folder again, and execute writes
		// whatever the given environment holds.
		writer.initialize("-o", full);
		writer.execute(env);
		assertEquals(0, run("", "acn-parser", "decomposer", "-f", acn));
		writer.initialize("-o", subs);
		// After decomposition the same writer writes the two sub-networks instead of the whole
		// network.
		writer.execute(env);
		List<String> names = Arrays.asList(new File(subs).list());
		names.sort(null);
		assertEquals(Arrays.asList("shop-1.acn", "shop-2.acn"), names);
	}

	@Test
	public void changeImpactFromTypedDesign() throws Exception {
		String o = dir();
		// "web " is not in the domain and is asked again
		String input = "rest\nweb \nweb\nhttp\napi = rpc\n\n";
		assertEquals(0, run(input, "acn-parser", "solver", "cia", "-f", acn, "-da-output", o + "/A.dot", "-da-dot"));
		// The client prompt appears twice because the first answer was rejected.
		assertTrue(out.toString().contains("client [web, cli]: client [web, cli]: server"));
		// S1 is the design after api = rpc: server is forced to grpc while client keeps web.
		assertEquals(Arrays.asList("digraph automaton {",
				"  S0 [label=\"S0\\napi = rest\\nclient = web\\nserver = http\"];",
				"  S1 [label=\"S1\\napi = rpc\\nclient = web\\nserver = grpc\"];", "  S0 -> S1 [label=\"api = rpc\"];",
				"}"), lines(new File(o, "A.dot")));
		assertEquals(2, ((Automaton) env.get("change.impact.da")).getStates().size());

		assertEquals(0, run(input, "acn-parser", "solver", "cia", "-f", acn, "-da-output", o + "/S.dot", "-da-simple-dot"));
		// -da-simple-dot labels each state with its name only.
		assertTrue(lines(new File(o, "S.dot")).contains("  S1 [label=\"S1\"];"));
		// With decomposer in the pipeline, the XML form still records the change on the S0 -> S1
		// transition.
		assertEquals(0, run(input, "acn-parser", "decomposer", "solver", "cia", "-f", acn, "-da-output", o + "/A.xml", "-da-xml"));
		String xml = String.join("\n", lines(new File(o, "A.xml")));
		assertTrue(xml, xml.contains("<transition from=\"S0\" to=\"S1\">\n    <assign variable=\"api\" value=\"rpc\"/>"));

		// a change line without "=" is skipped
		assertEquals(0, run("rest\nweb\nhttp\napi rpc\napi = rpc\n\n", "acn-parser", "solver", "cia", "-f", acn));
		// Only the valid change is applied, which gives the same two states.
		assertEquals(2, ((Automaton) env.get("change.impact.da")).getStates().size());
	}
}
