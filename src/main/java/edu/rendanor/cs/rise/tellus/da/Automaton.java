package edu.rendanor.cs.rise.tellus.da;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A design automaton: its states are designs, each transition is labelled with the change that
 * moved the design from one state to the next.
 */
public class Automaton {

	public static final class Transition {
		private final Solution from;
		private final Assign change;
		private final Solution to;

		public Transition(Solution from, Assign change, Solution to) {
			this.from = from;
			this.change = change;
			this.to = to;
		}

		public Solution getFrom() {
			return from;
		}

		public Assign getChange() {
			return change;
		}

		public Solution getTo() {
			return to;
		}
	}

	private final List<Solution> states = new ArrayList<Solution>();
	private final List<Transition> transitions = new ArrayList<Transition>();

	/** Adds the state unless it is there already, and returns its index. */
	public int addState(Solution state) {
		// Matches by Solution equality (the same assigns), not identity, and scans every state.
		int index = states.indexOf(state);
		if (index >= 0)
			return index;
		states.add(state);
		return states.size() - 1;
	}

	public void addTransition(Solution from, Assign change, Solution to) {
		// Both ends are added first, so every transition's states are in the state list.
		addState(from);
		addState(to);
		// Transitions are not de-duplicated: the same from, change and to can be stored twice.
		transitions.add(new Transition(from, change, to));
	}

	public List<Solution> getStates() {
		// A read-only view that follows later additions.
		return Collections.unmodifiableList(states);
	}

	public List<Transition> getTransitions() {
		return Collections.unmodifiableList(transitions);
	}
}
