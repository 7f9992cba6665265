/*
 * Keeps an ordered list of dependency type names, each with a selected flag, and uses it to read
 * and rewrite weighted dependency graphs whose edge weights are strings of '0'/'1' characters, one
 * per type in list order. Names come from a config file or an array, and every type starts
 * selected. Callers toggle flags with select. Then removeUnselectedTypes edits a graph in place,
 * while translate and filter(graph) build new graphs with weights turned into type names or cut
 * down to the selected positions.
 */
package edu.rendanor.cs.rise.DesignSpace.data;

import edu.rendanor.cs.rise.util.Graph;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.Vector;

public class DependencyType {

	/**
	 * types[k] contains the name for dependency type k.
	 * types_control[k]==TRUE means whether dependency type k is selected for clustering
	 */
	private String[] types = new String[0];
	private boolean[] types_control = new boolean[0];

	public DependencyType(String config) {
		String[] tp = this.readConig(config);
		this.types = new String[tp.length];
		System.arraycopy(tp, 0, this.types, 0, tp.length);
		this.types_control = new boolean[this.types.length];
		for (int i = 0; i < this.types.length; i++)
			this.types_control[i] = true;
	}

	public DependencyType(String[] tp) {
		this.types = new String[tp.length];
		System.arraycopy(tp, 0, this.types, 0, tp.length);
		this.types_control = new boolean[this.types.length];
		for (int i = 0; i < this.types.length; i++)
			this.types_control[i] = true;
	}

	public DependencyType(DependencyType dp) {
		this.types = new String[dp.types.length];
		System.arraycopy(dp.types, 0, this.types, 0, this.types.length);
		this.types_control = new boolean[this.types.length];
		System.arraycopy(dp.types_control, 0, this.types_control, 0, this.types.length);
	}

	public DependencyType() {
	}

	/**
	 * Each line contributes the text before its first comma, so "call,3" yields "call" and a line
	 * without a comma yields the whole line.
	 */
	private String[] readConig(String config) {
		Vector<String> rt = new Vector<String>();
		try {
			Scanner fs = new Scanner(new FileInputStream(new File(config)));
			while (fs.hasNext()) {
				String line = fs.nextLine();
				String[] fileds = line.split(",");
				rt.add(fileds[0]);
			}
			fs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String[] types = new String[rt.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = rt.get(i);
		}

		return types;
	}

	public void set_type(String name, int index) {
		this.types[index] = name;
	}

	public String get_type(int index) {
		return this.types[index];
	}

	/**
	 * The first match wins, so duplicate names resolve to the lowest index; the name-based select
	 * and is_select need a known name, since the -1 is used directly as an array index.
	 */
	public int get_type_index(String name) {
		for (int i = 0; i < this.types.length; i++)
			if (this.types[i].equals(name))
				return i;
		return -1;
	}

	public void select(String name, boolean v) {
		int index = this.get_type_index(name);
		this.select(index, v);
	}

	public void select(int index, boolean v) {
		this.types_control[index] = v;
	}

	public boolean is_select(String name) {
		int index = this.get_type_index(name);
		return this.is_select(index);
	}

	public boolean is_select(int index) {
		return this.types_control[index];
	}

	/**
	 * Same result as the copy constructor: both arrays are duplicated, so flag changes on the copy
	 * do not reach this object.
	 */
	public DependencyType copy() {
		DependencyType copy = new DependencyType();
		copy.types = new String[this.types.length];
		System.arraycopy(this.types, 0, copy.types, 0, this.types.length);
		copy.types_control = new boolean[this.types_control.length];
		System.arraycopy(this.types_control, 0, copy.types_control, 0, this.types.length);
		return copy;
	}

	/**
	 * Returns the internal array itself, so a caller writing into it changes this object's names.
	 */
	public String[] types() {
		return this.types;
	}

	/**
	 * Example with types [call, use] and use unselected: weight "11" becomes "10", while "01"
	 * becomes "00" and that edge is removed. Edges are gathered first and removed after the loop
	 * over graph.edges().
	 */
	public void removeUnselectedTypes(WeightedDigraph<String> graph) {
		for (String dpTp : this.types) {
			boolean select = this.is_select(dpTp);
			if (!select) {
				int index = this.get_type_index(dpTp);
				Set<Graph.Edge<String>> edges_to_remove = new HashSet<Graph.Edge<String>>();
				for (Graph.Edge<String> ed : graph.edges()) {
					String w = ed.weight();
					// Weights are strings with one '0'/'1' character per type, indexed like types,
					// or "0" for none. Clearing a bit that leaves no '1' removes the edge instead
					// of keeping an all-zero weight.
					if (index < w.length() && w.charAt(index) == '1') {
						StringBuilder update_w = new StringBuilder(w);
						update_w.setCharAt(index, '0');
						w = update_w.toString();
						if (w.contains("1"))
							ed.setWeight(update_w.toString());
						else {
							edges_to_remove.add(ed);
						}
					}
				}

				for (Graph.Edge<String> ed_to_remove : edges_to_remove)
					graph.removeEdge(ed_to_remove);

			}
		}
	}

	/**
	 * The binary form is left-padded with zeros to the type count, and bit i from the left maps to
	 * types[i]. For example, with three types all selected, weight 5 gives "101", which yields
	 * types[0] and types[2].
	 */
	public String text(Integer weight) {
		String rt = "";
		int l = this.types.length;
		String w = String.format("%" + l + "s", Integer.toBinaryString(weight)).replace(' ', '0');
		for (int i = 0; i < l; i++) {
			if (w.charAt(i) == '1' && this.is_select(i))
				if (rt.isEmpty())
					rt += this.types[i];
				else
					rt += "," + this.types[i];
		}
		return rt;
	}

	/**
	 * Zeroes unselected positions but keeps the length, so an all-zero string can come back,
	 * unlike removeUnselectedTypes, which drops such edges.
	 */
	public String filter(String weight) {
		StringBuilder update_w = new StringBuilder(weight);
		for (int index = 0; index < this.types.length; index++)
			if (index < weight.length() && weight.charAt(index) == '1' && !this.types_control[index])
				update_w.setCharAt(index, '0');
		return update_w.toString();
	}

	/**
	 * Every vertex is copied, and every edge is kept. An edge with no selected bit keeps an empty
	 * weight in both modes. Example: types [call, use, extend] with all selected turn "101" into
	 * "call,extend", or "x" when unweighted.
	 */
	public WeightedDigraph<String> translate(boolean weighted, WeightedDigraph<String> sdsm) {
		WeightedDigraph<String> graph = new WeightedDigraph<String>();

		for (String node : sdsm.vertices())
			graph.addVertex(node);

		for (Graph.Edge<String> ed : sdsm.edges()) {
			String f = ed.first();
			String s = ed.second();
			String w = ed.weight();
			String tw = "";
			for (int index = 0; index < this.types.length; index++) {
				if (index < w.length() && w.charAt(index) == '1' && this.types_control[index]) {
					if (!tw.isEmpty())
						tw += "," + this.types[index];
					else
						tw = this.types[index];
				}
			}

			if (tw.isEmpty() || weighted)
				graph.addEdge(f, s, tw);
			else
				// when weighted==false, every non-empty weight is set to "x".
				graph.addEdge(f, s, "x");
		}
		return graph;
	}

	/**
	 * "0" is accepted as no dependency; any other weight needs exactly one '0'/'1' per type, and
	 * an edgeless graph passes.
	 */
	public boolean dsmFormatCheck(WeightedDigraph<String> dsm) {
		for (Graph.Edge<String> ed : dsm.edges()) {
			String w = ed.weight();
			if (w.equals("0"))
				continue;

			if (!this.binary(w, this.types.length))
				return false;
		}
		return true;
	}

	private boolean binary(String w, int length) {
		if (w.length() != length)
			return false;

		for (int index = 0; index < length; index++) {
			if (w.charAt(index) == '0' || w.charAt(index) == '1')
				continue;
			else
				return false;
		}
		return true;
	}

	/**
	 * Each new weight has one character per selected type in selection order, so its positions no
	 * longer match this object's type indices. Example: types [a, b, c] with b unselected turn
	 * "011" into "01", while "010" becomes "00" and that edge is dropped.
	 */
	public WeightedDigraph<String> filter(WeightedDigraph<String> dsm) {
		WeightedDigraph<String> graph = new WeightedDigraph<String>();
		for (String v : dsm.vertices())
			graph.addVertex(v);

		String[] selected = this.getSelected();

		for (Graph.Edge<String> ed : dsm.edges()) {
			String s = ed.first();
			String t = ed.second();
			String w = ed.weight();

			String nw = "";
			for (int i = 0; i < selected.length; i++) {
				String tp = selected[i];
				int index = this.get_type_index(tp);
				// a weight "0" has no type set
				nw += index < w.length() ? w.charAt(index) : '0';
			}

			if (nw.contains("1")) {
				graph.addEdge(s, t, nw);
			}
		}

		return graph;
	}

	/**
	 * Returns names in index order, or an empty array when nothing is selected.
	 */
	public String[] getSelected() {
		Vector<String> tps = new Vector<String>();
		for (int index = 0; index < this.types.length; index++)
			if (this.types_control[index])
				tps.add(this.types[index]);

		String[] rt = new String[tps.size()];
		for (int index = 0; index < rt.length; index++)
			rt[index] = tps.elementAt(index);
		return rt;
	}
}
