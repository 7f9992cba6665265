package edu.rendanor.cs.rise.ArchDRH;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

class DepthComparator
	implements Comparator
	{
	final Clusterer owner;		
	private final Map depths;

	DepthComparator(Clusterer owner, Map depths)
		{
		this.owner = owner;
		this.depths = depths;
		}

	/** This method compares two vertices by the values of their
	*** counters in the depth map.
	**/
	public int compareDepth(Set key1, Set key2) {
		Counter count1 = (Counter)depths.get(key1);
		Counter count2= (Counter)depths.get(key2);
		// The priority is the current remaining in-degree held in each group's Counter.
		return count1.compareValue(count2);
	}	
	
	@Override
	public int compare(Object key1, Object key2) {
		return compareDepth((Set) key1, (Set) key2);
	}
	
	} //	class DepthComparator
