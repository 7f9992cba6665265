package edu.rendanor.cs.rise.util;

import java.util.Arrays;

/**
 * Combines the hash codes of several values into one, for hashCode() implementations.
 */
public final class Hasher {

	private Hasher() {
	}

	/**
	 * Hash all values in order; arrays are hashed by their contents, null counts as 0.
	 */
	public static int hashAll(Object... values) {
		// Equal values in the same order give equal hashes; order counts, so (a, b) and (b, a)
		// usually differ.
		return Arrays.deepHashCode(values);
	}
}
