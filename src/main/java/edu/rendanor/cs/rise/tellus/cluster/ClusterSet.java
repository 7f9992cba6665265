package edu.rendanor.cs.rise.tellus.cluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A named group of clusterings, in the order they were added.
 */
public class ClusterSet extends Clustering {

	/**
	 * Insertion order is kept, and addCluster does not check for duplicates, so the same child can
	 * appear twice.
	 */
	private final List<Clustering> children = new ArrayList<Clustering>();

	public ClusterSet(String name) {
		this(name, null);
	}

	public ClusterSet(String name, ClusterSet parent) {
		super(name, parent);
	}

	/** Adds the child; its parent is set by the caller. */
	public void addCluster(Clustering child) {
		children.add(child);
	}

	/** Removes the direct children with the name. */
	public void removeCluster(String name) {
		// name must not be null; a child whose own name is null never matches, and grandchildren
		// are not searched.
		for (Iterator<Clustering> it = children.iterator(); it.hasNext();)
			if (name.equals(it.next().getName()))
				it.remove();
	}

	/** The direct children. */
	public List<Clustering> clusters() {
		// The live list, so changes made through it change this set.
		return children;
	}

	public void clear() {
		children.clear();
	}

	@Override
	public Iterator<Clustering> iterator() {
		return children.iterator();
	}

	@Override
	public Collection<String> items() {
		// Depth first: all of one child's items come before the next child's, and a name under two
		// children appears twice.
		List<String> items = new ArrayList<String>();
		for (Clustering child : children)
			items.addAll(child.items());
		return items;
	}

	@Override
	public void visit(ClusterVisitor visitor) {
		// Only this set is handed over; the visitor decides whether to walk into the children.
		visitor.visit(this);
	}
}
