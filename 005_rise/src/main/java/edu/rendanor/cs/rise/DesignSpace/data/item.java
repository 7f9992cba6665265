package edu.rendanor.cs.rise.DesignSpace.data;

import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class item {

	private String name;
	private int bug_freq;
	private int bug_rank;
	private int sub_space_size;
	private int error_size;
	private float dsb;
	private float bsc;
	private float loc_bsc;
	private Clustering sub_space_clsx;
	private WeightedDigraph<String> sub_space_sdsm;
	private WeightedDigraph<String> sub_space_hdsm;
	private Set<String> error_items;
	private double cover_to_percentage;

	/**
	 * Bug frequency and rank come in as decimal strings. A non-numeric value throws
	 * NumberFormatException.
	 */
	public item(String name, String freq, String rank) {
		this(name, Integer.parseInt(freq), Integer.parseInt(rank));
	}
	/**
	 * Zero frequency and rank. The numeric fields stay at their defaults until their setters are
	 * called.
	 */
	public item(String name) {
		this(name, 0, 0);
	}
	public item(String name, int freq, int rank) {
		this.name = name;
		this.bug_freq = freq;
		this.bug_rank = rank;
		// error_items starts empty and is only ever added to. addError_items merges sets and never
		// replaces the field.
		this.error_items = new HashSet<String>();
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

	public void setBug_rank(int bug_rank) {
		this.bug_rank = bug_rank;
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

	/**
	 * Returns the live set, so changes made through it affect this item.
	 */
	public Set<String> getError_items() {
		return error_items;
	}

	public void addError_items(Set<String> error_items) {
		this.error_items.addAll(error_items);
	}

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
	 * Counts the names in the sub space clustering that also name an item in bugs. sub_space_clsx
	 * must have been set first. Duplicate names count once.
	 */
	public int getError_size(Vector<item> bugs) {
		Set<String> sub_space = new HashSet<String>();
		sub_space.addAll(this.sub_space_clsx.items());
		Set<String> bug_names = this.getItemNames(bugs);
		sub_space.retainAll(bug_names);
		return sub_space.size();
	}

	public Set<String> getItemNames(Vector<item> items) {
		Set<String> space = new HashSet<String>();
		for (item f : items)
			space.add(f.getName());

		return space;
	}

	public float getLoc_bsc() {
		return loc_bsc;
	}

	public void setLoc_bsc(float loc_bsc) {
		this.loc_bsc = loc_bsc;
	}

}
