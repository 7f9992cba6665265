package edu.rendanor.cs.rise.minos;

import edu.rendanor.cs.rise.tellus.Context;
import edu.rendanor.cs.rise.tellus.da.Assign;
import edu.rendanor.cs.rise.tellus.da.Automaton;
import edu.rendanor.cs.rise.tellus.da.Solution;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

/**
 * Change impact analysis: follows a sequence of desired changes from a starting design through
 * the valid designs, and records the moves as a design automaton.
 */
public final class ChangeImpact {

	private ChangeImpact() {
	}

	/**
	 * From the starting design, each desired change moves to the valid design that holds it with
	 * the fewest variables changed (the first such design when several tie). The valid designs
	 * are the join of the contexts' solutions.
	 *
	 * @throws MinosException when no valid design holds a change
	 */
	public static Automaton analyze(Solution start, List<Assign> changes, List<Context> subContexts)
			throws MinosException {
		Set<Solution> designs = Composer.join(subContexts);
		Automaton automaton = new Automaton();
		// The start state is added so the automaton holds it even when the list of changes is
		// empty.
		automaton.addState(start);
		Solution current = start;
		for (Assign change : changes) {
			Solution best = null;
			int bestDistance = Integer.MAX_VALUE;
			for (Solution design : designs) {
				if (!design.contains(change))
					continue;
				int distance = design.distance(current);
				// The strict comparison keeps the earlier design when distances tie, so which
				// design wins follows the iteration order of the joined set.
				if (distance < bestDistance) {
					best = design;
					bestDistance = distance;
				}
			}
			// An empty set of designs also ends here, and every transition recorded so far is lost
			// with the automaton.
			if (best == null)
				throw new MinosException("No valid design holds the change " + change + ".");
			// Best can be the current design itself when it already holds the change, which gives
			// a transition back to the same state.
			automaton.addTransition(current, change, best);
			current = best;
		}
		return automaton;
	}

	/**
	 * Writes the automaton as a Graphviz digraph: one node per state, labelled with its
	 * assignments (only its number when simple), one edge per transition, labelled with the
	 * change.
	 */
	public static void exportDot(Automaton automaton, PrintWriter writer, boolean simple) {
		List<Solution> states = automaton.getStates();
		writer.println("digraph automaton {");
		for (int i = 0; i < states.size(); i++) {
			StringBuilder label = new StringBuilder("S" + i);
			if (!simple)
				for (Assign assign : states.get(i))
					label.append("\\n").append(assign);
			// Quotes are escaped so the label stays one DOT string; the appended "\\n" is a
			// backslash and an n, which Graphviz draws as a line break.
			writer.println("  S" + i + " [label=\"" + label.toString().replace("\"", "\\\"") + "\"];");
		}
		for (Automaton.Transition transition : automaton.getTransitions())
			writer.println("  S" + states.indexOf(transition.getFrom()) + " -> S" + states.indexOf(transition.getTo())
					+ " [label=\"" + transition.getChange().toString().replace("\"", "\\\"") + "\"];");
		writer.println("}");
	}

	/**
	 * Writes the automaton as XML: its states with their assignments, and its transitions with
	 * their changes.
	 */
	public static void exportXml(Automaton automaton, PrintWriter writer) {
		List<Solution> states = automaton.getStates();
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writer.println("<automaton>");
		for (int i = 0; i < states.size(); i++) {
			writer.println("  <state id=\"S" + i + "\">");
			for (Assign assign : states.get(i))
				writer.println("    " + assignXml(assign));
			writer.println("  </state>");
		}
		for (Automaton.Transition transition : automaton.getTransitions()) {
			writer.println("  <transition from=\"S" + states.indexOf(transition.getFrom()) + "\" to=\"S"
					+ states.indexOf(transition.getTo()) + "\">");
			writer.println("    " + assignXml(transition.getChange()));
			writer.println("  </transition>");
		}
		writer.println("</automaton>");
	}

	private static String assignXml(Assign assign) {
		return "<assign variable=\"" + escape(assign.getVariable()) + "\" value=\"" + escape(assign.getValue())
				+ "\"/>";
	}

	private static String escape(String text) {
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again; "<" becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
