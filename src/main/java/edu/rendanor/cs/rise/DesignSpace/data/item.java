package edu.rendanor.cs.rise.DesignSpace.data;

import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * This class defines a item,  could be a system or subsystem
 * 
 *
 */
public class item {
	private String name;
	private String alias; // this is the alias for name that is more descriptive
	private int bug_freq; // number of distinct bugs of a file
	private int bug_rank;  // rank order of bug freq
	private int sub_space_size; // size of subspace
	private int error_size; //number of items of a bug space the item cover
	private float dsb; // the bug coverage rate, this is the rate for tree partition
	private float bsc; // the bug coverage rate, this is the rate for loc partition
	private float loc_bsc;
	private Clustering  sub_space_clsx;
	private WeightedDigraph<String> sub_space_sdsm;
	private WeightedDigraph<String> sub_space_hdsm;
	private Set<String> error_items; // the items covered by this items, it is a set of files

	public item(String name, String bugFreq, String rank) {
		// Both strings must be decimal integers; Integer.parseInt throws NumberFormatException
		// otherwise, so no item is built.
		this(name, Integer.parseInt(bugFreq), Integer.parseInt(rank));
	}
	public item(String name) {
		// An item with no bug data starts with frequency and rank both zero.
		this(name, 0, 0);
	}
	public item(String name, int bugFreq, int rank) {
		super();
		this.name = name;
		this.bug_freq=bugFreq;
		this.bug_rank=rank;
		// The set is created once here and only grown by addError_items, so getError_items never
		// returns null.
		error_items =new HashSet<>();
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getBug_freq() {
		return bug_freq;
	}
	public void setBug_freq(int bug_freq) {
		this.bug_freq = bug_freq;
	}
	public int getBug_rank() {
		return bug_rank;
	}
	public void setBug_rank(int rank) {
		this.bug_rank = rank;
	}
	
	public int getSub_space_size() {
		return sub_space_size;
	}
	public void setSub_space_size(int sub_space_size) {
		this.sub_space_size = sub_space_size;
	}
	public int getError_size() {
		return error_size;
	}
	public void setError_size(int error_size) {
		this.error_size = error_size;
	}
	public float getdsb() {
		return dsb;
	}
	public void setdsb(float error_rate) {
		this.dsb = error_rate;
	}
	public float getBsc() {
		return bsc;
	}
	public void setBsc(float rate) {
		this.bsc = rate;
	}
	public Set<String> getError_items() {
		return error_items;
	}
	/**
	 * Adds to the existing set rather than replacing it; a file named twice is kept once.
	 */
	public void addError_items(Set<String> error_items) {
		this.error_items.addAll(error_items);
	}
	
	private double cover_to_percentage;  // the error rate that an item cover

	public double getCover_to_percentage() {
		return cover_to_percentage;
	}
	public void setCover_to_percentage(double cover_to_percentage) {
		this.cover_to_percentage = cover_to_percentage;
	}
	public Clustering getSub_space_clsx() {
		return sub_space_clsx;
	}
	public void setSub_space_clsx(Clustering sub_space_clxs) {
		this.sub_space_clsx = sub_space_clxs;
	}
	public WeightedDigraph<String> getSub_space_sdsm() {
		return sub_space_sdsm;
	}
	public void setSub_space_sdsm(WeightedDigraph<String> sub_space_sdsm) {
		this.sub_space_sdsm = sub_space_sdsm;
	}
	public WeightedDigraph<String> getSub_space_hdsm() {
		return sub_space_hdsm;
	}
	public void setSub_space_hdsm(WeightedDigraph<String> sub_space_hdsm) {
		this.sub_space_hdsm = sub_space_hdsm;
	}
	
  

	  /**
		 * @param bugs  the bug items used to compute the error_size
		 * @return the number of items of the sub-space that are bug items
		 */
		public int getError_size(Vector<item> bugs) {
			// A fresh set is used so that retainAll below does not alter the clustering's own
			// items.
			Set<String> sub_space=new HashSet<>();
			// sub_space_clsx must be set before this call, or it fails with a
			// NullPointerException.
			sub_space.addAll(sub_space_clsx.items());
			Set<String> bug_names = getItemNames(bugs);
			// Keeps only names present in both sets; for example, a sub-space of {A,B,C} with bugs
			// {B,C,D} gives 2.
			sub_space.retainAll(bug_names);
			// Only returns the count; the error_size field is left unchanged.
			return sub_space.size();
		}
		public Set<String> getItemNames(Vector<item> bugs) {
		
			// Duplicate names among the bugs count once, because the result is a set.
			Set<String> space=new HashSet<>();
			for (item f : bugs) {
				space.add(f.getName());
			}
			return space;
		}
	
		public float getLoc_bsc() {
			return loc_bsc;
		}
		public void setLoc_bsc(float loc_bsc) {
			this.loc_bsc = loc_bsc;
		}
		public String getAlias() {
			return alias;
		}
		public void setAlias(String alias) {
			this.alias = alias;
		}

}
