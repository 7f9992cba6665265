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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;

/**
 * This class clusters a dependency structure matrix and generates the results in a clsx file
 */
public class Clusterer {
	
	/*
	 * variable declarations
	 */
	int bestScore = -1;
	/**
	 * Name of the seed with the highest score among the non-independent groups in the current
	 * layer entry; buildLayer uses it as the name of the complex cluster.
	 */
	String bestSeed = null;
	int maxScore = -1;
	/**
	 * Highest-scoring item from the most recent addItems call; it is reset on every call, so it
	 * only describes the last group added.
	 */
	String maxSeed = null;
	int clusterCounter = 0;
	int layerCount = 0;
	Set coreItems = new HashSet();
	Set isolatedItems = new HashSet();
	/**
	 * This is rebuilt from graph after every vertex removal, so it must never be read as a
	 * snapshot of the input matrix.
	 */
	Digraph<Set<String>> condensed = new Digraph<Set<String>>();
	Digraph<String> graph;
	
	/**
	 * Clusters the dsm.
	 */
	public static void clusterFile(PrintStream out, String dsmFileName, String resultFileName) {
		Clustering result = null;
		WeightedDigraph weightedDigraph;		
		
		try {
			weightedDigraph = BiWeightedFileParser.load(new File(dsmFileName));
			out.println("Load dsm from file: " + dsmFileName + " size:" + weightedDigraph.vertices().size());
		} catch (Exception e) {
			out.println("Problem loading dsm file: " + dsmFileName);
			return;
		}
		
		// A null result means the matrix had no vertices, so the fallback below writes one flat
		// item per vertex under "root".
		result = cluster(weightedDigraph.toDigraph());
		ClusterSet clusters;
		if (result != null) {
			clusters = (ClusterSet)result;
		}
		else {
			clusters = new ClusterSet("root");
			for (String str : (Set<String>)weightedDigraph.vertices()) {
				Clustering item = new ClusterItem(str);
				item.setParent(clusters);
				clusters.addCluster(item);
			}
		}
		
		out.println("Generate Clustering ...");
		try {
			// The extension is appended only when missing, so "out" becomes "out.clsx" and
			// "out.clsx" is left as is.
			if (!resultFileName.endsWith(".clsx")) 
				resultFileName = resultFileName + ".clsx";
			// write out the ClusterSet in order to produce the CLSX file
			FileWriter.save(clusters, new File(resultFileName));
			out.println("Writing output to file: " + resultFileName);
		} catch (MinosException e) {
			out.println("Problem writing ArchDRH output to file: " + resultFileName);
			return;
		}
	}
	
	/**
	 * Clusters the supplied <code>dsm</code> and returns the cluster set created by the clustering.
	 *	 
	 * @param dsm The separation matrix to cluster.
	 * @return A Clustering object representing the top level clustering.
	 */
	public static Clustering cluster(Digraph dsm) {
		Set<ClusterSet> set;

		// An empty or null matrix ends the recursion, because cluster calls itself on sub-matrices
		// of each parent cluster.
		if (dsm == null || dsm.vertices().size() <=0) return null;
		
		// starts building the cluster from the given dependency structure matrix
		Clustering clustering = buildClustering(dsm);
		// The matrix is not modified by buildClustering, so only the null check can matter here.
		if (dsm.vertices().size() <= 0 || clustering == null)
			return clustering;		

		// build the clustering for each of the subsets
		set = parentsOf(clustering);
		for (ClusterSet clusters : set) {
			if (clusters == null) continue;
			// Each sub-matrix is clustered on its own, which refines a cluster's members by their
			// internal dependencies alone.
			Digraph subDsm = dsm.fastsubset(clusters.items());
			Clustering replacement = cluster(subDsm);
			if (replacement != null) replaceContents(clusters, replacement);
		}			
		
		return clustering;
	}

	/**
	 * Clusters the supplied <code>dsm</code> and returns the <code>Clustering</code> created in the process
	 * by the algorithm.
	 * 
	 * @param dsm
	 * @return
	 */
	private static Clustering buildClustering(Digraph dsm) {
		ClusterSet result = null;
		Clusterer sorter = new Clusterer();
		sorter.graph = dsm;
		
		// Condensed after the isolated vertices are removed, so that they do not count as sinks.
		sorter.removeIsolated();
		sorter.condensed = GraphUtilities.condense(sorter.graph);
		// Peeling needs at least one vertex; if every vertex was isolated, the result is a bare
		// "root" that holds only I0.
		if (sorter.graph.vertices().size() > 0) 
			sorter.peelSinkItems();
		
		if (sorter.graph.vertices().size() == 0)
  	    result = new ClusterSet("root");
		else {
			Digraph groupGraph = sorter.buildGroupGraph();
			result = (ClusterSet) sorter.sortIntoLayers(groupGraph);
			for (Clustering clustering: result) {
				if (clustering instanceof ClusterSet) {
					sorter.regroupClusters(dsm, (ClusterSet)clustering);
				}
			}
		}
		
		// Core items peeled from the single sink, and isolated items, are added last as the fixed
		// clusters "M0" and "I0".
		if (sorter.coreItems.size() > 0)
			sorter.addNamedCluster(result, sorter.coreItems, "M0");
		if (sorter.isolatedItems.size() > 0)
			sorter.addNamedCluster(result, sorter.isolatedItems, "I0");
   	return result;
	}

	/**
	 * Goes through the supplied <code>ClusterSet</code> and compares each adding each of the
	 * <code>Clustering</code> members to be clusters.  If a given ClusterSet if a
	 * <code>ClusterItem</code> its added.  If it is a <code>ClusterSet</code> and has not
	 * match to one an existing cluster then a new cluster is created with the cluster set 
	 * name.  The new nonexisting cluster is added to the set of clusters.  If an existing
	 * cluster does match just the contents of the given ClusterSet are added to the
	 * existing cluster.
	 * <br>
	 * The new clusters are added to the container and the container name is preserved.
	 * 
	 * @param dsm
	 * @param container
	 */
	public void regroupClusters(Digraph dsm, ClusterSet container) {
		// Each entry is merged into the first-created cluster with the same nonempty
		// incoming-neighbor set, or starts a new cluster named after itself.
		Set clusters = new HashSet();
		for (Clustering cluster : container) {

			boolean addNew = false;
			ClusterSet matching = findMatchingCluster(dsm, clusters, cluster);
			if (matching ==  null) {
				matching = new ClusterSet(cluster.getName());
				addNew = true;
			}
			if (!(cluster instanceof ClusterItem)) {
				Iterator sub = cluster.iterator();
				while (sub.hasNext()) {
					Clustering clustering = (Clustering) sub.next();
					matching.addCluster(clustering);
					clustering.setParent(matching);
				}				
			} else {
				matching.addCluster(cluster);
				cluster.setParent(matching);
			}
			
			if (addNew) clusters.add(matching);
		}
		// The container keeps its name and object identity but loses its original children, which
		// have already been moved under the new clusters.
		container.clear();
		for (Object object : clusters) {
			container.addCluster((Clustering) object);
			((Clustering)object).setParent(container);
		}
	}
	
	private void removeIsolated() {
		for (String element : graph.vertices()) 
			if (graph.getOutDegree(element) == 0 && graph.getInDegree(element) == 0) 
				isolatedItems.add(element);
		
		// Removal is done after the scan so that vertices() is not changed while it is being
		// iterated.
		if (isolatedItems != null) {
			for (String element : (Set<String>) isolatedItems)
				graph.removeVertex(element);			
		}
	}
	
	private void peelSinkItems() {
		Set sinkGroup = null;
		int sinkCount = 0;
		
		for (Set<String> group : condensed.vertices()) {
			if (condensed.getOutgoingEdges(group).size() == 0) {
				sinkCount++;
				sinkGroup = group;
			}
		}
		
		// Peeling applies only when exactly one strongly connected group has no outgoing edges;
		// with zero or several sinks nothing is removed.
		if (sinkCount != 1) return;
		
		int bestCount = -1;
		int highestInDegree = -1;
		String bestElement = null;
		for (String element : (Set<String>) sinkGroup) {
			int internalCount = countNeighborsIn(sinkGroup, element);
			int inDegree = graph.getInDegree(element);
			
			// The element with the most incoming edges from inside the sink wins, and ties go to
			// the higher total in-degree; among equal candidates the first one in set order is
			// kept.
			if (internalCount > bestCount || (internalCount == bestCount && inDegree > highestInDegree)) {
				bestCount = internalCount;
				highestInDegree = inDegree;
				bestElement = element;
			}
		}
		
		if (bestElement != null) {
			graph.removeVertex(bestElement);
			// Removing the chosen element can split the sink, so the graph is condensed again and
			// the method recurses until the single-sink condition fails.
			condensed = GraphUtilities.condense(graph);
			coreItems.add(bestElement);
			peelSinkItems();
		}
	}

	private int countNeighborsIn(Set group, String item) {
		int count = 0;
		Set<String> neighbors = graph.getIncomingNeighbors(item);
		for (String element : neighbors) 
			if (group.contains(element)) count++;
		return count;
	}

	/*
	 * for each sink group (a group with no outgoing edges) collects the sink
	 * together with all groups that reach it
	 */
	private Vector findSinkGroups() {
		Vector sinkGroups = new Vector();
		
		for (Set<String> seed : condensed.vertices()) {
			if (condensed.getOutDegree(seed) == 0) {
				Set<Set<String>> group = new HashSet<Set<String>>();
				group.add(seed);
				Set<Set<String>> frontier = condensed.getIncomingNeighbors(seed);
				// This is a backward breadth-first search over the acyclic condensed graph, and it
				// ends because every group already visited is removed from the next frontier.
				while (frontier.size() > 0) {
					group.addAll(frontier);
					Set<Set<String>> neighbors = new HashSet<Set<String>>();
					for (Set<String> element : frontier) {
						neighbors.addAll(condensed.getIncomingNeighbors(element));
						neighbors.removeAll(group);
					}
					frontier = neighbors;
				}
				sinkGroups.add(group);
			}
		}
		return sinkGroups;
	}
	
	
	/**
	 * Combines the vertices of the condensed graph into groups.
	 * Vertices that belong to the same sink groups are added to the same group.
	 * level 1
	 * v1	m1
	 * v2	m1
	 * v3	m2
	 * v4	m2
	 *
	 * @return
	 */
	private Digraph buildGroupGraph() {
		// get the condensed graph, a graph that is acyclic 
		condensed = GraphUtilities.condense(graph);
		
		// collects each sink with the groups that reach it
		Vector sinkGroups = findSinkGroups();
		
		// group the vertices by their membership in the sink groups
		Map membershipMap = groupByMembership(sinkGroups);
		
		Digraph layerGraph = new Digraph();
		
		addGroupVertices(layerGraph, membershipMap.values());
		addGroupEdges(layerGraph, membershipMap);
		return layerGraph;
	}

	private void addGroupEdges(Digraph layerGraph, Map membershipMap) {
		Map elementParentMap = new HashMap();
		
		Iterator it = membershipMap.values().iterator();
		while(it.hasNext()) {
			Set group = (Set) it.next();
			for (Object element : group) {
				elementParentMap.put(element, group);				
			}
		}
		
		Iterator it2 = (condensed.edges()).iterator();
		while (it2.hasNext()) {
			Graph.Edge edge = (Graph.Edge) it2.next();
			Object parent = elementParentMap.get(edge.first());
			Object child = elementParentMap.get(edge.second());
			// Edges inside one membership group are dropped, and so are edges to groups not in the
			// map, which keeps layerGraph free of self-loops.
			if (parent != null && child != null && parent != child) {
				layerGraph.addEdge(parent, child);
			}
		}
	}

	private void addGroupVertices(Digraph layerGraph, Collection groups) {
		Iterator it = groups.iterator();
		while(it.hasNext()) {
			Object group = it.next();
			// Empty groups are skipped, so layerGraph holds only nonempty membership groups.
			if (((Set) group).size() > 0)
				layerGraph.addVertex(group);
		}
	}

	/*
	 * This method will group items with the same values together. 
	 * The values are determined by an array of bits present in
	 * each of the groups.
	 */
	private Map groupByMembership(Vector groups) {
		Map map = new HashMap();
		Set all = new HashSet();
		// The list fixes the bit positions, so bit i means "reaches sink i"; two groups with equal
		// bit patterns reach exactly the same sinks.
		List ordered = new ArrayList();
		Iterator it = groups.iterator();
		while (it.hasNext()) {
			Set group = (Set) it.next();
			all.addAll(group);
			ordered.add(group);
		}
		
		it = all.iterator();
		while(it.hasNext()) {
			Set temp = (Set) it.next();
			BitSet bitPattern = membershipBits(ordered, temp);
			if (!map.containsKey(bitPattern)) map.put(bitPattern, new HashSet());
			Set mapGroup = (Set) map.get(bitPattern);
			mapGroup.add(temp);			
		}
		return map;
	}	

	private BitSet membershipBits(List ordered, Set element) {
		BitSet bitset = new BitSet(ordered.size());
		for (int i = 0; i < ordered.size(); i++) {
			if (((Set) ordered.get(i)).contains(element))
				bitset.set(i);
		}
		return bitset;
	}	
	
	private int countInNeighborsIn(String vertex, Set group) {
		Set neighbors = graph.getIncomingNeighbors(vertex);
		
		int count = 0;
		Iterator it = neighbors.iterator();
		while(it.hasNext()) {
			if (group.contains(it.next())) count++;
		}
		return count;
	}

	private int countInNeighborsInAny(String vertex, Set groups) {
		Set neighbors = graph.getIncomingNeighbors(vertex);
		
		int count = 0;
		Iterator it = neighbors.iterator();
		while(it.hasNext()) {
			Object neighbor = it.next();
			Iterator cit = groups.iterator();
			while (cit.hasNext()) {
				// A neighbor is counted once for every group in the collection that contains it.
				if (((Set)cit.next()).contains(neighbor))
					count++;
			}
		}
		return count;		
	}
	
	/**
	 * Sort the items into layers and also group them
	 * 
	 * level 1
	 * v1	m1
	 * v2	m1
	 * v3	m2
	 * v4	m2
	 *  
	 * @param condensed
	 * @return
	 */
	private Clustering sortIntoLayers(Digraph condensed) {
		Map layerOf = new HashMap();
		List results = new ArrayList();
		List sinks = new ArrayList();
		Map depth = new HashMap();
		// The queue is ordered by the remaining in-degree, so a vertex whose predecessors have all
		// been polled is taken with priority 0, much like Kahn's topological sort.
		Queue q = new PriorityQueue(condensed.order(), new DepthComparator(this, depth));
		Iterator it = condensed.vertices().iterator();
		
		while (it.hasNext()) {
			Object v = it.next();
			depth.put(v, new Counter(condensed.getInDegree(v)));
			q.add(v);
		}
		
		while(!q.isEmpty()) {
			// next item will be the one with the lowest depth
			Object v = q.poll();
			int inGroup = 0;
			
			Iterator nit = condensed.getIncomingNeighbors(v).iterator();
			while (nit.hasNext()) {
				// The layer is one more than the deepest predecessor, and that predecessor must
				// already be polled; a vertex with no incoming edges lands in layer 0.
				inGroup = java.lang.Math.max(inGroup, ((Integer) layerOf.get(nit.next())).intValue() + 1);
			}
			layerOf.put(v, inGroup);
			
			// sinks collects the vertices with out-degree 0, and these all go
			// into one final layer.
			if (condensed.getOutDegree(v) == 0) 
				sinks.add(v);
			else {
				// store into respective layer groups
				if (results.size() <= inGroup) 
					results.add(new ArrayList());
				((List)results.get(inGroup)).add(v);
			}
			
			Iterator oit = condensed.getOutgoingNeighbors(v).iterator(); 
			while (oit.hasNext()) {
				Object neighbor = oit.next();
				// A PriorityQueue does not reorder an entry when its key changes, so the neighbor
				// is removed and added again around the decrement.
				q.remove(neighbor);
				((Counter) depth.get(neighbor)).decrement();
				q.add(neighbor);
 			 }
		}
		
		return buildLayers(results, sinks);
	}

	private Clustering buildLayers(List results, List sinks) {
		ClusterSet result = new ClusterSet("root");
		Iterator it = results.iterator();
		while(it.hasNext()) {
			List ordering = (List) it.next();
			ClusterSet layerClusters = (ClusterSet) buildLayer(ordering);
			result.addCluster(layerClusters);
			layerClusters.setParent(result);
			layerCount++;
		}
		// The final layer is named "L" followed by layerCount, which is the number of earlier
		// layers; it is given no parent here.
		Clustering layerClusters = buildLayer(sinks);
		result.addCluster(layerClusters);
		return result;
	}


	private Clustering buildLayer(List ordering) {
		ClusterSet result = new ClusterSet("L" + layerCount);
		Iterator it = ordering.iterator();
		while(it.hasNext()) {
			List sublayers = new ArrayList();
			ClusterSet subclusters = buildSubclusters(result, (Set)it.next(), sublayers);
			if (subclusters != null && subclusters.clusters().size() > 0) {
				// bestSeed is set by the buildSubclusters call just above, so the complex cluster
				// is named after its strongest seed.
				subclusters.setName(bestSeed);
				result.addCluster(subclusters);
				subclusters.setParent(result);
			}
			Iterator temp = sublayers.iterator();
			while (temp.hasNext()) {
				ClusterSet subcluster = (ClusterSet) temp.next();
				result.addCluster(subcluster);
				subcluster.setParent(result);
			}
		}
		return result;
	}

	private ClusterSet buildSubclusters(ClusterSet result, Set items, List sublayers) {
		ClusterSet cplx = null;
		ClusterSet cset = null;
		bestScore = -1;
		bestSeed = null;
		Iterator it = items.iterator();
		
		while(it.hasNext()) {
			Set independent = (Set) it.next();
			// A group becomes its own cluster only when it has no direct edge to any other group
			// in the set and the set holds more than one group.
			if (isIndependent(items, independent) && items.size() > 1) {
				cset = new ClusterSet("m" + clusterCounter, result);
				clusterCounter++;
				addItems(cset, independent, items);
				cset.setName(maxSeed);
				// Independent clusters found before the first dependent group are attached
				// directly; those found after it go to sublayers, which buildLayer appends after
				// the complex cluster.
				if (cplx == null) 
					result.addCluster(cset);
				else
					sublayers.add(cset);					
			} else {
				if (cplx == null) {
					cplx = new ClusterSet("m" + clusterCounter, result);
					clusterCounter++;
				}
				addItems(cplx, independent, items);
				if (bestScore < maxScore) {
					bestScore = maxScore;
					bestSeed = maxSeed;
				}
			}
		}	
		return cplx;
	}

	private void addItems(ClusterSet cset, Set independent, Set items) {
		Iterator iit = independent.iterator();
		
		maxScore = -1;
		maxSeed = null;
		
		while(iit.hasNext()) {
			Object item = iit.next();
			
			// The score of an item is how many of its incoming neighbors fall within the groups of
			// this layer entry.
			int count = countInNeighborsInAny((String)item, items);
			if (maxScore < count) {
				maxScore = count;
				maxSeed = ((String)item);
			}
			cset.addCluster(new ClusterItem((String)item, cset));
		}
	}

	private boolean isIndependent(Set items, Set independent) {
		Iterator it = items.iterator();
		while(it.hasNext()) {
			Set temp = (Set) it.next();
			// Direct edges in either direction break independence, and edges reached through other
			// groups are not checked.
			if (condensed.containsEdge(independent, temp) || condensed.containsEdge(temp, independent)) 
				return false;
		}
		return true;
	}
	
	
	/*
	 * These Methods Support the fast clustering algorithm
	 */
	
	private static Set collectItems(Clustering cluster) {
		Set result = new HashSet();

		if (!(cluster instanceof ClusterItem)) {
			for (Clustering temp : cluster) {
				result.addAll(collectItems(temp));
			}
		} else
			result.add(((ClusterItem)cluster));

		return result;
	}
	
	private static Set parentsOf(Clustering clusters) {
		Set<ClusterSet> result = new HashSet<ClusterSet>();
		
		for (ClusterItem item : (Set<ClusterItem>)collectItems(clusters)) 
			result.add(item.getParent());

		return result;
	}

	private static void replaceContents(ClusterSet clusters, Clustering addition) {
		ClusterSet replacement = (ClusterSet) addition;
		
		clusters.clear();
		for (Clustering cls: replacement) {
			cls.setParent(clusters);
			clusters.addCluster(cls);
		}		
	}
	
	private static Set incomingOf(Clustering cls, Digraph dsm) {
		Set result = new HashSet();
		for (String str : cls.items())
			result.addAll(dsm.getIncomingNeighbors(str));
		return result;
	}
	
	private static ClusterSet findMatchingCluster(Digraph dsm, Set<ClusterSet> clusters, Clustering cluster) {
		ClusterSet matching = null;
		
		for (ClusterSet clusterSet : clusters) {
			Set clusterIncomingSet = incomingOf(cluster, dsm);
			Set matchingIncomingSet = incomingOf(clusterSet, dsm);
			// Two incoming sets match only when they have the same size and one contains the
			// other, which means they are equal; empty sets never match.
			if (clusterIncomingSet.size() == matchingIncomingSet.size() &&
					matchingIncomingSet.size() > 0 && clusterIncomingSet.containsAll(matchingIncomingSet))
				matching = clusterSet;
		}
		
		return matching;
	}
	
	private void addNamedCluster(ClusterSet parent, Set items, String name) {
		ClusterSet cluster = new ClusterSet(name);
		for (String item : (Set<String>)items) {
			
			ClusterItem itemCluster = new ClusterItem(item);
			itemCluster.setParent(cluster);
			cluster.addCluster(itemCluster);
		}				
		
		parent.addCluster(cluster);
		cluster.setParent(parent);
	}

	public Digraph getCondensed() {
		return condensed;
	}

	public Set getIsolated() {
		return isolatedItems;
	}

	public Set getCore() {
		return coreItems;
	}	
}
