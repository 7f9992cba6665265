package edu.rendanor.cs.issuespace.dataStructure;

import java.util.ArrayList;
import java.util.List;

/**
 * A DRSpace (or the whole project) with its file names and the bug and change totals, raw and
 * normalised by the share of files it does not share with other DRSpaces.
 */
public class DebtDsm {
	public int size;
	public List<String> files = new ArrayList<String>();
	public double normSize;
	public double ratio;
	public int bugs;
	public int bugchurn;
	public double normBugs;
	public double normBugChurn;
	public int changes;
	public int changechurn;
	public double normChanges;
	public double normChangeChurn;

	/**
	 * Only size is set here. files starts empty and every total starts at zero.
	 */
	public DebtDsm(int size) {
		this.size = size;
	}
}
