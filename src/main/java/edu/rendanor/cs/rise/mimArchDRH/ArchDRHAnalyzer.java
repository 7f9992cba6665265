package edu.rendanor.cs.rise.mimArchDRH;

import edu.rendanor.cs.rise.DesignSpace.data.refProject;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.Graph;
import edu.rendanor.cs.rise.util.GraphUtilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * Builds a layered cluster hierarchy from a dependency digraph. It peels off middle vertices,
 * condenses cycles, groups components by the sinks they reach, and assigns levels. run() reports
 * the results for two graphs.
 */
public class ArchDRHAnalyzer implements Runnable{
	
	/**
	 * Static, so buildHierarchy writes progress to the area given to the most recently built
	 * analyzer that took one; the no-argument constructor leaves it unchanged.
	 */
	private static JTextArea outputArea;
    
    refProject project;
    
    /**
     * bestIncoming and bestName pick the name of a level's main subcluster, and are rewritten on
     * each buildSubclusters call.
     */
    int bestIncoming = -1;   //the best incoming count
    String bestName = null;  //the best candiate

    /**
     * maxCount and candidateName are set by each addItems call and read right after it.
     */
    int maxCount = -1;        //highest incoming count within a sub cluster
    String candidateName = null;  //the most powerful of  a subset of items

    int clusterCounter = 0;
    int levelCounter = 0;
    Set removedVertices = new HashSet();
    Set isolatedVertices = new HashSet();
    Digraph graph;
    Digraph condensedGraph;

    // Graph of the current dependency selection.
    Digraph dependencyGraph;
    Map itemMap = new HashMap();




    public ArchDRHAnalyzer(JTextArea outputArea, Map itemMap, refProject project, Digraph digraph, Digraph dependencyGraph){
    	this.outputArea = outputArea;
        this.graph = digraph;
        this.dependencyGraph = dependencyGraph;
        this.itemMap = itemMap;
        this.project = project;
    }

    /**
     * Returns the scratch state to its starting values. condensedGraph becomes null here, whereas
     * the no-argument constructor starts with an empty Digraph.
     */
    public void reset(){
        
    	bestIncoming = -1;
        bestName = null;
    
        maxCount = -1;
        candidateName = null;
    
        clusterCounter = 0;
        levelCounter = 0;
        removedVertices = new HashSet();
        isolatedVertices = new HashSet();
        condensedGraph = null;

    }


    
    /**
     * Used by clusterGraph, which assigns graph and condensedGraph itself.
     */
    public ArchDRHAnalyzer(){
        condensedGraph = new Digraph();
    }



    /**
     * Static method to build a Clustering based on the specified graph.
     * Requires a Digraph < String >.
     */
    public static Clustering buildHierarchy(Digraph digraph, int level) {
        Clustering clustering = null;

        if ((digraph != null) && (digraph.vertices().size() > 0)) {

            clustering = clusterGraph(digraph);

            if ((digraph.vertices().size() > 0) && (clustering != null)) {
                Set itemset = collectParents(clustering);
                Digraph subgraph = null;
                int totalTmp = itemset.size();
                int currentTmp = 0;

                for(Iterator iter =itemset.iterator(); iter.hasNext();){
                    Clustering ctempClustering = (Clustering)iter.next();
                    currentTmp ++;
                    if(level == 0){
                        String tempString = "";
                        int percentage = 0;
                        // Example: item 3 of 8 gives 37; item 1 of 20 gives 5, which is padded to
                        // "05".
                        percentage = (int)((double)currentTmp/totalTmp*100);
                        tempString = Integer.toString(percentage);
                        if(percentage < 10){
                            tempString = "0" + tempString;
                        }
                        System.out.println(tempString);
                        // The text written is normally three characters, so it replaces the last
                        // three characters of the area. On the first call these are the trailing
                        // spaces after "Computing ...". The area must hold at least three
                        // characters.
                        int textLength = outputArea.getDocument().getLength();
                        outputArea.replaceRange(tempString+ "%", textLength-3, textLength);
                    }
                    if (ctempClustering != null) {
                        Clustering t1 = null;
                        subgraph = digraph.fastsubset(ctempClustering.items());

                        t1 = buildHierarchy(subgraph, level+1);

                        if (t1 != null) {
                            // Only the children of t1's root are moved in, so the root itself does
                            // not appear in the tree.
                            replaceContents((ClusterSet)ctempClustering, t1);
                        }
                    }
                }
            } else if (level > 0) {
                // A sub-cluster that clustering empties keeps its items; the top level keeps the
                // root holding M0 and I0.
                clustering = null;
            }
        } else {
            clustering = null;
        }

        return (clustering);
    }




    /**
     * Static method to cluster a digraph.  Requires a Digraph
     * and Returns a ClusterSet.
     */
    private static Clustering clusterGraph(Digraph digraph) {
        Clustering returnset = null;
        ArchDRHAnalyzer analyzer = new ArchDRHAnalyzer();

        // This is the caller's digraph object, so removeVertex calls below change the caller's
        // graph. buildHierarchy checks its vertex count again after this call.
        analyzer.graph = digraph;
        // Condensed after isolated vertices are removed, so peelVertices does not count them as
        // sink components.
        analyzer.collectIsolatedVertices();
        analyzer.condensedGraph = GraphUtilities.condense(analyzer.graph);

        if (analyzer.graph.vertices().size() > 0) {
            analyzer.peelVertices();
        }

        // If there are any more vertices in the graph after peeling off
        // middle vertices, proceed to compute the main hierarchy.
        if (analyzer.graph.vertices().size() != 0) {
            // Condense down to a group graph
            Digraph groupgraph = analyzer.buildGroupGraph();

            // Build the hierarchy...
            returnset = analyzer.buildLevels(groupgraph);

            // Now that all the primary group fragments have been generated,
            // iterate through the clustering and combine instances where two
            // groups have the same incoming dependencies.
            Iterator it = ((ClusterSet) returnset).iterator();
            Clustering t = null;

            while (it.hasNext()) {
                t = (Clustering) it.next();
                if (t instanceof ClusterSet) {
                    analyzer.groupClusters(digraph, (ClusterSet) t);
                }
            }
        } else {
            // If there are no vertices left in the graph, then all vertices must
            // have been removed.  In this case, return an empty root node.
            returnset = new ClusterSet("root");
        }

        // Add the peeled-off vertices as a M0 cluster directly below the root.
        // This code assumes that the root is a ClusterSet.
        if (analyzer.removedVertices.size() > 0) {
            // Cast is valid because both branches above produce a ClusterSet root.
            analyzer.addNamedCluster((ClusterSet) returnset,
                                   analyzer.removedVertices, "M0");
        }

        // Add a I0 cluster, on the same level where the M0 cluster is
        if (analyzer.isolatedVertices.size() > 0) {
            analyzer.addNamedCluster((ClusterSet) returnset,
                                   analyzer.isolatedVertices, "I0");
        }

        return (returnset);
    }




    /**
     * This is an internal method to consolidate the clusters at each level.
     */
    public void groupClusters(Digraph originalGraph, ClusterSet clusterset) {
        Set replacementClusters = new HashSet();

        // Iterate over every cluster at this level, collecting and merging those
        // clusters with the same incoming edges.
        Iterator i = clusterset.iterator();
        ClusterSet cs = null;
        Clustering nextCluster = null;
        Clustering c = null;
        Iterator c_it = null;

        while (i.hasNext()) {
            nextCluster = (Clustering) i.next();

            boolean newclusterflag = false;

            // Iterate through the newset of clusters, searching for a cluster
            // that has the same incoming edges.
            cs = findEquivalentCluster(originalGraph, replacementClusters,
                                       nextCluster);

            // If we can't find a match, then this is a new cluster.  Create a
            // new ClusterSet for it, but don't add it to the newset yet.   If a
            // cluster exists in the newset that matches the same incoming
            // neighbors, we'll simply ad any items from this cluster to the
            // existing one.  However, if it's a new cluster, add it to the newset.
            if (cs == null) {
                cs = new ClusterSet(nextCluster.getName());
                newclusterflag = true;
            }

            if (!(nextCluster instanceof ClusterItem)) {
                c_it = nextCluster.iterator();
                while (c_it.hasNext()) {
                    c = (Clustering) c_it.next();
                    cs.addCluster(c);
                    c.setParent(cs);
                }
            } else {
                cs.addCluster(nextCluster);
                nextCluster.setParent(cs);
            }

            if (newclusterflag) {
                replacementClusters.add(cs);
            }
        }

        // Replace the old clusters with the new set of clusters
        clusterset.clear();
        i = replacementClusters.iterator();
        while (i.hasNext()) {
            cs = (ClusterSet) i.next();
            clusterset.addCluster(cs);
            cs.setParent(clusterset);
        }
    }

    /**
     * Isolated vertices have no edge in either direction.
     */
    private void collectIsolatedVertices() {
        Iterator it = graph.vertices().iterator();
        String s;
        while (it.hasNext()) {
            s = (String) it.next();
            if (graph.getOutDegree(s) == 0 && graph.getInDegree(s) == 0) {
                // This vertex has no incoming or outgoing edges
                isolatedVertices.add(s);
            }
        }

        // Remove the set of independent modules from the graph, since we won't
        // consider them anymore.
        if (isolatedVertices != null) {
            // Removed in a second pass so the vertex set is not changed while it is being
            // iterated.
            it = isolatedVertices.iterator();
            while (it.hasNext()) {
                s = (String) it.next();
                graph.removeVertex(s);
            }
        }
    }




    /**
     * Repeats while the condensation has exactly one sink component. Each pass removes the vertex
     * in that component with the most incoming edges from inside it, breaking ties by total
     * in-degree and then keeping the first in iteration order. It stops once there are zero or
     * several sinks. Recursion depth equals the number of vertices removed.
     */
    private void peelVertices() {

        Iterator it = condensedGraph.vertices().iterator();
        Set vertices = null;
        Set bigComponent = null;
        int criticalCounter = 0;

        // Count the number of 0-level objects.  If there's more than one, then
        // there's no peeling any more.
        while (it.hasNext()) {
            vertices = (Set) it.next();
            if (condensedGraph.getOutgoingEdges(vertices).size() == 0) {
            
                criticalCounter = criticalCounter + 1;
                bigComponent = vertices;
            }
        }

        // If there is only one 0-level object, then find the most likely
        // "middle" object.  This is the one that has the most incoming
        // edges from other objects within the critical set.
        if (criticalCounter == 1) {
            // Only one central group to look at...
            int maxIncoming = -1;
            // This local shadows the field of the same name; the field is not touched here.
            int bestIncoming = -1;
            Object node = null;
            Iterator i_it = bigComponent.iterator();

            // Find the best candidate vertex for removal.  Do this by
            // first counting the number of incoming edges.  If that number
            // is greater than a previous vertex, discard the old node.  If
            // it's equivalent to the maximum, then count the total number of
            // incoming edges, favoring the vertex with the most.
            while (i_it.hasNext()) {
                Object candidateNode = i_it.next();
                int cnt = countIncomingFrom(bigComponent, (String) candidateNode);
                int totalIncoming = graph.getInDegree(candidateNode);

                // The first candidate always wins, because cnt is at least 0 and maxIncoming
                // starts at -1; so node is set whenever the component is non-empty.
                if (cnt > maxIncoming || 
                    (cnt == maxIncoming && totalIncoming > bestIncoming)) {
                    maxIncoming = cnt;
                    node = candidateNode;
                    bestIncoming = totalIncoming;
                }
                
            }

            if (node != null) {
                // Remove the vertex from the graph
                graph.removeVertex((String) node);

                // Recompute the condensation
                condensedGraph = GraphUtilities.condense(graph);

                removedVertices.add((String) node);

                peelVertices();
            }
        }
    }




    private int countIncomingFrom(Set vertices, String node) {
        Set incoming = graph.getIncomingNeighbors(node);
        Iterator i_it = incoming.iterator();
        String s = null;

        int cnt = 0;

        while (i_it.hasNext()) {
            s = (String) i_it.next();
            if (vertices.contains(s)) {
                cnt = cnt + 1;
            }
        }

        return(cnt);
    }




    /**
     * Method to collect the set of closures rooted in the specified graph.
     * This uses the condensedGraph field to compute the closures.
     */
    private Vector collectClosures() {
        Vector closureSetVector = new Vector();
        Iterator it = condensedGraph.vertices().iterator();
        Object vertex = null;
        Set neighbors = null;
        Set tempSet = null;
        Set closureSet = null;

        // Find every vertex with an outdegree of 0.  These vertices are
        // the roots of the closure sets.
        while (it.hasNext()) {
            vertex = it.next();
            if (condensedGraph.getOutDegree(vertex) == 0) {
                closureSet = new HashSet();
                closureSet.add(vertex);

                // Go through the neighbors and keep adding to the closure set.
                neighbors = condensedGraph.getIncomingNeighbors(vertex);

                while (neighbors.size() > 0) {
                    Iterator neighbors_it = null;
                    closureSet.addAll(neighbors);

                    tempSet = new HashSet();

                    neighbors_it = neighbors.iterator();
                    // Collect up the neighbors of the neighbors
                    while (neighbors_it.hasNext()) {
                        tempSet.addAll(condensedGraph.getIncomingNeighbors(
                            neighbors_it.next()));
                    }

                    // Remove any neighbors of the set for which we have already
                    // collected.  This also has the benefit of eliminating
                    // duplicates from the set.  This may seem counterintuitive, 
                    // but it can happen that some objects are referenced by 
                    // other members that themselves have the same parent 
                    // (e.g. A->B and A->C, both B and C use D, so D is added
                    // twice, and it's own parents are added twice).
                    tempSet.removeAll(closureSet);

                    // The remaining vertices are considered for the neighbors
                    // during the next iteration.
                    neighbors = tempSet;
                }
                closureSetVector.add(closureSet);
            }
        }

        return(closureSetVector);
    }




    /**
     * Method to build a group graph, based on closures and their relations.
     */
    private Digraph buildGroupGraph() {
        // Build the condensed graph to eliminate cycles.  This will be used
        // to build up the closures.
        condensedGraph = GraphUtilities.condense(graph);

        // Collect the closures rooted at vertices with no outgoing edges
        Vector c_vector = collectClosures();

        // Keys are BitSets of closure indices; each value is the set of condensed vertices with
        // exactly that closure membership.
        Map reachabilityMap = groupByReachability(c_vector);


        Digraph groupGraph = new Digraph();

        // Create group graph kernels for each of the groups obtained from
        // the reachability map.
        addGroupVertices(groupGraph, reachabilityMap.values());


        addGroupEdges(groupGraph, reachabilityMap);

        
        return(groupGraph);
    }




    /**
     * This method adds the edges of the condensed graph, mapped onto the
     * groups, to the groupGraph.
     */
    private void addGroupEdges(Digraph groupGraph, Map reachabilityMap) {
        Iterator i;
        Map setMap = new HashMap();
        Set reachabilitySet = null;
        Graph.Edge e = null;
        Set s1 = null;
        Set s2 = null;
        Object edgeVert = null;
        Iterator d_it = null;

        // Set up a map to quickly lookup the reachabilities for each condensed
        // vertex
        d_it = reachabilityMap.values().iterator();
        while (d_it.hasNext()) {
            reachabilitySet = (Set) d_it.next();
            i = reachabilitySet.iterator();

            // Build up the set map so that the condensed vertices map to the
            // appropriate group.
            while (i.hasNext()) {
                edgeVert = i.next();
                setMap.put(edgeVert, reachabilitySet);            
            }
        }

        // For each edge in the condensed graph, find the reachability map
        // for each vertex, and then insert that edge into the graph.
        i = condensedGraph.edges().iterator();

        while (i.hasNext()) {
            e = (Graph.Edge) i.next();


            s1 = (Set) setMap.get(e.first());
            s2 = (Set) setMap.get(e.second());


            if ((s1 != null) 
                && (s2 != null) 
                && (s1 != s2)) {
                groupGraph.addEdge(s1, s2);
            }
        }
    }




    /**
     * This adds a vertex to the group graph for each non-empty
     * reachability set.
     */
    private void addGroupVertices(Digraph groupGraph, 
                                         Collection reachabilitySets) {
        Iterator i = null;
        Set closureSet = null;

        i = reachabilitySets.iterator();

        while (i.hasNext()) {
            closureSet = (Set) i.next();

            if (closureSet.size() > 0) {
                groupGraph.addVertex(closureSet);
            }
        }
    }




    /**
     * Groups condensed vertices by which closures contain them. Example: closures [{a,b},{b,c}]
     * give a→{0}, b→{0,1}, c→{1}. BitSet equality depends only on the set bits, so equal
     * memberships share one key.
     */
    private Map groupByReachability(Vector vector) {
        Map reachabilityMap = new HashMap();
        List closureList = new ArrayList();

        // Collect the vertices that need to be mapped
        Iterator i = vector.iterator();
        Set vertexSet = new HashSet();
        Set closure = null;
        while (i.hasNext()) {
            closure = (Set) i.next();
            vertexSet.addAll(closure);
            closureList.add(closure);
        }

        BitSet reachabilitySet = null;

        // Group the vertices by the set of closures that contain them.
        i = vertexSet.iterator();

        Set nextVertex = null;

        while (i.hasNext()) {
            nextVertex = (Set) i.next();
            reachabilitySet = reachabilityBits(closureList, nextVertex);

            if (!reachabilityMap.containsKey(reachabilitySet)) {
                reachabilityMap.put(reachabilitySet, new HashSet());
            }

            ((Set) reachabilityMap.get(reachabilitySet)).add(nextVertex);
        }
        return(reachabilityMap);
    }




    private BitSet reachabilityBits(List closureList, Set vertex) {
        // Set up a BitSet where every bit is initially zero
        BitSet bitset = new BitSet(closureList.size());
        Set closure = null;

        for (int i=0, s=closureList.size(); i<s; i++) {
            closure = (Set) closureList.get(i);

            if (closure.contains(vertex)) {
                bitset.set(i);
            }
        }

        return(bitset);
    }




    private int countIncomingInSet(String node, Set closureSet) {
        Set incomingSet = graph.getIncomingNeighbors(node);
        Iterator i_it = incomingSet.iterator();
        String incomingNode = null;

        int count = 0;

        while (i_it.hasNext()) {
            incomingNode = (String) i_it.next();
            if (closureSet.contains(incomingNode)) {
                count++;
            }
        }

        return(count);
    }




    /**
     * Counts each incoming neighbour once for every set that contains it. Condensed components are
     * disjoint, so each neighbour counts at most once. For example, in-neighbours x and y with
     * sets {{x},{y,z}} give 2.
     */
    private int countIncomingInAny(String node, Set allClosures) {
        Set incomingSet = graph.getIncomingNeighbors(node);
        Iterator i_it = incomingSet.iterator();
        String incomingNode = null;
        Iterator s_it = null;
        Set searchingSet = null;

        int count = 0;

        while (i_it.hasNext()) {
            incomingNode = (String) i_it.next();
            s_it = allClosures.iterator();
            // Go through the different sets looking for the incoming node.
            while (s_it.hasNext()) {
                searchingSet = (Set) s_it.next();
                // If the node is in the set, count it.
                if (searchingSet.contains(incomingNode)) {
                    count++;
                }
            }
        }

        return(count);
    }




    /**
     * Orders group vertices by their remaining in-degree. A vertex's level is one more than the
     * highest level of its incoming neighbours, or 0 if it has none. Group vertices with no
     * outgoing edges are kept apart and become the last level.
     */
    private Clustering buildLevels(Digraph groupGraph) {
        Map level_map = new HashMap();
        Map counterMap = new HashMap();
        List levels = new ArrayList();
        List level_zero = new ArrayList();

        int level = -1;
        Object vertex = null;

        Queue pq = null;

        // Build up a priority queue based on the number of incoming edges.
        // Also store the number of incoming edges.  We might remove items
        // from the queue, but we'll refer back to the Counter object to
        // get the correct values.  The vertex with the fewest remaining
        // incoming edges is at the head of the queue.
        DegreeComparator degreecomp = new DegreeComparator(this, counterMap);
        // PriorityQueue rejects an initial capacity below 1, so the group graph must have at least
        // one vertex.
        pq = new PriorityQueue(groupGraph.order(), degreecomp);

        // Get the vertices from the group graph
        Iterator i = groupGraph.vertices().iterator();

        // Record the number of incoming edges of each vertex.
        while (i.hasNext()) {
            vertex = i.next();
            int id = groupGraph.getInDegree(vertex);
            counterMap.put(vertex, new Counter(id));
            pq.add(vertex);
        }

        // Now traverse the priority queue to set up the levels.
        while (!pq.isEmpty()) {
            vertex = pq.poll();
            level = 0;

            i = groupGraph.getIncomingNeighbors(vertex).iterator();

            // Find the highest level up from this item: one below the
            // deepest of its incoming neighbors.
            while (i.hasNext()) {
                // Every incoming neighbour must already have been polled; otherwise get returns
                // null and unboxing throws.
                level = Math.max(((Integer) level_map.get(i.next()))
                                   .intValue() + 1, level);
            }

            // Put the item into the right level
            level_map.put(vertex, level);
            if (groupGraph.getOutDegree(vertex) == 0) {
                // Vertices with no outgoing edges are collected separately
                // and form the final level.
                level_zero.add(vertex);
            } else {
                // Adding one list is enough because level is at most one more than the highest
                // level already stored.
                if (levels.size() <= level) {
                    levels.add(new ArrayList());
                }
                ((List) levels.get(level)).add(vertex);
            }

            // Adjust the outcoming items so that they will be placed
            // properly.  A bit tricky since we're adjusting keys, but
            // the DegreeComparator only depends on values in the Map.
            i = groupGraph.getOutgoingNeighbors(vertex).iterator();
            while (i.hasNext()) {
                vertex = i.next();
                // PriorityQueue does not reorder an entry whose key changes. The vertex is
                // therefore removed before its counter is decremented and added back afterwards.
                pq.remove(vertex);
                ((Counter) counterMap.get(vertex)).decrement();
                pq.add(vertex);
            }
        }

        return(assembleRoot(levels, level_zero));
    }




    /**
     * Levels are named L0, L1 and so on from levelCounter. The sink level takes the next number,
     * so with two levels the sinks form L2.
     */
    private Clustering assembleRoot(List levels,
                                     List level_zero) {
        ClusterSet rootcluster = new ClusterSet("root");
        Clustering subclustersets = null;
        List vlist = null;

        for (int k = 0, s = levels.size(); k < s; k++) {
            vlist = (List) levels.get(k);
            subclustersets = buildLevel(vlist);

            rootcluster.addCluster(subclustersets);
            subclustersets.setParent(rootcluster);

            levelCounter = levelCounter + 1;

        }

        // Go through the list of vertices with no outgoing edges and place
        // them into a final level.
        subclustersets = buildLevel(level_zero);
        rootcluster.addCluster(subclustersets);

        return(rootcluster);
    }




    /**
     * Each group vertex in vlist becomes a main subcluster named after its strongest item, plus
     * any separate clusters for independent components.
     */
    private Clustering buildLevel(List vlist) {
        // This will represent a level, and will contain the subclusters for
        // each fragment within a level.
        ClusterSet lCluster = new ClusterSet("L" + Integer.toString(
                                                     levelCounter));
        Iterator j = vlist.iterator();
        Set fragment = null;
        ClusterSet subclusterset = null;

        while (j.hasNext()) {
            fragment = (Set) j.next();
            List secondarySubclusters = new ArrayList();
            subclusterset = buildSubclusters(lCluster, fragment,
                                             secondarySubclusters);

            // Add the discovered clusters to the cluster level.
            if ((subclusterset != null) 
                 && ( subclusterset.clusters().size() > 0)) {
                // bestName was set by the buildSubclusters call just above.
                subclusterset.setName(bestName);
                lCluster.addCluster(subclusterset);
                subclusterset.setParent(lCluster);
            }

            // Independent vertices met after the main subcluster was
            // started each have a ClusterSet of their own; add them to
            // the level.
            Iterator tempIterator = secondarySubclusters.iterator();
            while (tempIterator.hasNext()) {
                ClusterSet temp = (ClusterSet) tempIterator.next();
                lCluster.addCluster(temp);
                temp.setParent(lCluster);
            }
        }
        return(lCluster);
    }




    /**
     * Within one group, a component with no edge to or from the others gets its own m-cluster,
     * provided the group has more than one component. An independent component met before the main
     * cluster exists is added straight to lCluster. Later ones go to secondaryClusters and follow
     * the main cluster. All other components share one main cluster, which stays null when every
     * component is independent.
     */
    private ClusterSet buildSubclusters(ClusterSet lCluster, Set fragment, List secondaryClusters) {
        ClusterSet subclusterset = null;
        Iterator k = null;
        Object vertex = null;

        bestIncoming = -1;
        bestName = null;

        k = fragment.iterator();

        int count = fragment.size();

        while (k.hasNext()) {
            vertex = k.next();
            if(isIndependent(fragment, (Set)vertex)){
                if(count > 1){
                    ClusterSet vertexOfFragment = new ClusterSet("m"+String.valueOf(clusterCounter), lCluster);
                    clusterCounter++;
                    addItems(vertexOfFragment, (Set)vertex, fragment);
                    // Renamed to the item with the most incoming edges from the group; addItems
                    // has just set candidateName.
                    vertexOfFragment.setName(candidateName);
                    if(subclusterset == null){
                        lCluster.addCluster(vertexOfFragment);
                    }
                    else{
                        secondaryClusters.add(vertexOfFragment);
                    }
                    continue;
                }
            }
            if(subclusterset == null){
                    subclusterset = new ClusterSet("m"+String.valueOf(clusterCounter), lCluster);
                    clusterCounter++;
            }
            addItems(subclusterset, (Set)vertex, fragment);
            // Must run after addItems, which sets maxCount. When counts tie, the earlier component
            // keeps the name.
            if (bestIncoming < maxCount){
                bestIncoming = maxCount;
                bestName = candidateName;
            }
        }

        return subclusterset;

    }

    /**
     * Adds every item of the component as a leaf. It also sets candidateName to the item with the
     * most incoming neighbours inside the fragment, with ties keeping the first.
     */
    private void addItems(ClusterSet subclusterset, Set vertex, Set fragment){
        Iterator k = vertex.iterator();
        String str = null;
        maxCount = -1;
        candidateName = null;
        while (k.hasNext()) {
            str = (String) k.next();
            int temp = countIncomingInAny(str, fragment);

            if(maxCount < temp){
                maxCount = temp;
                candidateName = str;
            }
            ClusterItem item = new ClusterItem(str,
            subclusterset);
            subclusterset.addCluster(item);
        }
    }

    // Returns true if the vertex has no edge to or from any member of the fragment.
    private boolean isIndependent(Set Fragment, Set vertex){
        for(Iterator iter = Fragment.iterator();iter.hasNext();){
            Set temp = (Set)iter.next();
            if(condensedGraph.containsEdge(vertex, temp)||condensedGraph.containsEdge(temp, vertex)){
                return false;
            }
        }
        return true;
    }




    private static Set collectItems(Clustering root) {
        Set rset = new HashSet();

        if (!(root instanceof ClusterItem)) {
            for (Iterator i = root.iterator(); i.hasNext();) {
                rset.addAll(collectItems((Clustering) i.next()));
            }
        } else {
            rset.add((ClusterItem) root);
        }

        return(rset);
    }




    /**
     * Returns the distinct direct parents of all leaves. Each parent is one cluster that
     * buildHierarchy refines further.
     */
    private static Set collectParents(Clustering clustering) {
        Set parentSet = new HashSet();
        Iterator i = collectItems(clustering).iterator();
        ClusterItem citem = null;

        while (i.hasNext()) {
            citem = (ClusterItem) i.next();
            parentSet.add(citem.getParent());
        }

        return(parentSet);
    }




    /**
     * Both arguments must be ClusterSets. The parent is emptied first, then takes the children of
     * newcontents.
     */
    private static void replaceContents(ClusterSet parent, Clustering newcontents) {
        ClusterSet childSet = (ClusterSet) newcontents;
        parent.clear();

        for (Iterator i=childSet.iterator(); i.hasNext();) {
            Clustering c = (Clustering) i.next();
            c.setParent(parent);
            parent.addCluster(c);
        }
    }




    private static Set collectIncomingNeighbors(Clustering cluster, Digraph g) {
        Set cmSet = new HashSet();
        Iterator j = cluster.items().iterator();
        String item = null;

        while (j.hasNext()) {
            item = (String) j.next();
            cmSet.addAll(g.getIncomingNeighbors(item));
        }

        return(cmSet);
    }




    private static ClusterSet findEquivalentCluster(
        Digraph graph, Set nset, Clustering cnext) {
        Iterator k = null;
        ClusterSet ctemp = null;
        ClusterSet returnCS = null;

        Set cNextIncoming = collectIncomingNeighbors(cnext, graph);

        for (k = nset.iterator(); k.hasNext();) {
            ctemp = (ClusterSet) k.next();
            Set c_incoming = collectIncomingNeighbors(ctemp, graph);

            // The equal size plus containment means the two neighbour sets are equal. Clusters
            // with no incoming neighbours never match, so they are never merged.
            if (// That they have the same neighbors...
                c_incoming.size() == cNextIncoming.size() &&
                c_incoming.size() > 0 &&
                // That they match in the neighbor sense
                cNextIncoming.containsAll(c_incoming)) {
                // Only keep the last one in case there are multiples
                returnCS = ctemp;
            }
        }

        return(returnCS);
    }




    /**
     * Method to add a new cluster, named by the clusterName argument and
     * holding the specified items, to the root.
     */
    private void addNamedCluster(ClusterSet root, Set clusterItems,
                                   String clusterName) {
        // Create a new cluster to hold these items
        ClusterSet cset = new ClusterSet(clusterName);
        Iterator i = clusterItems.iterator();
        String item = null;
        ClusterItem cItem = null;
        while (i.hasNext()) {
            item = (String) i.next();
            cItem = new ClusterItem(item);
            cItem.setParent(cset);
            cset.addCluster(cItem);
        }

        root.addCluster(cset);
        cset.setParent(root);
    }




    public Digraph getCondensedGraph() {
        return(condensedGraph);
    }




    public Set getIsolatedVertices() {
        return(isolatedVertices);
    }




    public Set getRemovedVertices() {
        return(removedVertices);
    }



    /**
     * This method computes the depth of a given Clustering result
     * @param input Clustering: The Clustered Result
     * @param level int: the level the clustering is in
     * @return depth int: the depth of the clustering
     */
    public static int computeDepth(Clustering input, int level){
        int result = 0;
        int max = 0;
        int current = 0;

        if(input instanceof ClusterItem){
            result = level + 1;
            return result;
        }
        else{
            for(Iterator iter = ((ClusterSet)input).clusters().iterator(); iter.hasNext();){
                Object obj = iter.next();
                current = computeDepth((Clustering)obj, level+1);
                if (current > max){
                    max = current;
                }
            }
        }

        result = max;

        return result;

    }// end of computeDepth




    /**
     * This is the method to compute the Independence Level of a given
     * Layered Clustering result
     * @param input ClusterSet: the Clustering result
     * @param wholeSetSize int: the number of vertices in the clustered graph
     * @return String[]: the strict and the general independence level
     */
    public static String[] computeIndependenceLevels(ClusterSet input, int wholeSetSize){
        int result = 0;
        int levelNumber = 0;
        Clustering lDefault = null;

        levelNumber = 1;
        int size = input.clusters().size();
        lDefault = null;
        int mZero = 0;
        for(Iterator tempIter = input.clusters().iterator(); tempIter.hasNext();){
            Object temp = tempIter.next();
            if(levelNumber == size - 1){
                lDefault = (Clustering)temp;
            }
            if(levelNumber == size){
                if(((Clustering)temp).getName().equals("I0")){
                    mZero = ((Clustering)temp).items().size();
                }
                else{
                    lDefault = (Clustering)temp;
                }
            }
            levelNumber++;
        }
        if(lDefault instanceof ClusterSet){
        for(Iterator iterSub = ((ClusterSet)lDefault).clusters().iterator(); iterSub.hasNext();){
            Object temp1 = iterSub.next();
            if(temp1 instanceof ClusterSet){
                for (Iterator iterOb = ((ClusterSet)temp1).clusters().iterator(); iterOb.hasNext();){
                    Object temp2 = iterOb.next();
                    if (temp2 instanceof ClusterSet){
                        if(((ClusterSet)temp2).getName().equals("M0")){
                            result = result + ((ClusterSet)temp2).items().size();
                        }
                    }
                    else{
                        result++;
                    }
                }

            }else{
                result++;
            }
        }
        }else if (lDefault != null){
            result = 1;
        }

        // With isolated files alone (no level) both measures are 0/0, shown and stored as NaN.
        String[] sresult = new String[2];
        double currentmil = (new Integer(result)).doubleValue()/(new Integer(wholeSetSize-mZero)).doubleValue();
        DecimalFormat df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        sresult[0] = df.format(currentmil);
        int topLevelItemSize = lDefault == null ? 0 : lDefault.items().size();
        double currentAssociatedmil = (new Integer(topLevelItemSize)).doubleValue()/(new Integer(wholeSetSize-mZero)).doubleValue();
        sresult[1] = df.format(currentAssociatedmil);

        return sresult;

    }

    @Override
    public void run() {

        // Taken before buildHierarchy, which removes isolated and peeled vertices from this graph.
        int entireSetSize = 0;   // number of vertices in the whole graph
        entireSetSize = graph.vertices().size();
        outputArea.append("\n============================================================\n");
        outputArea.append("Computing ...   ");
        // graph must have at least one vertex; buildHierarchy returns null for an empty graph.
        Clustering dRHWithIndentationResult = ArchDRHAnalyzer.buildHierarchy(graph,0);
        int archDRHLayerLevels = ((ClusterSet)dRHWithIndentationResult).clusters().size();
        String[] independenceLevels = ArchDRHAnalyzer.computeIndependenceLevels( (ClusterSet)dRHWithIndentationResult, entireSetSize);
        int depth = 0;
        depth = ArchDRHAnalyzer.computeDepth( dRHWithIndentationResult, 0);
        System.out.println("\n");
        outputArea.append("\n");

        //output information into the message panel
        outputArea.append("Information for the whole project\n");
        // Only the whole-project results are stored in project; the selection results below are
        // only printed.
        this.project.setArchLevel(archDRHLayerLevels);
        this.project.setArchDepth(depth);
        this.project.setsMil(Double.parseDouble(independenceLevels[0]));
        this.project.setgMil(Double.parseDouble(independenceLevels[1]));

        System.out.println("Number of levels: " + archDRHLayerLevels + "\n"+
                "Depth of ArchDRH: " + depth + "\n"+
                "Strict Independence Level: " + independenceLevels[0] + "\n" +
                "General Independence Level: " + independenceLevels[1]);
        outputArea.append("Number of levels: " + archDRHLayerLevels + "\n"+
                "Depth of ArchDRH: " + depth + "\n"+
                "Strict Independence Level: " + independenceLevels[0] + "\n" +
                "General Independence Level: " + independenceLevels[1]);
        this.reset();
        int currentVertexSize = dependencyGraph.vertices().size();
        outputArea.append("\n\n============================================================\n");
        outputArea.append("Computing the current dependency selection...   ");
        dRHWithIndentationResult = ArchDRHAnalyzer.buildHierarchy(dependencyGraph,0);
        archDRHLayerLevels = ((ClusterSet)dRHWithIndentationResult).clusters().size();
        independenceLevels = ArchDRHAnalyzer.computeIndependenceLevels( (ClusterSet)dRHWithIndentationResult, currentVertexSize);
        depth = 0;
        depth = ArchDRHAnalyzer.computeDepth( dRHWithIndentationResult, 0);
        System.out.println("\n");
        outputArea.append("\n");
        //output information into the message panel
        outputArea.append("Information for the view selection\n");
        System.out.println("Number of levels: " + archDRHLayerLevels + "\n"+
                "Depth of ArchDRH: " + depth + "\n"+
                "Strict Independence Level: " + independenceLevels[0] + "\n" +
                "General Independence Level: " + independenceLevels[1]);
        outputArea.append("Number of levels: " + archDRHLayerLevels + "\n"+
                "Depth of ArchDRH: " + depth + "\n"+
                "Strict Independence Level: " + independenceLevels[0] + "\n" +
                "General Independence Level: " + independenceLevels[1]);
    }

}
