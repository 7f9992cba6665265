/*
 * Flattens a cluster hierarchy into a square labelled matrix of strings and a tree of row
 * intervals, both held in static fields that the getters expose. Each builder walks the clustering
 * with a visitor that turns every item, or every outermost collapsed set, into one group of
 * feature names. It then fills each off-diagonal cell by asking a value method about the
 * dependencies from the column group's features to the row group's features. The builders differ
 * in which graphs they read and which value method formats a cell. Each build replaces both static
 * results, so the getters return whatever the latest build produced.
 */
package edu.rendanor.cs.rise.civitas.spreadsheet;

import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.tellus.cluster.ClusterVisitor;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.AbstractGraph;
import edu.rendanor.cs.rise.util.Interval;
import edu.rendanor.cs.rise.util.Matrix;
import edu.rendanor.cs.rise.util.TreeNode;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public abstract class Spreadsheet extends AbstractPlugin {

	/**
	 * Result of the latest build; rows and columns share one label list, so row i and column i
	 * both stand for the i-th group.
	 */
	private static Matrix<String, String> matrix;
	/**
	 * Root of the module tree from the latest build, or null when the root clustering was an item
	 * rather than a set.
	 */
	private static TreeNode<Interval> modules;

	public Spreadsheet(String name) throws NonaException {
		super(name);
	}
	
	public static Matrix<String, String> getMatrix() {
		return matrix;
	}
	
	public static TreeNode<Interval> getModules() {
		return modules;
	}

	/**
	 * Builds the matrix from one dependency graph whose edge weights are flag strings decoded
	 * through dps; when collapsed is null no set is merged, so every item gets its own row.
	 */
	public static void buildMatrix(Clustering root, AbstractGraph<String> dsm, Set<Clustering> collapsed, String[] dps) {
		// create groups of features to represent all clusters
		final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>(dsm.order());
		// Holds the chain of open sets during the walk; the visitor never pops the root node, so
		// it is still there to be taken out once the walk ends.
		final Stack<TreeNode<Interval>> tree = new Stack<TreeNode<Interval>>();
		root.visit(new ClusterVisitor() {

			// Non-null only while inside a collapsed set; every item met there is added to this
			// list instead of getting its own group.
			private List<String> childs = null;
			// Label counter, starting at 1 and advanced only when a group is named.
			private int index = 1;
			// Number of groups emitted so far, which is the matrix index the next group will
			// receive.
			private int position = 0;

			@Override
			public void visit(ClusterSet set) {
				boolean terminal;
				// A set becomes a single group only if it is in collapsed and no enclosing set is
				// already collecting, so a collapsed set nested in another collapsed set is
				// absorbed into the outer one.
				if (collapsed != null)
					terminal = childs == null && collapsed.contains(set);
				else
					terminal = false;
				if (terminal)
					childs = new ArrayList<String>();
				// extend the module tree with the current set
				TreeNode<Interval> node = new TreeNode<Interval>();
				// Every set gets a tree node under the current parent, including sets inside a
				// collapsed set.
				if (!tree.empty())
					tree.peek().appendChild(node);
				tree.push(node);
				int start = position;
				// visit all children
				for (Clustering cls : set)
					cls.visit(this);
				// aggregation of child clusters needed
				if (terminal) {
					// The set is named only after its subtree was walked, so it takes the next
					// index and exactly one position.
					String name = this.getName(set);
					groups.put(name, childs);
					childs = null;
					position++;
				}
				int stop = position;
				// Start and stop are the position before and after the walk; e.g. a set entered at
				// position 3 whose two uncollapsed items are emitted gets Interval(3, 5), while a
				// set nested inside a collapsed set gets start equal to stop.
				node.setValue(new Interval(start, stop));
				// finalize the module tree
				if (tree.size() > 1)
					tree.pop();
			}

			@Override
			public void visit(ClusterItem item) {
				// Inside a collapsed set the item only contributes its feature name and takes no
				// index or position.
				if (childs != null)
					childs.add(item.getName());
				else {
					String name = this.getName(item);
					// An uncollapsed item is a group of exactly one feature, which lets the value
					// method use its single-pair format.
					groups.put(name, Collections.singletonList(item.getName()));
					position++;
				}
			}

			// Prefixing the counter keeps labels unique when clusters share a name, e.g. the third
			// group named core becomes "3  core"; a repeated key would replace an earlier group in
			// the map.
			private String getName(Clustering cls) {
				// the cluster name includes a sequential index value
				String name = index + "  " + cls.getName();
				index++;
				return name;
			}

		});
		// Every put into groups happens together with position++, and the map keeps insertion
		// order, so a label's index here equals the position the tree intervals refer to.
		List<String> labels = new ArrayList<String>(groups.keySet());

		// display groups as a matrix
		matrix = new Matrix<String, String>(labels);
		for (int row = 0; row < labels.size(); row++) {
			List<String> dest = groups.get(labels.get(row));
			for (int col = 0; col < labels.size(); col++) {
				// Diagonal cells stay unset.
				if (row != col) {
					List<String> src = groups.get(labels.get(col));
					// Passing the column group as src and the row group as dest makes cell (row,
					// col) report edges from col's features to row's features.
					matrix.set(row, col, getValueAt(src, dest, dsm, dps)); // dest (rows) show influence
																			// on src (columns)
				}
			}
		}
		// Reset first so a clustering that is a bare item leaves no tree from an earlier build.
		modules = null;
		if (!tree.empty())
			modules = tree.pop();
	}

	/**
	 * For two single-feature groups, returns the dps entries whose position holds '1' in the
	 * weight of the src-to-dest edge, joined by commas; e.g. weight "101" with dps
	 * {"call","use","extend"} gives "call,extend". A missing edge or a weight with no '1' gives
	 * "". For larger groups it returns the number of src-to-dest pairs joined by an edge, such as
	 * "0" or "3".
	 */
	private static String getValueAt(Collection<String> src, Collection<String> dest, AbstractGraph<String> deps, String[] dps) {
        int count = 0;
		// deps must be a WeightedDigraph on every call, even when the groups are larger and only
		// edge presence is read.
		WeightedDigraph<String> wdeps = (WeightedDigraph<String>)deps;
		if (src.size() == 1 && dest.size() == 1) {
			String first = (String)src.toArray()[0];
			String second = (String)dest.toArray()[0];
			if (deps.containsEdge(first, second)) {
                String rt = "";
				String weight = wdeps.getEdge(first,second).weight();
				for (int i = 0; i < weight.length(); i++) {
                    if (weight.charAt(i) == '1') {
                        // Each matched flag adds a leading comma, which substring(1) strips below.
                        rt = rt + "," + dps[i];
					}
				}
				if (rt.isEmpty()) {
					return rt;
				}
				return rt.substring(1);
			}
			else {
				return "";
			}
		}

		// Only edges from a src feature to a dest feature count; an edge in the opposite direction
		// does not.
		for (String s: src) {
			for (String d: dest) {
				if (deps.containsEdge(s, d))
					count++;
			}
		}
		return Integer.toString(count);
	}

	/**
	 * Builds the matrix from a structural graph plus a churn graph, with the same grouping walk as
	 * buildMatrix; cells come from getChurnValueAt.
	 */
	protected static void buildChurnMatrix(Clustering root, AbstractGraph<String> dsm, WeightedDigraph<String> churnDsm, Set<Clustering> collapsed) {
		// create groups of features to represent all clusters
		final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>(dsm.order());
		final Stack<TreeNode<Interval>> tree = new Stack<TreeNode<Interval>>();
		root.visit(new ClusterVisitor() {
			
			private List<String> childs = null;
			private int index = 1;
			private int position = 0;

			@Override
			public void visit(ClusterSet set) {
				boolean terminal;
				// Same collapse rule as above: only the outermost collapsed set on a path becomes
				// a group.
				if (collapsed != null) 
					terminal = childs == null && collapsed.contains(set);
				else
					terminal = false;
				if (terminal)
					childs = new ArrayList<String>();
				//extend the module tree with the current set
				TreeNode<Interval> node = new TreeNode<Interval>();
				if (!tree.empty())
					tree.peek().appendChild(node);
				tree.push(node);
				int start = position;
				// visit all children
				for (Clustering cls: set)
					cls.visit(this);
				// aggregation of child clusters needed
				if (terminal) {
					String name = this.getName(set);
					groups.put(name, childs);
					childs = null;
					position++;
				}
				int stop = position;
				node.setValue(new Interval(start, stop));
				// finalize the module tree
				if (tree.size() > 1)
					tree.pop();	
			}

			@Override
			public void visit(ClusterItem item) {
				if (childs != null)
					childs.add(item.getName());
				else {
					String name = this.getName(item);
					groups.put(name, Collections.singletonList(item.getName()));
					position++;
				}
			}

			private String getName(Clustering cls) {
				// the cluster name includes a sequential index value
				String name = index + "  " + cls.getName();
				index++;
				return name;
			}

		});
		List<String> labels = new ArrayList<String>(groups.keySet());

		// display groups as a matrix
		matrix = new Matrix<String, String>(labels);
		for (int row = 0; row < labels.size(); row++) {
			List<String> dest = groups.get(labels.get(row));
			for (int col = 0; col < labels.size(); col++) {
				if (row != col) {
					List<String> src = groups.get(labels.get(col));
					matrix.set(row, col, getChurnValueAt(src, dest, dsm, churnDsm)); // dest (rows) show influence on src (columns)
				}
			}
		}
		// Cleared before reading the stack, as in the other builders.
		modules = null;
		if (!tree.empty())
			modules = tree.pop();
	}

	/**
	 * Builds from two weighted graphs: sdsm gives edge presence and raw weights, hdsm gives the
	 * weights summed per cell. dps is not read on this path, and cells come from the four-argument
	 * getValueAt.
	 */
	protected static void buildMatrix(Clustering root, WeightedDigraph<String> sdsm, WeightedDigraph<String> hdsm, Set<Clustering> collapsed, String[] dps) {
		// create groups of features to represent all clusters
		final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>(sdsm.order());
		final Stack<TreeNode<Interval>> tree = new Stack<TreeNode<Interval>>();
		root.visit(new ClusterVisitor() {
			
			private List<String> childs = null;
			private int index = 1;
			private int position = 0;

			@Override
			public void visit(ClusterSet set) {
				boolean terminal;
				if (collapsed != null) 
					terminal = childs == null && collapsed.contains(set);
				else
					terminal = false;
				if (terminal)
					childs = new ArrayList<String>();
				//extend the module tree with the current set
				TreeNode<Interval> node = new TreeNode<Interval>();
				if (!tree.empty())
					tree.peek().appendChild(node);
				tree.push(node);
				int start = position;
				// visit all children
				for (Clustering cls: set)
					cls.visit(this);
				// aggregation of child clusters needed
				if (terminal) {
					String name = this.getName(set);
					groups.put(name, childs);
					childs = null;
					position++;
				}
				int stop = position;
				node.setValue(new Interval(start, stop));
				// finalize the module tree
				if (tree.size() > 1)
					tree.pop();	
			}

			@Override
			public void visit(ClusterItem item) {
				if (childs != null)
					childs.add(item.getName());
				else {
					String name = this.getName(item);
					groups.put(name, Collections.singletonList(item.getName()));
					position++;
				}
			}

			private String getName(Clustering cls) {
				// the cluster name includes a sequential index value
				String name = index + "  " + cls.getName();
				index++;
				return name;
			}

		});
		List<String> labels = new ArrayList<String>(groups.keySet());

		// display groups as a matrix
		matrix = new Matrix<String, String>(labels);
		for (int row = 0; row < labels.size(); row++) {
			List<String> dest = groups.get(labels.get(row));
			for (int col = 0; col < labels.size(); col++) {
				if (row != col) {
					List<String> src = groups.get(labels.get(col));
					// Every cell here has two comma-separated parts, so a pair with no edges in
					// either graph still stores "," for single features or "0,0" for larger
					// groups.
					matrix.set(row, col, getValueAt(src, dest, sdsm, hdsm)); // dest (rows) show influence on src (columns)
				}
			}
		}
		modules = null;
		if (!tree.empty())
			modules = tree.pop();
	}

	/**
	 * When deps is weighted and both groups hold one feature, returns the deps weight reparsed as
	 * an int, a comma, then the churn weight as stored; e.g. weights "2" and "15" give "2,15", and
	 * no edges give ",". In every other case the result is only the count of src-to-dest pairs
	 * with a deps edge.
	 */
	public static String getChurnValueAt(Collection<String> src, Collection<String> dest, AbstractGraph<String> deps, WeightedDigraph<String> churnDeps) {
		String value = "";
		int count = 0;
		int churn = 0;

		if (deps instanceof WeightedDigraph) {
			WeightedDigraph<String> wdeps = (WeightedDigraph<String>) deps;
			if (src.size() == 1 && dest.size() == 1) {
				String first = (String)src.toArray()[0];
				String second = (String)dest.toArray()[0];
				if (deps.containsEdge(first, second)) {
					// Round-tripping through parseInt throws NumberFormatException for a
					// non-integer weight and drops leading zeros, e.g. "07" becomes "7".
					int type = Integer.parseInt(wdeps.getEdge(first,second).weight());
					value = Integer.toString(type);
				}
				value = value + ",";
				if (churnDeps.containsEdge(first, second)) {
					value = value + (churnDeps.getEdge(first,second).weight());
				}

				return value;
			}

			for (String s: src) {
				for (String d: dest) {
					if (deps.containsEdge(s, d))
						count++;
					if (churnDeps.containsEdge(s, d))
						churn += Integer.parseInt(churnDeps.getEdge(s,d).weight());
				}
			}
			return Integer.toString(count);
		} else {
			// A plain graph carries no weights, so single-feature pairs also take this counting
			// path and give "0" or "1".
			for (String s: src) {
				for (String d: dest) {
					if (deps.containsEdge(s, d))
						count++;
				}
			}
			return Integer.toString(count);
		}
	}

	/**
	 * Returns "left,right". For two single features these are the raw sdsm and hdsm weights of the
	 * src-to-dest edge, each empty when that edge is missing. For larger groups they are the
	 * number of pairs with an sdsm edge and the sum of hdsm weights parsed as ints; e.g. three
	 * sdsm edges and hdsm weights 4 and 6 give "3,10".
	 */
	public static String getValueAt(Collection<String> src, Collection<String> dest, WeightedDigraph<String> sdsm, WeightedDigraph<String> hdsm) {
		String value = "";
		int count = 0;
		int churn = 0;
		if (src.size() == 1 && dest.size() == 1) {
			String first = (String)src.toArray()[0];
			String second = (String)dest.toArray()[0];
			if (sdsm.containsEdge(first, second)) {
				value = (sdsm.getEdge(first,second).weight());
			}
			value = value + ",";
			if (hdsm.containsEdge(first, second)) {
				value = value + (hdsm.getEdge(first,second).weight());
			}

			return value;
		}

		for (String s: src) {
			for (String d: dest) {
				if (sdsm.containsEdge(s, d))
					count++;
				// hdsm is checked per pair independently of sdsm, so a pair adds to the sum even
				// without a structural edge; a non-integer weight throws NumberFormatException.
				if (hdsm.containsEdge(s, d))
					churn += Integer.parseInt(hdsm.getEdge(s,d).weight());
			}
		}
		return Integer.toString(count) + "," + Integer.toString(churn);
	}
}
