/*
 * Turns a clustering into a labelled square matrix of strings and a tree of index intervals, kept
 * in two static fields read back through the getters. A visitor walks the cluster tree depth
 * first, emits one group per uncollapsed item or per outermost collapsed set, and numbers the
 * labels. It also records, for every set, the range of group indices beneath it. The builders then
 * compare every ordered pair of distinct groups, with the column group as source and the row group
 * as target, and store the string a value method produces. Two of the builders leave a cell unset
 * when its value carries no dependency, and every build replaces both static fields.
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

public abstract class Spreadsheet_v5 extends AbstractPlugin {

	/**
	 * Latest matrix; label i names both row i and column i.
	 */
	private static Matrix<String, String> matrix;
	/**
	 * Latest module tree root; null when the walk started at an item.
	 */
	private static TreeNode<Interval> modules;

	public Spreadsheet_v5(String name) throws NonaException {
		super(name);
	}
	
	public static Matrix<String, String> getMatrix() {
		return matrix;
	}
	
	public static TreeNode<Interval> getModules() {
		return modules;
	}

	/**
	 * Single-graph builder; the graph's edge weights must be strings of '0' and '1' flags, and dps
	 * gives the name for each flag position.
	 */
	public static void buildMatrix(Clustering root, AbstractGraph<String> dsm, Set<Clustering> collapsed, String[] dps) {
		// create groups of features to represent all clusters
		final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>(dsm.order());
		// Open sets from the root down to the set being visited.
		final Stack<TreeNode<Interval>> tree = new Stack<TreeNode<Interval>>();
		root.visit(new ClusterVisitor() {

			// Collecting list for the current collapsed set; null outside any.
			private List<String> childs = null;
			private int index = 1;
			private int position = 0;

			@Override
			public void visit(ClusterSet set) {
				boolean terminal;
				// With collapsed null no set is merged, so every item gets its own row.
				if (collapsed != null)
					terminal = childs == null && collapsed.contains(set);
				else
					terminal = false;
				if (terminal)
					childs = new ArrayList<String>();
				// extend the module tree with the current set
				TreeNode<Interval> node = new TreeNode<Interval>();
				// The root node is never popped by the visitor, which leaves it on the stack for
				// the end of the build.
				if (!tree.empty())
					tree.peek().appendChild(node);
				tree.push(node);
				int start = position;
				// visit all children
				for (Clustering cls : set)
					cls.visit(this);
				// aggregation of child clusters needed
				if (terminal) {
					// A collapsed set is named after its subtree is walked, so it takes the next
					// index and exactly one position.
					String name = this.getName(set);
					groups.put(name, childs);
					childs = null;
					position++;
				}
				int stop = position;
				// E.g. with position 2 on entry and two rows emitted below, the node gets
				// Interval(2, 4).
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

			// Two spaces separate the counter from the name, e.g. "5  parser"; the counter keeps
			// keys distinct, so equal names do not overwrite each other in groups.
			private String getName(Clustering cls) {
				// the cluster name includes a sequential index value
				String name = index + "  " + cls.getName();
				index++;
				return name;
			}

		});
		// Each put into groups coincided with position++, so the order of these labels equals the
		// position numbers used in the intervals.
		List<String> labels = new ArrayList<String>(groups.keySet());

		// display groups as a matrix
		matrix = new Matrix<String, String>(labels);
		for (int row = 0; row < labels.size(); row++) {
			List<String> dest = groups.get(labels.get(row));
			for (int col = 0; col < labels.size(); col++) {
				if (row != col) {
					List<String> src = groups.get(labels.get(col));
					// Only single-feature pairs can yield "": a missing edge or a weight without
					// '1'. Larger groups always give a count, and even "0" is stored.
					String value = getValueAt(src, dest, dsm, dps);
                    // empty cells are left unset
                    if (!value.isEmpty())
						matrix.set(row, col, value); // dest (rows) show influence
													// on src (columns)
				}
			}
		}
		// Cleared so a build starting from an item does not keep the previous tree.
		modules = null;
		if (!tree.empty())
			modules = tree.pop();
	}

	/**
	 * For single-feature groups, joins with commas the dps names for each '1' in the src-to-dest
	 * edge weight, e.g. "011" with dps {"call","read","write"} gives "read,write"; a missing edge
	 * or all zeros gives "". For larger groups it returns the count of src-to-dest edges as
	 * decimal text.
	 */
	private static String getValueAt(Collection<String> src, Collection<String> dest, AbstractGraph<String> deps, String[] dps) {
        int count = 0;
		// Requires a WeightedDigraph on every call, even for larger groups where only edge
		// presence is read.
		WeightedDigraph<String> wdeps = (WeightedDigraph<String>)deps;
		if (src.size() == 1 && dest.size() == 1) {
			String first = (String)src.toArray()[0];
			String second = (String)dest.toArray()[0];
			if (deps.containsEdge(first, second)) {
               String rt = "";
				String weight = wdeps.getEdge(first,second).weight();
				for (int i = 0; i < weight.length(); i++) {
                   if (weight.charAt(i) == '1') {
                       // The comma goes before each name and the first one is cut off afterwards.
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

		for (String s: src) {
			for (String d: dest) {
				if (deps.containsEdge(s, d))
					count++;
			}
		}
		return Integer.toString(count);
	}

	/**
	 * Uses the same walk as buildMatrix, but every off-diagonal cell is stored, including "," and
	 * "0"; cells come from getChurnValueAt.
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
		modules = null;
		if (!tree.empty())
			modules = tree.pop();
	}

	/**
	 * Two-graph builder: sdsm supplies flag-string weights decoded through dps plus the edge
	 * count, and hdsm supplies integer weights; cells come from the five-argument getValueAt.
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
					// Only a single-feature pair with no decoded sdsm flags and no hdsm edge
					// yields ","; larger groups give "count,churn" such as "0,0", which is still
					// stored.
					String value = getValueAt(src, dest, sdsm, hdsm, dps);
                    // cells without any dependency are left unset
                    if (!value.equals(","))
						matrix.set(row, col, value); // dest (rows) show influence
													// on src (columns)
				}
			}
		}
		modules = null;
		if (!tree.empty())
			modules = tree.pop();
	}

	/**
	 * For two weighted single features, returns "type,churn" with the type reparsed as an integer,
	 * e.g. "3,12", or "," when neither edge exists; otherwise it returns only the number of
	 * src-to-dest deps edges.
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
					// parseInt throws NumberFormatException on a non-numeric weight and strips
					// leading zeros.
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
			// Unweighted graphs always take the counting path, so single features give "0" or "1".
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
	 * For single features, returns the decoded sdsm flags, a comma, then the raw hdsm weight; e.g.
	 * sdsm "110" with dps {"call","read","write"} and hdsm "9" gives "call,read,9", where the last
	 * comma separates the two parts. For larger groups it returns "count,sum" of sdsm edges and
	 * parsed hdsm weights.
	 */
	public static String getValueAt(Collection<String> src, Collection<String> dest, WeightedDigraph<String> sdsm, WeightedDigraph<String> hdsm, String[] dps) {
		String value = "";
		int count = 0;
		int churn = 0;
		if (src.size() == 1 && dest.size() == 1) {
			String first = (String)src.toArray()[0];
			String second = (String)dest.toArray()[0];
			if (sdsm.containsEdge(first, second)) {
               String rt = "";
				String weight = sdsm.getEdge(first,second).weight();
				for (int i = 0; i < weight.length(); i++) {
                   if (weight.charAt(i) == '1') {
                       rt = rt + "," + dps[i];
					}
				}
				// Without any '1' flag the structural part stays empty, giving "," followed by the
				// hdsm weight.
				if (!rt.isEmpty()) {
					value = rt.substring(1);
				}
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
				if (hdsm.containsEdge(s, d))
					churn += Integer.parseInt(hdsm.getEdge(s,d).weight());
			}
		}
		return Integer.toString(count) + "," + Integer.toString(churn);
	}
}
