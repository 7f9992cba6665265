/*
 * Picks an ordered list of design-rule sub-spaces that together cover the files named in a bug
 * list, and writes each one along with an index CSV. calculate loads a weighted dependency matrix
 * (and optionally a second one) and reads the bug list, keeping its leading high-frequency
 * entries. It then clusters the matrix once and, for each vertex, prunes a copy of that clustering
 * down to the vertex's sub-space. compute_coverage chooses sub-spaces greedily by how many
 * still-uncovered bug files they add, and the writing loop emits them in that order until
 * cumulative coverage reaches the requested fraction.
 */
package edu.rendanor.cs.rise.DesignSpace.RootCover;

import edu.rendanor.cs.rise.ArchDRH.ClusterSplitter;
import edu.rendanor.cs.rise.ArchDRH.Clusterer;
import edu.rendanor.cs.rise.util.ComplexityChecker;
import edu.rendanor.cs.rise.DesignSpace.Utilities.InputUtil;
import edu.rendanor.cs.rise.DesignSpace.Utilities.OutputUtil;
import edu.rendanor.cs.rise.DesignSpace.data.item;
import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.Vector;

public class RootCover
{
	/**
	 * This counter numbers the output folders and CSV rows; it is static and never reset, so a
	 * second calculate call in the same JVM continues from the last number.
	 */
	private static int root_id=1;
	
	// jvm runtime for obtaining memory usage.
	private static Runtime runtime = Runtime.getRuntime();

	/**
	 * Delegates with bugFreq 1, which keeps every bug of frequency at least 1 up to the first
	 * below it, and percent 0.8.
	 */
	public static void calculate(String inSdsm, String inHdsm,  String inBugSpace,
			String outDir) 
	{
		calculate(inSdsm, inHdsm, inBugSpace, outDir, 1, 0.8);
	}
	
	public static void calculate
		(String inSdsm, String inHdsm, 
		String inBugSpace, String outDir,
		int bugFreq, double percent) 
	{
		// create output directory if necessary
		File of = new File(outDir);
		if (!of.exists())
		{
			// A failed mkdirs is only reported and the run continues; opening the index file later
			// then throws an IOException if the directory is still missing.
			if (of.mkdirs()) {
				System.out.println(
					"Directory "+outDir+" created");
			}
			else {
				System.err.println(
					"Directory "+outDir+" cannot be created");
			}
			
		}
		
		ComplexityChecker.getMemoryUsage(runtime, "start");
		ComplexityChecker.getTime("start");
	
		// load dependency matrix from file.
		String[] dps = new String[0];
		WeightedDigraph<String> sdsm = null;
		try {
			sdsm = BiWeightedFileParser.load_2(new File(inSdsm));
			// dpTypes is read right after load_2 and copied, so dps keeps the parser's
			// dependency-type names for every writeSubSpace call.
			dps = new String[BiWeightedFileParser.dpTypes.length];
			System.arraycopy(BiWeightedFileParser.dpTypes, 0, dps, 0, dps.length);
			
		} catch (MinosException e1) {
			// The failure is printed and no file is written.
			e1.printStackTrace();
			return;
		}
		
		System.out.println(
			"loading sdsm elements: "+sdsm.vertices().size()+"\n"+
			"from file: "+inSdsm);
		
		WeightedDigraph<String> hdsm = null;
		if (inHdsm != null)
		{
			hdsm = InputUtil.loadHdsm(inHdsm);
			System.out.println(
				"loading hdsm elements: "+hdsm.vertices().size()+"\n"+
				"from file: "+inHdsm);
		}

		ComplexityChecker.getMemoryUsage(runtime, "dsms");
		ComplexityChecker.getTime("dsms");
		// loading master error space
		Vector<item> bugs = loadBugSpace(inBugSpace);
		if (bugs == null)
			return;
		Vector<item> select_bugs = getBugsby(bugs,bugFreq);
		System.out.println("Load bug space: " + select_bugs.size());
		
		ComplexityChecker.getMemoryUsage(runtime, "buglist");
		ComplexityChecker.getTime("buglist");
		
		// leading class & their generated class
		Set<item> classes = compute_sub_spaces(sdsm);
		System.out.println("generating sub classes: " + classes.size());
		
		ComplexityChecker.getMemoryUsage(runtime, "sub classes");
		ComplexityChecker.getTime("sub classes");
		
		// compute covering problem
		Vector<item> cover_order = compute_coverage(classes, select_bugs, 
				(double)select_bugs.size()/sdsm.vertices().size());

		ComplexityChecker.getMemoryUsage(runtime, "cover ");
		ComplexityChecker.getTime("cover ");
		
		// write to file
		try {
			// This is the running union of all files in the sub-spaces written so far, so the
			// nonduplicate_size column counts each distinct file once across roots.
			Set<String> nonduplicate_space = new HashSet<String>();
			FileWriter fw = new FileWriter(new File(outDir+"/RootCover-index.csv"));
			// write error space
			fw.write("root_id,leading_class(lc),drspace_size,bug_freq, bug_rank,bsc,dsb,nonduplicate_size,cover_up_to\n");

			for (item ci : cover_order)
			{
				nonduplicate_space.addAll(ci.getSub_space_clsx().items());
				System.out.println("Writing drspace: " + ci.getName() + 
						" to file");
				// Sub-spaces below the target are written and root_id advances. The first
				// sub-space that reaches percent is written the same way and ends the loop without
				// advancing root_id. Example: coverages 0.5, 0.75 and 0.9 with percent 0.8 give
				// rows 1, 2 and 3, then stop. If none reaches the target, every entry in
				// cover_order is written.
				if (ci.getCover_to_percentage() < percent)
				{
					// Bug info goes under a "root"+id path and the sub-space matrices under a
					// "root-"+id path.
					OutputUtil.writeSubSpaceBugInfo(ci.getSub_space_clsx(), bugs, 
							outDir +"/"+"root"+root_id);
					Collection<String> sub_items = ci.getSub_space_clsx().items();
					// The matrices are cut down to the sub-space's files only here, at write time,
					// instead of for every candidate.
					ci.setSub_space_sdsm(sdsm.subset(sub_items));
					if (hdsm != null)
						ci.setSub_space_hdsm(hdsm.subset(sub_items));
					OutputUtil.writeSubSpace(outDir +"/"+"root-"+root_id, ci, dps);
					
					fw.write(
						root_id+","+ci.getName()+","+ci.getSub_space_size()+","+ci.getBug_freq()+","+ ci.getBug_rank() +
						","+ci.getBsc()+","+ci.getdsb()+","+
						nonduplicate_space.size()+","+
						ci.getCover_to_percentage()+"\n");
					root_id++;
				}
				else 
				{
					OutputUtil.writeSubSpaceBugInfo(ci.getSub_space_clsx(), bugs, 
							outDir +"/"+"root"+root_id);
					Collection<String> sub_items = ci.getSub_space_clsx().items();
					ci.setSub_space_sdsm(sdsm.subset(sub_items));
					if (hdsm != null)
						ci.setSub_space_hdsm(hdsm.subset(sub_items));
					OutputUtil.writeSubSpace(outDir +"/"+"root-"+root_id, ci, dps);
					
					fw.write(
						root_id+","+ci.getName()+","+ci.getSub_space_size()+","+ci.getBug_freq()+","+ ci.getBug_rank() + 
						","+ci.getBsc()+","+ci.getdsb()+","+
						nonduplicate_space.size()+","+
						ci.getCover_to_percentage()+"\n");
					break;
				}
			}
			fw.flush();
			fw.close();
			
			System.out.println("Done!");
			
		} catch (IOException e) {
			System.out.println("Error in writing to file: "+outDir+"/"+
					"root-cover-index.csv");
			return;
		}
		
		ComplexityChecker.getMemoryUsage(runtime, "end ");
		ComplexityChecker.getTime("end ");
	}
	
	private static Vector<item> loadBugSpace(String inBugSpace) {
		Vector<item> rt = new Vector<item>();
		Scanner fs;
		try {
			fs = new Scanner(new FileInputStream(inBugSpace));
			// The first line is a header and is skipped.
			fs.nextLine();
			while (fs.hasNext())
			{
				String line = fs.nextLine();
				// Each line needs name, frequency and rank, in that order; for example
				// "A.java,5,2" gives frequency 5 and rank 2.
				String[] fields = line.split(",");
				item ni = new item(fields[0]);
				ni.setBug_freq(Integer.parseInt(fields[1]));
				ni.setBug_rank(Integer.parseInt(fields[2]));
				rt.add(ni);
			}
			fs.close();
			return rt;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A missing file gives null, so the caller stops instead of covering an empty bug list.
		return null;
	}

	
	/**
	 * Each leading class prunes its own copy, because ClusterSplitter.pruneClusters removes items
	 * from the tree it is given in place. Pruning the shared root directly would strip files from
	 * every later sub-space.
	 */
	private static Clustering copy(Clustering root)
	{
		if (root instanceof ClusterItem)
		{
			ClusterItem copyItem = new ClusterItem(root.getName());
			return copyItem;
		}
		else
		{
			ClusterSet copyRoot = new ClusterSet(root.getName());
			for (Clustering child : root)
			{
				Clustering copyChild = copy(child);
				// Child parents are relinked to the new sets because ClusterSplitter finds sets
				// through each item's getParent; the returned root itself has no parent.
				copyChild.setParent(copyRoot);
				copyRoot.addCluster(copyChild);
			}
			return copyRoot;
		}
	}

	private static Clustering subSpace(String rule, WeightedDigraph<String> sdsm, Clustering root)
	{
		Set<String> rules = new HashSet<String>();
		rules.add(rule);
		
		return subSpace(rules, sdsm, root);
	}
	
	private static Clustering subSpace(Set<String> rules,
			WeightedDigraph<String> sdsm,
			Clustering root)
	{
		// Pruning keeps the leading classes, their outgoing neighbours in the graph, and every
		// item of any set that holds one of those; all other files are removed, and then emptied
		// sets are removed.
		ClusterSplitter mySplit = 
			new ClusterSplitter(copy(root), sdsm.toDigraph(), rules);
		mySplit.pruneClusters();
		return mySplit.getClustering();
	}
	
	private static Set<item> compute_sub_spaces(WeightedDigraph<String> sdsm)
	{
		// Cluster the dependency graph
        Clustering root = Clusterer.cluster(sdsm.toDigraph());
        
        // look for leading classes
        Set<item> all_classes = new HashSet<item>();
        
        // Every vertex is tried as a leading class, and the size of its sub-space is stored for
        // the 200-file cap in compute_coverage.
        for(String v : sdsm.vertices())
        {
        	item leading_class = new item(v);
        	Clustering sub_space = subSpace(v, sdsm, root);
        	leading_class.setSub_space_clsx(sub_space);
        	if (sub_space != null) {
        		leading_class.setSub_space_size(sub_space.items().size());
        		all_classes.add(leading_class);
        	}
        } 
        
		return all_classes;
	}
	
	private static Vector<item> compute_coverage(Set<item> classes_orig, 
			Vector<item> error_space_orig, 
			double thd)
	{
		// Candidates are removed as they are picked, so the work is done on copies and the
		// caller's collections are left untouched.
		Set<item> leading_classes = new HashSet<item>();
		leading_classes.addAll(classes_orig);
		
		Vector<item> error_space = new Vector<item>();
		error_space.addAll(error_space_orig);
		
		Set<String> error_items = getItemNames(error_space);
		
		Set<String> left_error_space = new HashSet<String>();
		left_error_space.addAll(error_items);
		
		// ordered list of entry classes that includes error classes
		Vector<item> cover_order = new Vector<item>();
		
		double current_cover_percent = 0;
		
		item max_cover_sub_space = find_max_cover_space(leading_classes, left_error_space);
		
		int count=0;
		// The loop stops once every bug file is covered, when no candidate is left, when no
		// candidate adds an uncovered file, or after 22 sub-spaces have been accepted.
		while(left_error_space.size() !=0 && 
				leading_classes.size() !=0 &&
				max_cover_sub_space != null &&
				count<=21)
		{
			if (max_cover_sub_space != null)
			{
				// The measures are set even on a candidate the size cap rejects next.
				getDRSpaceMeasures(max_cover_sub_space, error_space_orig);
				// Sub-spaces over 200 files are skipped and cover nothing.
				if (max_cover_sub_space.getSub_space_size() <= 200){
					left_error_space.removeAll(max_cover_sub_space.getSub_space_clsx().items());
					// Coverage is cumulative; for example, with 10 bug files and 4 still uncovered
					// it is 1 - 4/10 = 0.6.
					current_cover_percent = 1 - (float)left_error_space.size()/error_items.size();					
					max_cover_sub_space.setCover_to_percentage(current_cover_percent);
					cover_order.add(max_cover_sub_space);
					count++;
				}
				// Accepted or not, the candidate leaves the pool, so an oversized one is never
				// chosen again.
				leading_classes.remove(max_cover_sub_space);
			}
			max_cover_sub_space = find_max_cover_space(leading_classes, left_error_space);
		}
		
		return cover_order;
	}

	private static void getDRSpaceMeasures(item max_cover_sub_space, Vector<item> error_space_orig) {
		
		Set<String> space = new HashSet<String>();
		space.addAll(max_cover_sub_space.getSub_space_clsx().items());
		
		int space_size = space.size();
		
		Set<String> bugspace = new HashSet<String>();
		// If the leading class appears in the bug list, its frequency and rank are copied; with
		// duplicate names the last match wins.
		for (item it : error_space_orig)
		{	
			if (it.getName().equals(max_cover_sub_space.getName()))
			{
				max_cover_sub_space.setBug_freq(it.getBug_freq());
				max_cover_sub_space.setBug_rank(it.getBug_rank());
			}
			bugspace.add(it.getName());
		}
		
		space.retainAll(bugspace);
			
		int intersect = space.size();
		
		// bsc is the share of the bug files inside this sub-space, and dsb is the share of the
		// sub-space that is bug files; for example, 5 bug files in a 20-file sub-space with 50 bug
		// files overall give 0.1 and 0.25. bugspace is never empty here, because this is only
		// called while uncovered bug names remain.
		max_cover_sub_space.setBsc((float)intersect/bugspace.size());
		max_cover_sub_space.setdsb((float)intersect/space_size);
	}

	private static item find_max_cover_space(Set<item> classes, Set<String> left_error_space)
	{
		int contribute_cover_size = 0;
		int max_contribute_cover_size = 0;
		
		item max_item = null;
		
		for(item i: classes)
		{
			Set<String> items = new HashSet<String>();
			items.addAll(i.getSub_space_clsx().items());
			items.retainAll(left_error_space);
			contribute_cover_size = items.size();
			
			// Because the comparison is >=, a tie goes to the candidate seen last, so the choice
			// depends on HashSet iteration order.
			if (contribute_cover_size >= max_contribute_cover_size)
			{
				max_contribute_cover_size = contribute_cover_size;
				max_item = i;
			}
		}
		// null means nothing adds new coverage, which is also the result for an empty candidate
		// set.
		if (max_contribute_cover_size==0)
		{
			return null;
		}
		else
		{
			return max_item;
		}
	}
	
	private void compute_info(Set<item> classes, Vector<item> select_bugs)
	{
		int bug_size = select_bugs.size();
		
		for(item i: classes)
		{
			Set<String> items_in_space = new HashSet<String>();
			items_in_space.addAll(i.getSub_space_clsx().items());
			
			int drspace_size = items_in_space.size();
			
			Set<String> bugs = getItemNames(select_bugs);
			
			items_in_space.retainAll(bugs);
			
			int bugs_in_space = items_in_space.size();
			
			float bsc = (float)bugs_in_space/(float)bug_size;
			float dsb = (float)bugs_in_space/(float)drspace_size;
			
			i.setBsc(bsc);
			i.setdsb(dsb);
			
			i.setSub_space_size(drspace_size);
			
		} 
	}
	
	
	
	/**
	 * Duplicate names collapse into one entry.
	 */
	private static Set<String> getItemNames(Vector<item> items)
	{
		Set<String> space = new HashSet<String>();
		
		for(item f : items)
		{
			space.add(f.getName());
		}
		return space;
	}
	
	private static Vector<item> getBugsby(Vector<item> bugs, int thred)
	{
		Vector<item> ret = new Vector<item>();
		for (item i: bugs)
		{
			// This stops at the first bug below the threshold, so it matches a frequency filter
			// only for lists sorted by descending frequency; for example, frequencies 5, 3, 1, 4
			// with threshold 2 keep only 5 and 3.
			if (i.getBug_freq()<thred)
				return ret;
			ret.add(i);
		}
		return ret;
	}
	
}
