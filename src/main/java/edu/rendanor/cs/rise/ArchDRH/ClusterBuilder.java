package edu.rendanor.cs.rise.ArchDRH;

import edu.rendanor.cs.rise.graph.Digraph;
import edu.rendanor.cs.rise.graph.Edge;
import edu.rendanor.cs.rise.graph.StronglyConnectedComponents;
import edu.rendanor.cs.rise.tree.Composite;
import edu.rendanor.cs.rise.tree.Leaf;
import edu.rendanor.cs.rise.tree.Node;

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
 * The Helper class that clusters a graph into a hierarchy.
 */
public final class ClusterBuilder {
	/** Maintains a set of core (busiest) nodes. */
	private Set coreNodes;
	/** Maintains a set of isolated nodes. */
	private Set isolatedNodes;
	/**
	 * Maintains the current strongly connected component view of the original
	 * graph.
	 */
	private Digraph graph;
	/** The graph being clustered, with isolated and core nodes removed. */
	private Digraph originalGraph;
	/** Holds the highest leaf connectivity measure. */
	private int bestLinkCount;
	/** Holds the highest leaf name corresponding to bestLinkCount. */
	private String bestLeafName;
	/** Holds the highest connectivity measure within the current candidate. */
	private int bestCandidateCount;
	/**
	 * Holds the best candidate name (highest link count) corresponding to
	 * bestCandidateCount.
	 */
	private String bestCandidateName;
	/** For naming. */
	private int moduleCounter;
	/** For naming. */
	private int leafCounter;

	/**
	 * Creates a new {@link ClusterBuilder} for a leaf-level clustering.
	 */
	private ClusterBuilder() {
		// Special Module Initialization
		this.coreNodes = new HashSet();
		this.isolatedNodes = new HashSet();
		// Graph Initialization
		this.graph = new Digraph();
		// Counts for node renaming
		this.bestLinkCount = -1;
		this.bestLeafName = null;
		this.bestCandidateCount = -1;
		this.bestCandidateName = null;
		this.moduleCounter = 0;
		this.leafCounter = 0;
	}

	/**
	 * Clusters a graph into a hierarchy of composites and leaves. Note that
	 * isolated and core nodes are removed from the given graph.
	 * 
	 * @param sourceGraph
	 *            the graph to cluster
	 * @return the root of the hierarchy, or null for a null or empty graph
	 */
	public static Node cluster(final Digraph sourceGraph) {

		// A null or vertex-free graph gives null, which ends the recursive call below.
		if (sourceGraph == null || sourceGraph.getVertices().size() <= 0)
			return null;
		Node tree = null;
		// clustering core: iterative, hierarchical bottom-up clustering
		Digraph g0 = sourceGraph;
		ClusterBuilder builder = new ClusterBuilder();
		// lifecycle
		// #1 initialization
		builder.originalGraph = g0;

		// #2 special modules
		// Find isolated nodes
		for (String nodeName : (Set<String>) builder.originalGraph.getVertices()) {
			// Isolated nodes have neither in- nor out-edges. They are removed from the caller's
			// graph itself and later come back as module I0.
			if (builder.originalGraph.outDegree(nodeName) == 0
					&& builder.originalGraph.inDegree(nodeName) == 0)
				builder.isolatedNodes.add(nodeName);
		}
		if (builder.isolatedNodes != null) {
			for (Iterator it = builder.isolatedNodes.iterator(); it.hasNext();) {
				String element = (String) it.next();
				builder.originalGraph.removeVertex(element);
			}
		}
		// The SCC view extractCoreNodes reads is taken after the isolated nodes are removed, so
		// that they do not count as roots.
		builder.graph = StronglyConnectedComponents
				.stronglyConnectedComponents(builder.originalGraph);
		// Extract core nodes
		if (builder.originalGraph.getVertices().size() > 0)
			builder.extractCoreNodes();

		// When isolation and core extraction empty the graph, the root is just a bare composite
		// that the special modules get plugged into.
		if (builder.originalGraph.getVertices().size() != 0) {
			// #3 strongly connected component view
			builder.graph = StronglyConnectedComponents
					.stronglyConnectedComponents(builder.originalGraph);
			// #4 bloom to ancestral candidate layer sets
			final Vector layers = new Vector();
			// Each sink component starts a layer that collects its transitive predecessors. For
			// a→b→c with c a sink, the layer is {c, b, a}.
			for (final Iterator it = builder.graph.getVertices().iterator(); it
					.hasNext();) {
				Set vertex = (Set) it.next();
				// Each vertex without a successor becomes a node
				if (builder.graph.outDegree(vertex) == 0) {
					// For each node, create a hash set and add the node
					Set layer = new HashSet();
					layer.add(vertex);
					// For each node, find direct predecessors
					Set newCandidateLayer;
					// The removal of names already in the layer stops the walk on cycles between
					// components, so the loop always ends.
					for (Set candidates = builder.graph
							.predecessorsOf(vertex); candidates
							.size() > 0; candidates = newCandidateLayer) {
						// Add current candidate set to the layer
						layer.addAll(candidates);
						newCandidateLayer = new HashSet();
						// For each candidate, add its predecessors to the new
						// candidate set
						for (final Iterator candItr = candidates
								.iterator(); candItr.hasNext();) {
							Set candidate = (Set) candItr.next();
							newCandidateLayer.addAll(builder.graph
									.predecessorsOf(candidate));
							// Remove nodes in other layers
							newCandidateLayer.removeAll(layer);
						}
					}
					// The leaf layer job done
					layers.add(layer);
				}
			}
			// #5 cover nodes with leaves
			// #5a group by membership
			final Map dictionary = builder.groupByMembership(layers);
			// #5b link groups
			// Concatenate overlapping groups for each node
			final Digraph groupGraph = new Digraph();
			// Add the output of Reduce/SCC as vertices
			addSets(groupGraph, dictionary.values());
			// Use the original graph and dictionary to add edges
			builder.linkGroups(groupGraph, dictionary);
			// #6 layer and pack nodes recursively
			tree = (Composite) builder.layerNodes(groupGraph);
			// additional clustering optimization: regroup all composites using
			// their "neighborhood"
			for (Node node : (Iterable<Node>) (Composite) tree) {
				// #super regroup
				if (node instanceof Composite) {
					// Regroup is handed g0, the same object as originalGraph, so the
					// neighbourhoods it sees leave out core and isolated nodes.
					ClusterBuilder.regroup(g0, (Composite) node);
				}
			}
		} else {
			tree = new Composite("root");
		}

		// #7 plug in special nodes
		if (builder.coreNodes.size() > 0) {
			// Core and isolated nodes are added as leaves of fixed modules M0 and I0 directly
			// under the root.
			addModule((Composite) tree, builder.coreNodes, "M0");
		}
		if (builder.isolatedNodes.size() > 0) {
			addModule((Composite) tree, builder.isolatedNodes, "I0");
		}
		// #9 optional dynamic update
		// Each distinct parent of a leaf is clustered again on its induced subgraph and takes the
		// children of that result. This stops once a subgraph comes back empty; a module holding
		// the whole graph being clustered is not clustered again, as that would repeat this call.
		if (sourceGraph.getVertices().size() > 0) {
			// update composite tree
			if (tree != null) {
				// Find composite parents
				Set parents = ClusterBuilder.parentsOf(tree);
				// inducedSubgraph moves vertices out of sourceGraph, so its vertex set is kept first
				final Set whole = new HashSet(sourceGraph.getVertices());
				for (Iterator it = parents.iterator(); it.hasNext();) {
					final Composite c = (Composite) it.next();
					if (c != null) {
						// Extract the induced subgraph of the subtree
						final Digraph subgraph = sourceGraph
								.inducedSubgraph(c.collectLeafNames());
						// Recursive clustering; a subgraph left empty by it (all isolated or core)
						// keeps the module as it is
						final Node subtree = subgraph.getVertices().equals(whole)
								? null : cluster(subgraph);
						if (subtree != null && subgraph.getVertices().size() > 0) {
							// Clear current composite's children
							ClusterBuilder.moveChildren(c, subtree);
						}
					}
				}
				return tree;
			}
		}
		// The graph was emptied by isolation and core extraction: the root holds only M0 and I0.
		return tree;
	}

	/**
	 * Regroups the children of a composite by merging those with the same
	 * predecessor neighborhood.
	 * 
	 * @param graph
	 *            the graph whose predecessors define neighborhoods
	 * @param targetC
	 *            the composite whose children are regrouped
	 */
	private static void regroup(final Digraph graph, final Composite targetC) {
		// Composite to list of leaves hash map
		final Set composites = new HashSet();
		for (Iterator it = targetC.iterator(); it.hasNext();) {
			Node node = (Node) it.next();
			// check if leaf equivalent composite exists
			boolean newComposite = false;
			// The equivalence search runs before the children are moved, so a node matches against
			// composites made from earlier siblings only.
			Composite equivComposite = findEquivalent(graph, composites, node);
			if (equivComposite == null) {
				equivComposite = new Composite(node.getName());
				newComposite = true;
			}
			// attach children to node
			if (node instanceof Leaf) {
				equivComposite.addChild(node);
				node.setParent(equivComposite);
			} else {
				for (Iterator e = node.iterator(); e.hasNext();) {
					final Node eNode = (Node) e.next();
					equivComposite.addChild(eNode);
					eNode.setParent(equivComposite);
				}
			}
			// add the node to the container list
			if (newComposite) {
				composites.add(equivComposite);
			}
		}
		// attach composites to
		targetC.clearChildren();
		for (final Iterator it = composites.iterator(); it.hasNext();) {
			final Composite c = (Composite) it.next();
			targetC.addChild(c);
			c.setParent(targetC);
		}
	}

	/**
	 * Repeatedly removes the busiest node of the single component without
	 * incoming edges and adds it to coreNodes, recomputing the strongly
	 * connected components each time.
	 */
	private void extractCoreNodes() {
		// Removal continues only while exactly one component has no incoming edges. Zero or
		// several such roots end the loop.
		while (true) {
			// Find the set consisting of busiest node (ties broken by degree)
			int setCount = 0;
			Set busySet = null;
			for (final Iterator it = this.graph.getVertices().iterator(); it
					.hasNext();) {
				final Set currentSet = (Set) it.next();
				// Count components without incoming edges
				if (this.graph.incomingEdges(currentSet).size() == 0) {
					busySet = currentSet;
					setCount++;
				}
			}
			// do algorithm only for certain cases
			if (setCount != 1) {
				break;
			}
			// Find busy node for the busy set
			String busyNode = null;
			int btMax = -1;
			int bdMax = -1;
			for (final Iterator it = busySet.iterator(); it.hasNext();) {
				String name = (String) it.next();
				// Find the busiest node (most predecessors from the set, ties
				// broken by in-degree)
				int btCount = 0;
				for (Iterator je = this.originalGraph
						.predecessorsOf(name).iterator(); je
						.hasNext();) {
					String predName = (String) je.next();
					if (busySet.contains(predName)) {
						btCount++;
					}
				}
				int bdCount = this.originalGraph.inDegree(name);
				// The most predecessors inside the root component win, ties go to the larger total
				// in-degree, and on a full tie the first seen in iteration order wins.
				if (btCount > btMax
						|| (btCount == btMax && bdCount > bdMax)) {
					btMax = btCount;
					bdMax = bdCount;
					busyNode = name;
				}
			}
			// Remove the busy node
			if (busyNode == null)
				break;
			else {
				// After each removal the SCCs are recomputed, because taking out a node can split
				// its component and change which roots exist.
				originalGraph.removeVertex(busyNode);
				// Recompute
				this.graph = StronglyConnectedComponents
						.stronglyConnectedComponents(originalGraph);
				// Add busiest core node to module
				coreNodes.add(busyNode);
			}
		}
	}

	/**
	 * Adds edges to the group graph for the unique set to node mapping.
	 * 
	 * @param groupGraph
	 *            the potentially unconnected group graph
	 * @param dictionary
	 *            the dual map representation of group-node grouping
	 */
	private void linkGroups(final Digraph groupGraph,
			final Map dictionary) {
		// Organize map for easy access
		final Map baseDictionary = new HashMap();
		// Inverts the grouping, mapping each component to its group so that component-level edges
		// can be lifted to group edges.
		for (final Iterator mapItr = dictionary.values().iterator(); mapItr
				.hasNext();) {
			final Set uniqueGroup = (Set) mapItr.next();
			for (final Iterator groupItr = uniqueGroup.iterator(); groupItr
					.hasNext();) {
				final Set group = (Set) groupItr.next();
				baseDictionary.put(group, uniqueGroup);
			}
		}
		// Link groups
		for (final Iterator i = this.graph.getEdges().iterator(); i.hasNext();) {
			final Edge edge = (Edge) i.next();
			final Set sourceGroup = (Set) baseDictionary
					.get(edge.getSource());
			final Set targetGroup = (Set) baseDictionary
					.get(edge.getTarget());
			// Edges touching components outside every layer map to null and are skipped. Edges
			// inside a group add no self-loop.
			if (sourceGroup != null) {
				if (targetGroup != null) {
					// If source and target are not in same group
					if (sourceGroup != targetGroup) {
						// Connect source and target groups
						groupGraph.addEdge(sourceGroup, targetGroup);
					}
				}
			}
		}
	}

	/**
	 * Adds groups part of a collection to the output group graph.
	 * 
	 * @param groupGraph
	 *            the potentially unconnected group graph
	 * @param collection
	 *            the collection where sets are looked up from
	 */
	private static void addSets(final Digraph groupGraph,
			final Collection collection) {
		for (final Iterator i = collection.iterator(); i.hasNext();) {
			final Set specifiedSet = (Set) i.next();
			// Don't add empty groups
			if (specifiedSet.size() > 0) {
				// Add as a node to the group graph
				groupGraph.addVertex(specifiedSet);
			}
		}
	}

	/**
	 * Groups nodes by observed layer membership.
	 * 
	 * @param layers
	 *            the layers detected
	 * @return the group - vertex dictionary
	 */
	private Map groupByMembership(
			final Vector layers) {
		// Dictionary
		final Map dictionary = new HashMap();

		// All vertices
		final Set vertices = new HashSet();
		final List layerList = new ArrayList();
		for (final Iterator it = layers.iterator(); it.hasNext();) {
			// Add to the vertex list
			final Set layer = (Set) it.next();
			vertices.addAll(layer);
			// Add to the list of layers
			layerList.add(layer);
		}
		// Group nodes with the same membership vector given the layer list
		for (final Iterator v = vertices.iterator(); v.hasNext();) {
			// Components with equal membership vectors end up in one group. For layers
			// {A,B},{B,C}, B gets 11 and sits alone, while A gets 10 and C gets 01.
			final Set vertex = (Set) v.next();
			// Compute membership vector
			final BitSet membershipVector = ClusterBuilder
					.membershipVector(layerList, vertex);
			// Group description exists
			if (dictionary.containsKey(membershipVector)) {
				final Set uniqueGroup = (Set) dictionary.get(membershipVector);
				uniqueGroup.add(vertex);
			}
			// Group description absent
			else {
				final Set group = new HashSet();
				group.add(vertex);
				dictionary.put(membershipVector, group);
			}
		}
		// Map membership vectors to the unique groups
		return dictionary;
	}

	/**
	 * Helper method that calculates membership vector.
	 * 
	 * @param layerList
	 *            set of active node names for each layer
	 * @param vertex
	 *            the vertex
	 * @return a binary bitset as vector of layer active/inactive
	 */
	private static BitSet membershipVector(final List layerList,
			final Set vertex) {
		// The bit at index i is set exactly when layer i contains the vertex, so the vectors
		// compare by layer order.
		final BitSet signature = new BitSet(layerList.size());
		for (int i = 0; i < layerList.size(); i++) {
			final Set layer = (Set) layerList.get(i);
			if (layer.contains(vertex)) {
				signature.set(i);
			}
		}
		return signature;
	}

	/**
	 * Layers nodes as composites with numbered layer names.
	 * 
	 * @param graph
	 *            the group graph
	 * @return the node
	 */
	private Node layerNodes(final Digraph graph) {
		// # Repeat for each layer bottom to top
		final Map nodeLevels = new HashMap();
		final List layerList = new ArrayList();
		final List acyclicLayer = new ArrayList();
		final Map priorities = new HashMap();
		// Lower in-degree scores poll first, as far as Counter orders them. Every successor is taken
		// out and put back after its update, because a PriorityQueue never re-sorts in place.
		final Queue activationQueue = new PriorityQueue(
				graph.vertexCount(), new ScoreComparator(this,
						priorities));
		// # Assign and initialize scores
		for (final Iterator score = graph.getVertices().iterator(); score
				.hasNext();) {
			final Set activatedNode = (Set) score.next();
			priorities.put(activatedNode, new Counter(graph
					.inDegree(activatedNode)));
			activationQueue.add(activatedNode);
		}
		// # Assign levels to nodes until depleting queue
		while (!activationQueue.isEmpty()) {
			// Get the next highest score
			final Set node = (Set) activationQueue.poll();
			// Determine max level of predecessors and add 1
			int maxLevel = 0;
			for (final Iterator predItr = graph.predecessorsOf(node)
					.iterator(); predItr.hasNext();) {
				final Set predecessorNode = (Set) predItr.next();
				Integer level = (Integer) nodeLevels.get(predecessorNode);
				// Unboxing throws if a predecessor has no level yet, so every predecessor must be
				// polled before its successor.
				maxLevel = Math.max(maxLevel, level + 1);
			}
			// Place node in the proper level
			nodeLevels.put(node, maxLevel);
			// Special acyclic layer
			if (graph.outDegree(node) == 0) {
				acyclicLayer.add(node);
			} else // Add to regular layer
			{
				// Add new layers as necessary and add node to the correct layer
				if (layerList.size() <= maxLevel) {
					layerList.add(new ArrayList());
				}
				((List) layerList.get(maxLevel)).add(node);
			}
			// Propagate changes for successors
			for (final Iterator d = graph.successorsOf(node).iterator(); d
					.hasNext();) {
				final Set successor = (Set) d.next();
				// Remove successor
				activationQueue.remove(successor);
				// Decrement score
				((Counter) priorities.get(successor)).decrement();
				// Re-add successor
				activationQueue.add(successor);
			}
		}
		// Assemble and return hierarchy
		return this.assembleRoot(layerList, acyclicLayer);
	}

	/**
	 * Assemble root node with proper acyclic layer.
	 * 
	 * @param layerList
	 *            the regular layers
	 * @param acyclicLayer
	 *            the nodes without successors
	 * @return the root composite
	 */
	private Node assembleRoot(final List layerList,
			final List acyclicLayer) {
		final Composite root = new Composite("root");
		for (final Iterator p = layerList.iterator(); p.hasNext();) {
			final List grouping = (List) p.next();
			final Node layer = this.buildLayer(grouping);
			root.addChild(layer);
			layer.setParent(root);
			// leafCounter numbers the layer names L0, L1, …, and the acyclic layer takes the
			// number after the last regular layer.
			leafCounter++;
		}
		final Node acyclicNode = this.buildLayer(acyclicLayer);
		// Unlike the regular layers, the acyclic layer is added without setParent being called on
		// it.
		root.addChild(acyclicNode);
		return root;
	}

	/**
	 * Builds a layer of connected leaves and modules.
	 * 
	 * @param grouping
	 *            the parent layer to place the layer
	 * @return the composite that is a layer
	 */
	private Node buildLayer(final List grouping) {
		final Composite layer = new Composite("L" + leafCounter);
		for (final Iterator iterator = grouping.iterator(); iterator.hasNext();) {
			// Potential leaves
			final Set candidates = (Set) iterator.next();
			final List leaves = new ArrayList();
			// Set proper return value
			final Composite outcome = this.groupLayer(layer, candidates, leaves);
			if (outcome != null) {
				// A non-empty coupled module is renamed after its best-linked leaf so that modules
				// read by a representative member.
				if (outcome.getChildren().size() > 0) {
					// # Rename
					outcome.setName(bestLeafName);
					// add as a module to avoid nextLayer duplication
					layer.addChild(outcome);
					outcome.setParent(layer);
				}
			}
			// add rest of the leaves to the module
			for (final Iterator l = leaves.iterator(); l.hasNext();) {
				// Leaves will always be plugged into the parent
				final Composite leaf = (Composite) l.next();
				layer.addChild(leaf);
				leaf.setParent(layer);
			}
		}
		// organize all in a module
		return layer;
	}

	/**
	 * Groups nodes into leaves or modules.
	 * 
	 * @param module
	 *            the layer composite the leaves and modules belong to
	 * @param candidates
	 *            the node layer candidates
	 * @param uncoupled
	 *            receives further uncoupled leaves once a module exists
	 * @return the coupled nodes as a <code>Composite</code> module
	 */
	private Composite groupLayer(final Composite module,
			final Set candidates, final List uncoupled) {
		// Reset the best link count
		Composite outcome = null;
		this.bestLinkCount = -1;
		this.bestLeafName = null;
		// Creates single leaf or module
		for (final Iterator candItr = candidates.iterator(); candItr.hasNext();) {
			final Set itrCandidate = (Set) candItr.next();
			// A candidate not connected to any other candidate becomes its own
			// leaf
			final boolean singular = this.isLeaf(itrCandidate, candidates);
			// A candidate unconnected to the others becomes its own composite, unless it is the
			// only candidate; a lone candidate always goes to the coupled module.
			if (singular && candidates.size() > 1) {
				// Add as an individual node to given module
				final Composite leaf = new Composite(
						"m" + moduleCounter, module);
				moduleCounter++;
				this.addLeaves(leaf, itrCandidate, candidates);
				leaf.setName(bestCandidateName);
				// First leaf: blank module slot not taken
				if (outcome == null) {
					module.addChild(leaf);
				} else {
					// Leave leaves out of the parent: add all to
					// output
					uncoupled.add(leaf);
				}
			} else {
				// In case a potential module is connected to
				// other leaves within the same candidate set,
				// pile up in a module
				if (outcome == null) {
					outcome = new Composite("m"
							+ moduleCounter, module);
					moduleCounter++;
				}
				this.addLeaves(outcome, itrCandidate, candidates);
				// Set current winner
				if (bestLinkCount < bestCandidateCount) {
					bestLinkCount = bestCandidateCount;
					bestLeafName = bestCandidateName;
				}
			}
		}
		return outcome;
	}

	/**
	 * Adds leaf nodes for a set of names to a given parent module.
	 * 
	 * @param parent
	 *            the parent that is a module
	 * @param root
	 *            the set of leaf names
	 * @param candidates
	 *            last round candidates of the current submodule to the parent
	 */
	private void addLeaves(final Composite parent, final Set root,
			final Set candidates) {
		// These are reset per call, so bestCandidateName refers only to the set just added.
		bestCandidateCount = -1;
		bestCandidateName = null;

		// Go through all the names of the root set
		for (final Iterator iterator = root.iterator(); iterator.hasNext();) {
			final String leafName = (String) iterator.next();
			// Check how many predecessors are members of a
			// candidate within the candidate set
			int leafCount = 0;
			for (Iterator predecessors = this.originalGraph
					.predecessorsOf(leafName).iterator(); predecessors
					.hasNext();) {
				final String predecessor = (String) predecessors.next();
				// check if the predecessor is in one of the candidate
				// sets
				for (final Iterator candidateSets = candidates
						.iterator(); candidateSets.hasNext();) {
					final Set candidateSet = (Set) candidateSets
							.next();
					// A predecessor counts once for every candidate set containing it, and
					// components are disjoint, so each in-set predecessor adds one.
					if (candidateSet.contains(predecessor)) {
						leafCount++;
					}
				}
			}
			// Determine highest active leaf
			if (bestCandidateCount < leafCount) {
				bestCandidateCount = leafCount;
				bestCandidateName = leafName;
			}
			final Leaf newLeaf = new Leaf(leafName, parent);
			parent.addChild(newLeaf);
		}
	}

	/**
	 * Find if a set is a leaf or module.
	 * 
	 * @param droneCandidate
	 *            the leaf or module to be tested
	 * @param candidates
	 *            the overall set of candidates
	 * @return true when droneCandidate is a leaf, false when it is a module
	 */
	private boolean isLeaf(final Set droneCandidate, final Set candidates) {
		boolean outcome = true;
		for (final Iterator it = candidates.iterator(); it.hasNext();) {
			final Set candidate = (Set) it.next();
			// The set is compared with itself too, so a component carrying a self-edge in the SCC
			// graph counts as connected.
			if (this.isConnected(droneCandidate, candidate)) {
				outcome = false;
				break;
			}
		}
		return outcome;
	}

	/**
	 * Finds if Coupled. Returns true if any edges exists.
	 * 
	 * @param y
	 *            the first set
	 * @param x
	 *            the second set
	 * @return true if an edge exists in either direction
	 */
	private boolean isConnected(final Set y, final Set x) {
		boolean outcome = true;
		// Case I: No edges exist between two sets. leaf.
		if (!this.graph.containsEdge(y, x)
				&& !this.graph.containsEdge(x, y)) {
			outcome = false;
		}
		return outcome;
	}

	/**
	 * Finds the leaves below a node.
	 * 
	 * @param parent
	 *            the parent node
	 * @return the set of leaves
	 */
	private static Set leavesOf(final Node parent) {
		Set leaves = new HashSet();
		if (parent instanceof Leaf) {
			// Recursion ends at a Leaf. Any other node is assumed to iterate over its children.
			leaves.add((Leaf) parent);
		} else {
			for (final Iterator iterator = parent.iterator(); iterator
					.hasNext();) {
				leaves.addAll(ClusterBuilder.leavesOf((Node) iterator
						.next()));
			}
		}
		return leaves;
	}

	/**
	 * Finds the parents of all leaves below a node.
	 * 
	 * @param node
	 *            the node
	 * @return the set of parents
	 */
	private static Set parentsOf(final Node node) {
		final Set parents = new HashSet();
		for (final Iterator iterator = ClusterBuilder.leavesOf(node)
				.iterator(); iterator.hasNext();) {
			final Leaf leaf = (Leaf) iterator.next();
			// Obtain the parent of this leaf
			final Composite parent = leaf.getParent();
			// The set removes duplicates, so a composite holding many leaves appears once.
			parents.add(parent);
		}
		return parents;
	}

	/**
	 * Move the children of one composite to another.
	 * 
	 * @param main
	 *            the composite to receive node
	 * @param prey
	 *            the child to be borrowed
	 */
	private static void moveChildren(final Composite main,
			final Node prey) {
		// The caller guarantees prey is a Composite, because cluster always returns one, and the
		// cast depends on that.
		final Composite sub = (Composite) prey;
		// clear old children
		main.clearChildren();
		// update new parent for each child
		for (final Iterator e = sub.iterator(); e.hasNext();) {
			final Node node = (Node) e.next();
			// set new parent
			node.setParent(main);
			// move the node to the new host
			main.addChild(node);
		}
	}

	/**
	 * Collects the predecessors of all leaf names below a node.
	 * 
	 * @param node
	 *            the node
	 * @param graph
	 *            the graph to be traversed
	 * @return the set of neighbors
	 */
	private static Set neighborsOf(final Node node, final Digraph graph) {
		final Set neighbors = new HashSet();
		for (final Iterator leafName = node.collectLeafNames().iterator(); leafName
				.hasNext();) {
			// Add all predecessors as neighbors
			neighbors.addAll(graph.predecessorsOf((String) leafName
					.next()));
		}
		return neighbors;
	}

	/**
	 * Finds a composite with the same non-empty neighborhood as the subject
	 * (see {@link ClusterBuilder#regroup(Digraph, Composite) regroup()}).
	 * 
	 * @param graph
	 *            the graph to be traversed
	 * @param composites
	 *            the composites created so far
	 * @param subject
	 *            the node to match
	 * @return the last matching composite, or null
	 */
	private static Composite findEquivalent(final Digraph graph,
			final Set composites, final Node subject) {
		// Computations
		Composite equivComposite = null;
		// search for preexisting composites
		for (final Iterator x = composites.iterator(); x.hasNext();) {
			// Unique leaf node so far
			final Composite compositeLeaf = (Composite) x.next();
			// The neighbourhoods are recomputed on every iteration, and a later match overwrites
			// an earlier one, so the last equal composite wins.
			final Set leafNeighbors = ClusterBuilder.neighborsOf(
					subject, graph);
			final Set compositeNeighbors = ClusterBuilder.neighborsOf(
					compositeLeaf, graph);
			// Attach leaf to the found node
			if (leafNeighbors.size() == compositeNeighbors.size()) {
				// An empty neighbourhood never matches, so nodes without predecessors each keep
				// their own composite.
				if (compositeNeighbors.size() > 0) {
					if (leafNeighbors.containsAll(compositeNeighbors)) {
						// Assign found composite
						equivComposite = compositeLeaf;
					}
				}
			}

		}
		return equivComposite;
	}

	/**
	 * Adds a module to a parent for a set of leaf names.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param leafNames
	 *            the leaf names
	 * @param moduleName
	 *            the name of the new module
	 */
	private static void addModule(final Composite parent,
			final Set leafNames, String moduleName) {
		final Composite module = new Composite(moduleName);
		for (Iterator it = leafNames.iterator(); it.hasNext();) {
			String leafName = (String) it.next();
			final Leaf leaf = new Leaf(leafName);
			leaf.setParent(module);
			module.addChild(leaf);
		}
		parent.addChild(module);
		module.setParent(parent);
	}
}
