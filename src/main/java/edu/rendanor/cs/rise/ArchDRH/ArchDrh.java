/*
 * Builds a layered hierarchical clustering of a dependency graph read from a DSM file and saves it
 * as a .clsx file. buildDRH first takes out vertices with no edges. While the condensed graph has
 * exactly one sink component, it also peels one "main" vertex out of that sink. The remaining
 * components are grouped into modules by the set of sinks each can reach, ordered into tiers L0,
 * L1, … with modules that have no outgoing edges in a final tier, and merged within each tier when
 * they share the same incoming neighbours. buildArchDRHRecursive then reruns all this on the
 * subgraph of every innermost cluster. A fresh instance is used per call because its fields carry
 * state between the helpers.
 */
package edu.rendanor.cs.rise.ArchDRH;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.minos.cluster.FileWriter;
import edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.Graph;
import edu.rendanor.cs.rise.util.GraphUtilities;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;

public class ArchDrh {

	/**
	 * Scratch state shared by process_module and addItemsToModule: addItemsToModule leaves the
	 * most-depended-on item of the component just added in local_max/local_name, and
	 * process_module keeps the best of these in max_dependency_count/module_name to name the
	 * merged module.
	 */
	int max_dependency_count = -1;
	String module_name = null;
	int local_max = -1;
	String local_name = null;
	/**
	 * Counters for generated names: module_index numbers every "m" cluster across all layers of
	 * one run, and level_index is the "L" suffix of the layer being built, advanced by
	 * clusterLayers.
	 */
	int module_index = 0;
	int level_index = 0;

	/**
	 * Vertices taken out of the graph before layering; buildDRH puts them back as the M0 and I0
	 * modules.
	 */
	Set<String> main_function_vertices = new HashSet<String>();
	Set<String> isolated_vertices = new HashSet<String>();

	// modules form the condensed graph
	Digraph<Set<String>> condenseGraph = new Digraph<Set<String>>();

	// original graph, will be modified in the process
	Digraph<String> origGraph;

	public static void run(PrintStream writer, String dsm_path, String clsx_path) {
		WeightedDigraph<String> wdg = null;
		ClusterSet root = null;
		try {
			wdg = BiWeightedFileParser.load(new File(dsm_path));
			writer.println("Load dsm from file: " + dsm_path + " size:" + wdg.vertices().size());
		} catch (Exception e1) {
			writer.println("Problem loading dsm file: " + dsm_path);
			return;
		}

		root = (ClusterSet) buildArchDRHRecursive(wdg.toDigraph());

		// buildArchDRHRecursive returns null only for an empty graph, so the fallback is a flat
		// root with one item per vertex.
		if (root == null) {
			root = new ClusterSet("root");
			for (String v : wdg.vertices()) {
				ClusterItem node = new ClusterItem(v);
				node.setParent(root);
				root.addCluster(node);
			}
		}

		writer.println("Generate Clustering ...");

		try {
			// The extension is appended only when missing, so both "out" and "out.clsx" write
			// out.clsx.
			if (!clsx_path.endsWith(".clsx"))
				clsx_path += ".clsx";
			FileWriter.save(root, new File(clsx_path));
			writer.println("Writing output to file: " + clsx_path);
		} catch (MinosException e) {
			writer.println("Problem writing ArchDRH output to file: " + clsx_path);
			return;
		}
	}

	/**
	 * Returns null for a null or empty graph, otherwise a ClusterSet root. Each innermost cluster
	 * (each distinct parent of a leaf item) is clustered again on its own subgraph, and a non-null
	 * result's children replace that cluster's children in place.
	 */
	public static Clustering buildArchDRHRecursive(Digraph<String> graph_input) {
		Clustering root = null;

		if (graph_input == null || graph_input.vertices().size() <= 0) {
			return null;
		}

		root = buildDRH(graph_input);

		// buildDRH removes isolated and main vertices from graph_input itself, because it works on
		// the same object, so this check sees the reduced graph; when nothing is left, no
		// reclustering is tried.
		if (graph_input.vertices().size() > 0 && root != null) {
			Set<ClusterSet> recluster_candidate = getReclusterCandidate(root);
			for (ClusterSet candidate : recluster_candidate) {
				// recursive
				if (candidate != null) {
					Digraph<String> candidate_dsm = graph_input.fastsubset(candidate.items());
					Clustering recluster = buildArchDRHRecursive(candidate_dsm);

					// A null result, from an empty subgraph, leaves the candidate unchanged.
					if (recluster != null)
						replace(candidate, recluster);
				}
			}
		} else {
			return root;
		}

		return root;
	}

	// build the DRH clustering (build + fold + root)
	private static Clustering buildDRH(Digraph<String> input_graph) {

		// A new instance per call keeps the field state of nested recursive calls apart.
		ArchDrh drh = new ArchDrh();
		drh.origGraph = input_graph;

		// moves isolated vertices out of DRH building process
		drh.storeIsolatedVertices();

		// The condensed graph must exist before storeMainItems, which reads its leaves; it is
		// taken without the isolated vertices, so that they do not count as leaves.
		drh.condenseGraph = GraphUtilities.condense(drh.origGraph);

		// moves main function to be build out of DRH building process
		if (drh.origGraph.vertices().size() > 0)
			drh.storeMainItems();

		Clustering root;

		// if the only vertex is guaranteed to be a main function
		// then the whole thing is empty
		if (drh.origGraph.vertices().size() == 0)
			root = new ClusterSet("root");
		else {
			Digraph<Set<Set<String>>> hierarchyGraph = drh.buildHierarchyGraph();
			root = drh.hierarchyGraphToCluster(hierarchyGraph);

			// The root's children here are the tier layers plus the final layer of modules without
			// outgoing edges; M0 and I0 are added only afterwards, so they are never merged.
			for (Clustering layer : (ClusterSet) root) {
				if (layer instanceof ClusterSet)
					drh.combineFunctionModules(input_graph, (ClusterSet) layer);
			}
		}

		// add the main vertices to root
		if (drh.main_function_vertices.size() > 0)
			drh.addModule((ClusterSet) root, drh.main_function_vertices, "M0");

		// add isolated vertices to root
		if (drh.isolated_vertices.size() > 0)
			drh.addModule((ClusterSet) root, drh.isolated_vertices, "I0");

		return root;
	}

	// if some modules have the same set of dependency node

	public void combineFunctionModules(Digraph<String> graph, ClusterSet layer) {
		// Regroups one layer: each module joins a function module whose items have exactly the
		// same non-empty set of incoming neighbours in graph, or starts a new one named after
		// itself, and its children (or the item itself) become direct members. Example: modules A
		// then B, both depended on by exactly {x, y}, end up in one module named A.
		Set<ClusterSet> function_modules = new HashSet<ClusterSet>();

		for (Clustering module : layer) {
			boolean new_function_module = false;
			ClusterSet function_module_to_join = findFunctionModuleToJoin(graph, function_modules, module);

			// create a new function module if no able to join
			if (function_module_to_join == null) {
				function_module_to_join = new ClusterSet(module.getName());
				new_function_module = true;
			}

			if (!(module instanceof ClusterItem)) {
				for (Clustering sub_module : module) {
					function_module_to_join.addCluster(sub_module);
					sub_module.setParent(function_module_to_join);
				}
			} else {
				function_module_to_join.addCluster(module);
				module.setParent(function_module_to_join);
			}

			if (new_function_module)
				function_modules.add(function_module_to_join);
		}

		// Cleared only after the loop, because the loop iterates over the layer; the old module
		// clusters are dropped.
		layer.clear();

		// The new layer order follows HashSet iteration, not the original module order.
		for (ClusterSet function_module : function_modules) {
			layer.addCluster(function_module);
			function_module.setParent(layer);
		}
	}

	// Move the vertices with out/in-degrees equal to 0 out of the original graph
	private void storeIsolatedVertices() {
		for (String vertex : origGraph.vertices()) {
			if (origGraph.getOutDegree(vertex) == 0 && origGraph.getInDegree(vertex) == 0) {
				isolated_vertices.add(vertex);
			}
		}

		// Removal happens in a second loop so the vertex set is not modified while it is being
		// iterated.
		if (isolated_vertices != null) {
			for (String vertex : isolated_vertices) {
				origGraph.removeVertex(vertex);
			}
		}
	}

	// main function is defined as the leaf node
	// with the largest in-degree in the leaf set
	private void storeMainItems() {
		// A sink is a component with no outgoing edges; leafNode ends as the last sink seen and is
		// used only when it is the only one.
		int numOfLeaves = 0;
		Set<String> leafNode = null;

		for (Set<String> t : condenseGraph.vertices()) {
			if (condenseGraph.getOutgoingEdges(t).size() == 0) {
				numOfLeaves++;
				leafNode = t;
			}
		}

		// if there is more than one leaf, it is
		// not yet determined who is the main function
		if (numOfLeaves == 1) {
			int max_indegree_inleaf = -1;
			int max_indegree = -1;
			String realMain = null;

			for (String item : leafNode) {
				int current_item_indegree_inleaf = getInDegreeWithin(leafNode, item);
				int current_item_indegree = origGraph.getInDegree(item);

				// Picks the vertex with the most incoming edges from inside its own component,
				// breaking ties by larger total in-degree and then by first seen. Example:
				// in-component in-degrees 2, 1, 2 with totals 3, 1, 5 pick the third vertex.
				if (current_item_indegree_inleaf > max_indegree_inleaf
						|| (current_item_indegree_inleaf == max_indegree_inleaf
								&& current_item_indegree > max_indegree)) {
					max_indegree_inleaf = current_item_indegree_inleaf;
					max_indegree = current_item_indegree;
					realMain = item;
				}
			}

			// The graph is condensed again and the search repeats while exactly one sink remains.
			// Example: for a chain a→b→c, c, then b, then a are removed, leaving an empty graph
			// and all three in main_function_vertices.
			if (realMain != null) {
				origGraph.removeVertex(realMain);

				condenseGraph = GraphUtilities.condense(origGraph);
				main_function_vertices.add(realMain);

				// recursively find next main function
				storeMainItems();
			}
		}
	}

	private int getInDegreeWithin(Set<String> set, String item) {
		int indegree_within_set = 0;
		for (String incoming_neighbour : origGraph.getIncomingNeighbors(item)) {
			if (set.contains(incoming_neighbour)) {
				indegree_within_set++;
			}
		}
		return indegree_within_set;
	}

	// build module by climbing up the in degree node from leaf
	private Vector<Set<Set<String>>> buildSections() {
		// One section per sink component: the sink plus every component that can reach it, found
		// by walking incoming edges frontier by frontier. Dropping already-collected components
		// from each new frontier expands each component at most once per section and ends the walk
		// when no new ancestors appear.
		Vector<Set<Set<String>>> sections = new Vector<Set<Set<String>>>();

		for (Set<String> vertex : condenseGraph.vertices()) {
			if (condenseGraph.getOutDegree(vertex) == 0) {
				Set<Set<String>> section = new HashSet<Set<String>>();
				section.add(vertex);
				Set<Set<String>> inComingNeighbours = condenseGraph.getIncomingNeighbors(vertex);
				while (inComingNeighbours.size() > 0) {
					section.addAll(inComingNeighbours);
					Set<Set<String>> inComingNeighbourParents = new HashSet<Set<String>>();
					for (Set<String> neighbour : inComingNeighbours) {
						inComingNeighbourParents.addAll(condenseGraph.getIncomingNeighbors(neighbour));
						inComingNeighbourParents.removeAll(section);
					}
					inComingNeighbours = inComingNeighbourParents;
				}
				sections.add(section);
			}
		}

		return sections;
	}

	private Digraph<Set<Set<String>>> buildHierarchyGraph() {
		// Condensed again from origGraph as it stands after isolated and main vertices were
		// removed.
		condenseGraph = GraphUtilities.condense(origGraph);
		Vector<Set<Set<String>>> sections = buildSections();
		// Components reaching exactly the same set of sinks form one hierarchy vertex; edges come
		// from condensed edges that cross between these groups.
		Map<BitSet, Set<Set<String>>> sectionCode_lookup_module = mapSectionCodeToModules(sections);
		Digraph<Set<Set<String>>> hierarchyGraph = new Digraph<Set<Set<String>>>();
		populateVertices(hierarchyGraph, sectionCode_lookup_module.values());
		populateEdges(hierarchyGraph, sectionCode_lookup_module);
		return hierarchyGraph;
	}

	private void populateEdges(Digraph<Set<Set<String>>> hierarchyGraph,
			Map<BitSet, Set<Set<String>>> sectionCode_lookup_module) {
		Map<Set<String>, Set<Set<String>>> node_lookup_module_it_belongs = new HashMap<Set<String>, Set<Set<String>>>();
		for (Set<Set<String>> module : sectionCode_lookup_module.values()) {
			for (Set<String> node : module) {
				node_lookup_module_it_belongs.put(node, module);
			}
		}

		for (Graph.Edge<Set<String>> e : condenseGraph.edges()) {
			Set<Set<String>> src = node_lookup_module_it_belongs.get(e.first());
			Set<Set<String>> dest = node_lookup_module_it_belongs.get(e.second());
			// Edges inside one module are dropped (src == dest, since both come from the same map
			// value), and components found in no module give null and are skipped.
			if (src != null && dest != null && src != dest) {
				hierarchyGraph.addEdge(src, dest);
			}
		}

	}

	private void populateVertices(Digraph<Set<Set<String>>> hierarchyGraph, Collection<Set<Set<String>>> nodes) {
		for (Set<Set<String>> node : nodes) {
			if (node.size() > 0) {
				hierarchyGraph.addVertex(node);
			}
		}
	}

	private Map<BitSet, Set<Set<String>>> mapSectionCodeToModules(Vector<Set<Set<String>>> sections) {
		Map<BitSet, Set<Set<String>>> sectionCode_lookup_module = new HashMap<BitSet, Set<Set<String>>>();

		Set<Set<String>> nodes = new HashSet<Set<String>>();
		List<Set<Set<String>>> modules = new ArrayList<Set<Set<String>>>();

		for (Set<Set<String>> section : sections) {
			nodes.addAll(section);
			modules.add(section);
		}

		// Each component gets a BitSet with bit i set when it lies in section i, and equal BitSets
		// share a module. Example: with sinks S0 and S1, a component reaching both gets {0,1},
		// while S0 and anything reaching only S0 get {0}. BitSet equality ignores the initial
		// size, so only the set bits matter.
		for (Set<String> node : nodes) {
			BitSet code = computeSectionCode(modules, node);
			if (!sectionCode_lookup_module.containsKey(code))
				sectionCode_lookup_module.put(code, new HashSet<Set<String>>());

			sectionCode_lookup_module.get(code).add(node);
		}
		return sectionCode_lookup_module;
	}

	private BitSet computeSectionCode(List<Set<Set<String>>> modules, Set<String> node) {
		BitSet hash = new BitSet(modules.size());

		for (int i = 0; i < modules.size(); i++) {
			if (modules.get(i).contains(node)) {
				hash.set(i);
			}
		}

		return hash;
	}

	// Get the number of in-degree neighbors that are also
	// in the module
	private int getDependencyCountInModule(String vertex, Set<String> module) {
		Set<String> inDegreeNeighbors = origGraph.getIncomingNeighbors(vertex);
		int count = 0;

		for (String s : inDegreeNeighbors) {
			if (module.contains(s)) {
				count++;
			}
		}
		return count;
	}

	// Get the number of in-degree neighbors that are also
	// in the module
	private int getDependencyCountInComplexModule(String vertex, Set<Set<String>> complexModule) {
		// For each incoming neighbour, counts every component of complexModule that contains it.
		Set<String> incomingNeighbors = origGraph.getIncomingNeighbors(vertex);
		int count = 0;

		for (String s : incomingNeighbors) {
			for (Set<String> sub_module : complexModule) {
				if (sub_module.contains(s)) {
					count++;
				}
			}
		}
		return count;
	}

	// traverse DAG tier by tier
	private Clustering hierarchyGraphToCluster(Digraph<Set<Set<String>>> hierGraph) {
		Map<Set<Set<String>>, Integer> layers = new HashMap<Set<Set<String>>, Integer>();
		List<List<Set<Set<String>>>> tiers = new ArrayList<List<Set<Set<String>>>>();
		List<Set<Set<String>>> minimal_modules = new ArrayList<Set<Set<String>>>();
		final Map<Set<Set<String>>, Counter> module_indegrees = new HashMap<Set<Set<String>>, Counter>();
		// Ordered by each module's count of unprocessed predecessors, so the head has all
		// predecessors already placed, which lets layers.get below find their levels.
		Queue<Set<Set<String>>> remaining_modules = new PriorityQueue<Set<Set<String>>>(hierGraph.order(),
				new Comparator<Set<Set<String>>>() {

					@Override
					public int compare(Set<Set<String>> a, Set<Set<String>> b) {

						Counter first = module_indegrees.get(a);
						Counter second = module_indegrees.get(b);

						return first.compareTo(second);
					}

				});

		// initialize module in-degrees and remaining data structures
		for (Set<Set<String>> vertex : hierGraph.vertices()) {
			module_indegrees.put(vertex, new Counter(hierGraph.getInDegree(vertex)));
			remaining_modules.add(vertex);
		}

		while (!remaining_modules.isEmpty()) {
			Set<Set<String>> current_module = remaining_modules.poll();

			int level_of_current_module = 0;
			for (Set<Set<String>> nextIncomingNeighbour : hierGraph.getIncomingNeighbors(current_module)) {
				// Level is one more than the deepest predecessor, or 0 without any. Example: with
				// A→B, B→C and A→C, A gets 0, B 1 and C 2, but C has no outgoing edges and goes to
				// minimal_modules instead of a tier.
				level_of_current_module = Math.max(level_of_current_module, layers.get(nextIncomingNeighbour) + 1);
			}

			layers.put(current_module, level_of_current_module);
			if (hierGraph.getOutDegree(current_module) == 0) {
				minimal_modules.add(current_module);
			} else {
				// Adding a single list is enough: a predecessor at level-1 has an outgoing edge,
				// so tier level-1 already exists.
				if (tiers.size() <= level_of_current_module) {
					tiers.add(new ArrayList<Set<Set<String>>>());
				}
				tiers.get(level_of_current_module).add(current_module);
			}

			for (Set<Set<String>> nextOutgoingNeighbours : hierGraph.getOutgoingNeighbors(current_module)) {
				// A PriorityQueue does not reorder when a key changes, so each successor is
				// removed, its counter lowered, and re-inserted.
				remaining_modules.remove(nextOutgoingNeighbours);
				module_indegrees.get(nextOutgoingNeighbours).decrement();
				remaining_modules.add(nextOutgoingNeighbours);
			}
		}

		return clusterLayers(tiers, minimal_modules);
	}

	private Clustering clusterLayers(List<List<Set<Set<String>>>> layers, List<Set<Set<String>>> minimal_modules) {
		ClusterSet root = new ClusterSet("root");

		for (List<Set<Set<String>>> layer : layers) {
			Clustering cluster_layer = process_layer(layer);
			root.addCluster(cluster_layer);
			cluster_layer.setParent(root);
			level_index += 1;
		}

		// level_index has been advanced past every tier here, so this final layer takes the next L
		// name, e.g. L2 after two tiers.
		root.addCluster(process_layer(minimal_modules));

		return root;
	}

	private Clustering process_layer(List<Set<Set<String>>> layer) {
		ClusterSet cluster_layer = new ClusterSet("L" + level_index);

		for (Set<Set<String>> module : layer) {
			List<ClusterSet> isolated_sub_modules = new ArrayList<ClusterSet>();
			// Non-isolated components become one cluster, renamed to its most-depended-on item.
			// Isolated components met after that cluster was created come back in
			// isolated_sub_modules and are placed behind it.
			ClusterSet cluster_module = process_module(cluster_layer, module, isolated_sub_modules);
			if (cluster_module != null && cluster_module.clusters().size() > 0) {
				cluster_module.setName(module_name);
				cluster_layer.addCluster(cluster_module);
				cluster_module.setParent(cluster_layer);
			}

			for (ClusterSet isolated_sub_module : isolated_sub_modules) {
				cluster_layer.addCluster(isolated_sub_module);
				isolated_sub_module.setParent(cluster_layer);
			}
		}
		return cluster_layer;
	}

	private ClusterSet process_module(ClusterSet cluster_layer, Set<Set<String>> module,
			List<ClusterSet> isolated_sub_modules) {

		ClusterSet cluster_module = null;
		// Naming state is reset so the name comes only from this module's items.
		max_dependency_count = -1;
		module_name = null;
		for (Set<String> sub_module : module) {

			boolean isolated = is_isolated(module, sub_module);

			// create a separate sub module if it is
			// isolated and the module is not a singleton
			if (isolated && module.size() > 1) {

				ClusterSet cluster_isolated_sub_module = new ClusterSet("m" + module_index, cluster_layer);
				module_index += 1;

				addItemsToModule(cluster_isolated_sub_module, sub_module, module);
				// An isolated component is named after its own most-depended-on item.
				cluster_isolated_sub_module.setName(local_name);

				// Isolated components met before the merged cluster exists go straight into the
				// layer; later ones are deferred so they follow it.
				if (cluster_module == null) {
					cluster_layer.addCluster(cluster_isolated_sub_module);
				} else {
					isolated_sub_modules.add(cluster_isolated_sub_module);
				}

			} else {
				if (cluster_module == null) {
					cluster_module = new ClusterSet("m" + module_index, cluster_layer);
					module_index += 1;
				}

				addItemsToModule(cluster_module, sub_module, module);

				// module name priority given to sub module with more in-degrees
				// node
				if (max_dependency_count < local_max) {
					// The strict comparison keeps the earlier component's item on ties.
					max_dependency_count = local_max;
					module_name = local_name;
				}
			}
		}

		return cluster_module;
	}

	private void addItemsToModule(ClusterSet cluster_module, Set<String> items, Set<Set<String>> module) {
		// Wraps each item in a ClusterItem and, as side output, leaves in local_max/local_name the
		// item with most incoming neighbours in the whole module, the first one on ties; with no
		// items they stay -1 and null.
		local_max = -1;
		local_name = null;

		for (String item : items) {
			int count_dependency = getDependencyCountInComplexModule(item, module);
			if (local_max < count_dependency) {
				local_max = count_dependency;
				local_name = item;
			}
			cluster_module.addCluster(new ClusterItem(item, cluster_module));
		}
	}

	private boolean is_isolated(Set<Set<String>> module, Set<String> sub_module) {
		// True when no condensed edge, in either direction, joins sub_module to any component of
		// module, itself included.
		for (Set<String> the_other_sub_module : module) {
			if (condenseGraph.containsEdge(sub_module, the_other_sub_module)
					|| condenseGraph.containsEdge(the_other_sub_module, sub_module)) {
				return false;
			}
		}
		return true;
	}

	private static Set<ClusterItem> getAllItems(Clustering c) {
		// Collects leaf ClusterItems by recursing through every non-item child.
		Set<ClusterItem> ret = new HashSet<ClusterItem>();

		if (!(c instanceof ClusterItem)) {
			for (Clustering i : c)
				ret.addAll(getAllItems(i));
		} else {
			ret.add((ClusterItem) c);
		}

		return ret;
	}

	private static Set<ClusterSet> getReclusterCandidate(Clustering c) {
		// The distinct parents of all leaf items, i.e. the innermost clusters.
		Set<ClusterSet> ret = new HashSet<ClusterSet>();
		Set<ClusterItem> items = getAllItems(c);
		for (ClusterItem item : items) {
			ret.add(item.getParent());
		}
		return ret;
	}

	private static void replace(ClusterSet clsx, Clustering recluster) {
		// The cast holds because buildDRH always returns a ClusterSet root; clsx keeps its own
		// name and place in its parent.
		ClusterSet reculster_clsx = (ClusterSet) recluster;
		clsx.clear();
		for (Clustering child : reculster_clsx) {
			child.setParent(clsx);
			clsx.addCluster(child);
		}
	}

	private static Set<String> getAllDesignRules(Clustering module, Digraph<String> graph) {
		// Union of the incoming neighbours in graph of every item under module.
		Set<String> designRules = new HashSet<String>();

		for (String item : module.items()) {
			designRules.addAll(graph.getIncomingNeighbors(item));
		}
		return designRules;
	}

	private static ClusterSet findFunctionModuleToJoin(Digraph<String> input_graph,
			Set<ClusterSet> function_modules, Clustering candidate_module) {
		ClusterSet function_module_to_join = null;
		for (ClusterSet function_module : function_modules) {
			Set<String> candidate_module_design_rule = getAllDesignRules(candidate_module, input_graph);
			Set<String> function_module_design_rule = getAllDesignRules(function_module, input_graph);
			// Equal size plus containsAll means set equality, and empty rule sets never match, so
			// modules without incoming neighbours always start their own function module. When
			// several match, the last one iterated wins.
			boolean designRuleIsSame = (candidate_module_design_rule.size() == function_module_design_rule.size()
					&& function_module_design_rule.size() > 0
					&& candidate_module_design_rule.containsAll(function_module_design_rule));
			if (designRuleIsSame) {
				function_module_to_join = function_module;
			}
		}
		return function_module_to_join;
	}

	private void addModule(ClusterSet parent, Set<String> vertices, String module_name) {
		// Puts the given vertices as items in a new ClusterSet named module_name under parent.
		ClusterSet cluster = new ClusterSet(module_name);

		for (String vertex : vertices) {
			ClusterItem item = new ClusterItem(vertex);

			item.setParent(cluster);
			cluster.addCluster(item);
		}

		parent.addCluster(cluster);
		cluster.setParent(parent);
	}

	public Digraph<Set<String>> getStrongDigraph() {
		// These getters return the fields themselves; the condensed graph is whichever was
		// computed last.
		return condenseGraph;
	}

	public Set<String> getIsolated() {
		return isolated_vertices;
	}

	public Set<String> getMain() {
		return main_function_vertices;
	}

}
