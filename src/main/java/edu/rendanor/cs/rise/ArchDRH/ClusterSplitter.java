package edu.rendanor.cs.rise.ArchDRH;

import edu.rendanor.cs.rise.DesignSpace.Utilities.InputUtil;
import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public class ClusterSplitter 
{
	String outputPath;
	/**
	 * Leading classes the clustering is split on; their dependents are
	 * added while pruning.
	 */
	Set leadingClasses = new HashSet();
	Clustering clustering;
	Digraph digraph;
	
	public static void splitDsm(PrintStream out, String inputdsm, String inputclsx, String splitrules, String outputPath, String outputName)
	{			
		Clustering clsx = null;
		WeightedDigraph w_dsm = null;
		
		// load function dsm structure
		try {
			w_dsm = edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser.load_2(new File(inputdsm)); 

			out.println("Load dsm from file: " + inputdsm + " size:"+w_dsm.vertices().size());
			
		}
		catch (Exception e) {
			out.println("Problem loading dsm input from file: " + inputdsm);
			return;
		}
		
		
		// load clsx input file
		try (FileReader reader = new FileReader(inputclsx)) {
			clsx = edu.rendanor.cs.rise.minos.cluster.FileParser.load(reader);
			out.println("Load clsx from file: " + inputclsx);	
		}
		catch (Exception e) {
			out.println("Problem loading clsx input from file: " + inputclsx);
			return;
		}
		
		
		Set split_items = InputUtil.loadRules(splitrules);
		
		out.println("Load split leading classes from file: " + splitrules + " size:" + split_items.size());

		// Clustering pruning, Remove non-existing classes
		split_items.retainAll(w_dsm.vertices());
		
		// Start Clsx File Splitting
		ClusterSplitter splitter = new ClusterSplitter(clsx, w_dsm.toDigraph(), split_items);
		
		splitter.runPruning();
		
		Clustering outClsx = splitter.getClustering();
		
		out.println("Split going on ...");	
		// The sub-dsm keeps only vertices still present in the pruned clustering, so its size
		// matches the clusters written beside it.
		WeightedDigraph w_outdsm = w_dsm.subset(outClsx.items());
		
		out.println("Split out "+w_outdsm.vertices().size()+" elements");
		
		try {
			// The input clustering clsx is written here, not outClsx; pruning ran on the same
			// object, so the saved file holds the pruned tree.
			edu.rendanor.cs.rise.minos.cluster.FileWriter.save(clsx, new File(outputPath, outputName + ".clsx"));
			out.println("Writer output to file: " + outputPath + " " + outputName + ".clsx");
			edu.rendanor.cs.rise.minos.dsm.FileWriter.saveweighted(w_outdsm, outClsx, new File(outputPath, outputName + ".dsm"));
			out.println("Writer output to file: " + outputPath + " " + outputName + ".dsm");
		} catch (MinosException e) {
			out.println("Problem writing drspace to file: " + outputPath + " " + outputName);			
		}		
		
	}
	
	/*
	 * Constructor: the items of the clsx file at leadingPath are the leading classes; the
	 * clustering is the design rule hierarchy of the dsm at inputPath. A file that cannot be
	 * loaded throws IllegalArgumentException.
	 */
	public ClusterSplitter(String inputPath, String leadingPath, String ouputPath) 
	{
		File clsxFile = new File(leadingPath);
		File inputFile = new File(inputPath);
		try {
			leadingClasses.addAll(edu.rendanor.cs.rise.minos.cluster.FileParser.load(clsxFile).items());
			digraph = (Digraph) edu.rendanor.cs.rise.minos.dsm.FileParser.load(inputFile);
			// Clusterer removes vertices from the graph it is given, so it clusters a copy.
			clustering = Clusterer.cluster(digraph.fastsubset(digraph.vertices()));
			this.outputPath = ouputPath;
		} catch (MinosException e) {
			throw new IllegalArgumentException("Cannot load " + inputPath + " or " + leadingPath, e);
		}
	}
	
	public ClusterSplitter(Clustering mot, Digraph dig,
			String splitOn) {
		this.clustering = mot;
		this.digraph = dig;
		leadingClasses.add(splitOn);
	}


	public ClusterSplitter(Clustering mot, Digraph dig,
			Set splitOn, String ouput) {
		this.clustering = mot;
		this.digraph = dig;
		this.leadingClasses.addAll(splitOn);
		this.outputPath = ouput;
	}
	
	
	public ClusterSplitter(Clustering mot, Digraph dig,
			Set splitOn) {
		this.clustering = mot;
		this.digraph = dig;
		this.leadingClasses.addAll(splitOn);
	}
	
	
	/**
	 * Copies the full clustering and uses the items of clsx as leading classes.
	 * @param sDigraph
	 * @param motherClsx Full Clsx File
	 * @param clsx
	 */
	public ClusterSplitter(Digraph sDigraph, Clustering motherClsx, Clustering clsx) 
	{
		// The tree is deep-copied because pruning removes clusters in place; working on motherClsx
		// directly would strip it for every later caller.
		this.clustering = copyTree(motherClsx, motherClsx.getParent());
		this.digraph = sDigraph;
		this.addItems(clsx);
	}
	
	
	public Clustering getClustering() {
		return this.clustering;
	}
	public void saveClustering() {
		try {
			edu.rendanor.cs.rise.minos.cluster.FileWriter.save(this.clustering, new File(this.outputPath));
		} catch (MinosException e) {
			throw new IllegalStateException("Cannot write clustering to " + this.outputPath, e);
		}
	}

	/**
	 * This method will remove from the clustering every class that is not:
	 * 1. a leading class
	 * 2. an outgoing neighbor of a leading class
	 * 3. in a set together with one of those
	 * 
	 * Sets left empty are removed from the clustering tree afterwards.
	 */
	public void pruneClusters()
	{
		// retrieve the classes outside the leading classes' sub space.
		Set classes = getRemainingClasses();
		
		// remove matched items
		removeMatchedClusters(clustering, classes);
		// prune out the empty sets
		removeEmptySets(this.clustering);

	}

	/**
	 * Retrieve all the remaining function classes after splitting out
	 * the leading classes and its outgoing neighbors.
	 * @return
	 */
	public Set getRemainingClasses()
	{
		// Three stages: add outgoing neighbors of every leading class, then add whole sets holding
		// any of them, then return every graph vertex not reached.
		Set ret = new HashSet();
		// retrieve set of outgoing nodes for each leading class
		for (String leading : (Set<String>)this.leadingClasses)
		{
			Set out = new HashSet();
			out.addAll(this.digraph.getOutgoingNeighbors(leading));
			// Leading classes are taken out so that ret holds only newly reached neighbors; they
			// are already in leadingClasses.
			out.removeAll(this.leadingClasses);
			// remove null origin/destination
			out.remove(null);
			ret.addAll(out);
		}
		// Neighbors must join leadingClasses before the parent scan, so that a set holding only a
		// neighbor still counts as matched.
		this.leadingClasses.addAll(ret);
		
		Set parentSet = collectParents(this.clustering);
		// get parents and see if their children contains
		// any match from the existing remaining classes set
		for (ClusterSet c : (Set<ClusterSet>)parentSet)
		{
			boolean marked = false;
			// One match is enough to keep the whole set; for example a set {A,B,C} with only B
			// reached adds A and C as well.
			for (String classes: c.items())
			{
				if (leadingClasses.contains(classes))
				{
					ret.addAll(c.items());
					marked = true;
					break;
				}
			}
			if (marked)
			{
				ret.addAll(c.items());
			}
		}
		this.leadingClasses.addAll(ret);
					
		// collect full matrix and remove those ret
		Set orgClasses = new HashSet();
		// The result is the complement: vertices of the digraph that are in no kept set.
		// Clustering items absent from the digraph are never returned, so they are never removed.
		for (String i : (Set<String>) digraph.vertices())
		{
			if (leadingClasses.contains(i) == false)
			{
				orgClasses.add(i);
			}
		}
		
		return orgClasses;
	}
	
	/*
	 * Used to make a copy of clustering, bc clustering passes the 
	 * values by reference instead of copying them
	 */
	private Clustering copyTree(Clustering clusteringRef, Clustering parentRef)
	{
		Clustering newTree = null;
		
		if (clusteringRef instanceof ClusterSet) { // current clustering is a ClusterSet
			
			newTree = new ClusterSet(clusteringRef.getName()); // set name
			// Children get the new copy as parent, never the source node, so the copy shares no
			// parent links with the source tree.
			newTree.setParent((ClusterSet) parentRef); // set parent
			
			for (Clustering item : clusteringRef) { // iterates through all subchildrens
				((ClusterSet) newTree).addCluster(copyTree(item, newTree)); // add it to clustering
			}
		}
		
		if (clusteringRef instanceof ClusterItem) {
			
			newTree = new ClusterItem(clusteringRef.getName()); // set name
			newTree.setParent((ClusterSet) parentRef); // set parent
		}
		
		return newTree;
	}
	
	private void loadLeading(String leadingFile)
	{
		try {
			Clustering cdata = 
				edu.rendanor.cs.rise.minos.cluster.FileParser.load(new File(leadingFile));
			this.leadingClasses.addAll(cdata.items());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addItems(Clustering clustering)
	{
		try {
			this.leadingClasses.addAll(clustering.items());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static Set collectItems(Clustering root)
	{
		Set ret = new HashSet();
		if (root instanceof ClusterItem)
		{
			ClusterItem item = (ClusterItem) root;
			ret.add(item);
		}
		else
		{
			for (Clustering c : root)
			{
				ret.addAll(collectItems(c));
			}
		}
		return ret;
	}
	
	/**
	 * Each item's parent set is gathered; a set holding only subsets and no direct items is never
	 * included.
	 */
	private static Set collectParents(Clustering root)
	{
		Set ret = new HashSet();
		Set items = collectItems(root);
		for (ClusterItem i: (Set<ClusterItem>)items)
		{
			if (i.getParent()==null)
				System.out.println("parent==null");
			ret.add(i.getParent());
		}
		return ret;
	}
	
	private static void removeEmptySets(Clustering root)
	{
		if (root instanceof ClusterSet)
		{
			// Children are cleaned first so a set that empties only after its own subsets are
			// dropped is caught on the same pass.
			for (Clustering c : root)
			{
				removeEmptySets(c);
			}
			// Names are collected first and removed after the loop, since removing while iterating
			// the set would disturb the iteration.
			Set emptyNames = new HashSet();
			for (Clustering c : root)
			{
				if ( c instanceof ClusterSet &&
					 ((ClusterSet) c).clusters().size() < 1)
				{
					emptyNames.add(c.getName());
				}
			}
			for (String name : (Set<String>)emptyNames)
			{
				((ClusterSet) root).removeCluster(name);
			}
		}
	}
	
	private static void removeMatchedClusters
		(Clustering root, Set classes)
	{
		if (root instanceof ClusterSet)
		{
			Set removedItems = new HashSet();
			for (Clustering c : root)
			{
				if ( c instanceof ClusterItem &&
					 classes.contains(c.getName()))
				{
					// Only direct items are removed here; a set child is descended into instead,
					// so removal happens at every depth.
					removedItems.add(c.getName());
				}
				else
				{
					removeMatchedClusters(c, classes);
				}
			}
			// A null name is dropped so removeCluster is never called with null.
			removedItems.remove(null);
			for (String name : (Set<String>)removedItems)
				((ClusterSet) root).removeCluster(name);
		}
	}
	
	public void saveTo(String path)
	{
		// Pruning runs before saving, so the file always holds the pruned tree; calling this twice
		// prunes an already pruned tree.
		pruneClusters();
		this.outputPath = path;
		saveClustering();
	}
	public void runPruning()
	{
		pruneClusters();
	}
}
