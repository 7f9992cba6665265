package edu.rendanor.cs.rise.nona;

import edu.rendanor.cs.rise.tellus.Context;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * What the plugins of a pipeline share: the primary context, the auxiliary contexts (the
 * sub-problems of a decomposition), the state of the design problem, a key/value store and the
 * console streams.
 */
public class Environment implements Iterable<Context> {

	public enum State {
		DEFAULT, DECOMPOSED, RECOMPOSED
	}

	public final PrintStream out;
	public final PrintStream err;
	public final Scanner input;

	private Context primary = new Context();
	private final List<Context> auxiliary = new ArrayList<Context>();
	private State state = State.DEFAULT;
	private final Map<String, Object> store = new HashMap<String, Object>();

	public Environment() {
		this(System.in, System.out, System.err);
	}

	public Environment(InputStream in, PrintStream out, PrintStream err) {
		this.input = new Scanner(in);
		this.out = out;
		this.err = err;
	}

	public Context getPrimaryContext() {
		return primary;
	}

	public void setPrimaryContext(Context context) {
		this.primary = context;
	}

	/**
	 * The contexts the plugins work on: the auxiliary contexts when there are any, else the
	 * primary one alone.
	 */
	public List<Context> getAuxiliaryContexts() {
		// The singleton list holds the primary context as it is at this call. A later
		// setPrimaryContext does not show in a list already returned.
		if (auxiliary.isEmpty())
			return Collections.singletonList(primary);
		// A read-only view: it reflects later adds and clears, but cannot itself be changed.
		return Collections.unmodifiableList(auxiliary);
	}

	public void clearAuxiliaryContexts() {
		auxiliary.clear();
	}

	public void addAllAuxiliaryContexts(Collection<? extends Context> contexts) {
		auxiliary.addAll(contexts);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public void put(String key, Object value) {
		store.put(key, value);
	}

	/**
	 * Null for an absent key, and also for a key stored with a null value.
	 */
	public Object get(String key) {
		return store.get(key);
	}

	@Override
	public Iterator<Context> iterator() {
		// A for-each over the environment follows getAuxiliaryContexts, so it covers the primary
		// context alone until auxiliary contexts are added.
		return getAuxiliaryContexts().iterator();
	}
}
