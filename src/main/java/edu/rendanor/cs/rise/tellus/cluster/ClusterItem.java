/*
 * A leaf of the clustering tree for one named element. It has no children, so iterating it yields
 * nothing, its items are its own name alone, and visiting it calls the visitor's item method.
 */
package edu.rendanor.cs.rise.tellus.cluster;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A named leaf of a clustering: one element of the DSM.
 */
public class ClusterItem extends Clustering {

	public ClusterItem(String name) {
		this(name, null);
	}

	public ClusterItem(String name, ClusterSet parent) {
		super(name, parent);
	}

	@Override
	public Iterator<Clustering> iterator() {
		return Collections.<Clustering>emptyIterator();
	}

	@Override
	public Collection<String> items() {
		// A set's items() concatenates these one-name lists in child order.
		return Collections.singletonList(getName());
	}

	@Override
	public void visit(ClusterVisitor visitor) {
		visitor.visit(this);
	}
}
