/*
 * Exercises the ACN engine on small networks written to temporary files. It covers parsing,
 * exhaustive solving, decomposition into sub-networks and composition back, pairwise dependency
 * derived from solutions, change-impact analysis and rejection of malformed input. Every test goes
 * through load, which parses text into a Context. Dependency and change analysis read the
 * solutions stored on that context, so tests call Solver.solve and setSolutions first.
 */
package edu.rendanor.cs.rise.minos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.tellus.da.Assign;
import edu.rendanor.cs.rise.tellus.da.Automaton;
import edu.rendanor.cs.rise.tellus.da.Solution;
import edu.rendanor.cs.rise.util.Digraph;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AcnEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the lines as a UTF-8 temporary file and parses it; parse errors surface as
	 * MinosException.
	 */
	Context load(String... lines) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return edu.rendanor.cs.rise.minos.acn.FileParser.load(file);
	}

	/**
	 * Reduces each solution to its map text, so sets of solutions compare by their assignments
	 * alone.
	 */
	static Set<String> designs(Set<Solution> solutions) {
		Set<String> result = new HashSet<String>();
		for (Solution solution : solutions)
			result.add(solution.toMap().toString());
		return result;
	}

	@Test
	public void solverKeepsExactlyTheSatisfyingAssignments() throws Exception {
		Context c = load("network n", "variable a 0 1", "variable b 0 1", "variable c x y z",
				"constraint a = 1 => b = 1", "constraint a = 0 && b = 0 => c = x || c = y", "constraint c = z || b = 1");
		// Of the 12 assignments, any with b = 0 fails. c = z || b = 1 then needs c = z, a = 1 => b
		// = 1 needs a = 0, and the second constraint then needs c = x or c = y. Every b = 1
		// assignment satisfies all three, which gives these six.
		assertEquals(new HashSet<String>(Arrays.asList("{a=0, b=1, c=x}", "{a=0, b=1, c=y}", "{a=0, b=1, c=z}",
				"{a=1, b=1, c=x}", "{a=1, b=1, c=y}", "{a=1, b=1, c=z}")), designs(Solver.solve(c.getConstraintNetwork())));
	}

	static final String[] SHOP = { "network shop", "variable api rest rpc", "variable client web cli",
			"variable server http grpc", "variable db sql nosql", "variable cache none redis", "variable log on off",
			"constraint api = rest => client = web", "constraint api = rest => server = http",
			"constraint api = rpc => server = grpc", "constraint server = http => db = sql",
			"constraint client = cli => cache = none", "dominance api client", "dominance api server" };

	@Test
	public void decompositionAndCompositionGiveTheWholeSolutions() throws Exception {
		Context whole = load(SHOP);
		List<Context> subs = Decomposer.decompose(whole);
		List<String> names = new ArrayList<String>();
		for (Context sub : subs) {
			names.add(sub.getName() + sub.getConstraintNetwork().getVariableNames());
			// Each sub-network is solved on its own, and composition later reads these stored
			// solutions.
			sub.setSolutions(Solver.solve(sub.getConstraintNetwork()));
		}
		// the design rule api goes with both modules, which it keeps apart
		assertEquals(Arrays.asList("shop-1[api, client, cache]", "shop-2[api, server, db]", "shop-3[log]"), names);
		assertEquals(1, subs.get(0).getDominance().size());

		// A fresh copy of the network, so its solutions can only come from composing the
		// sub-networks.
		Context primary = load(SHOP);
		Composer.compose(primary, subs);
		Set<Solution> solved = Solver.solve(whole.getConstraintNetwork());
		// The count is 16. api = rest fixes client, server and db and leaves cache and log free
		// (4). api = rpc fixes server, allows three client and cache pairs, and leaves db and log
		// free (12).
		assertEquals(16, solved.size());
		assertEquals(designs(solved), designs(primary.getSolutions()));
	}

	@Test
	public void dependencyFollowsForcedChangesAndDominance() throws Exception {
		String[] acn = { "network n", "variable rule x y", "variable m p q", "variable free 0 1",
				"constraint rule = x => m = p", "constraint rule = y => m = q" };
		Context plain = load(acn);
		plain.setSolutions(Solver.solve(plain.getConstraintNetwork()));
		PairwiseDependency.process(plain, 2);
		Digraph<String> dep = plain.getDependency();
		// rule and m determine each other, so a change to either forces a change to the other;
		// free is bound by no constraint and gets no edge.
		assertTrue(dep.containsEdge("rule", "m"));
		assertTrue(dep.containsEdge("m", "rule"));
		assertEquals(2, dep.edges().size());
		assertEquals(3, dep.order());

		List<String> dominated = new ArrayList<String>(Arrays.asList(acn));
		dominated.add("dominance rule m");
		Context ruled = load(dominated.toArray(new String[0]));
		ruled.setSolutions(Solver.solve(ruled.getConstraintNetwork()));
		// With dominance rule m added, m is expected no longer to force a change on rule.
		PairwiseDependency.process(ruled, 1);
		assertTrue(ruled.getDependency().containsEdge("rule", "m"));
		assertFalse(ruled.getDependency().containsEdge("m", "rule"));
	}

	@Test
	public void changeMovesToTheNearestValidDesign() throws Exception {
		Context c = load("network n", "variable a 0 1", "variable b 0 1", "variable c 0 1",
				"constraint a = 1 => b = 1", "constraint b = 1 && c = 1 => a = 1");
		c.setSolutions(Solver.solve(c.getConstraintNetwork()));
		Solution start = new Solution();
		for (String v : Arrays.asList("a", "b", "c"))
			start.add(new Assign(v, "0"));
		// Setting a = 1 forces b = 1 while c stays 0. Setting a back to 0 keeps b = 1, since c = 0
		// still satisfies the second constraint. The states are the start plus one per change.
		Automaton da = ChangeImpact.analyze(start, Arrays.asList(new Assign("a", "1"), new Assign("a", "0")),
				Collections.singletonList(c));
		assertEquals(3, da.getStates().size());
		assertEquals("{a=1, b=1, c=0}", da.getStates().get(1).toMap().toString());
		assertEquals("{a=0, b=1, c=0}", da.getStates().get(2).toMap().toString());
		// Transitions are indexed in change order, so index 1 carries the second change.
		assertEquals(new Assign("a", "0"), da.getTransitions().get(1).getChange());

		try {
			// 2 is outside the domain of a, and the message must name the rejected assignment.
			ChangeImpact.analyze(start, Arrays.asList(new Assign("a", "2")), Collections.singletonList(c));
			fail();
		} catch (MinosException e) {
			assertTrue(e.getMessage().contains("a = 2"));
		}
	}

	@Test
	public void malformedAcnIsRejectedWithItsLine() throws Exception {
		// Each case holds one fault, such as a missing network line, an unknown variable or value,
		// or a misspelt keyword; the last case is an empty file.
		String[][] bad = { { "variable a 0 1" }, { "network n", "variable a 0 1", "constraint a = 2" },
				{ "network n", "variable a 0 1", "constraint b = 0" }, { "network n", "variable a 0 1", "constraint a 1" },
				{ "network n", "variable a", "constraint a = 0" }, { "network n", "variable a 0", "dominance a b" },
				{ "network n", "varaible a 0" }, {} };
		for (String[] lines : bad)
			try {
				load(lines);
				fail(Arrays.toString(lines));
			} catch (MinosException e) {
				// Messages end either in a line number and text after a colon, or in no network.
				assertTrue(e.getMessage(), e.getMessage().matches(".*:(\\d+: .*| no network)"));
			}
	}
}
