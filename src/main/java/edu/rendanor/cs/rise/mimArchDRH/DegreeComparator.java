/*
 * Orders group-graph vertex sets by the Counter each maps to in a shared map, so a priority queue
 * polls the set with the fewest remaining incoming edges first; callers remove and re-add a set
 * around changing its counter.
 */
package edu.rendanor.cs.rise.mimArchDRH;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

class DegreeComparator  implements Comparator {
final ArchDRHAnalyzer owner;

    private final Map degreeMap;




    DegreeComparator(ArchDRHAnalyzer mainClass, Map degreeMap) {
        owner = mainClass;
        this.degreeMap = degreeMap;
    }




    public int compareDegrees(Set ob1, Set ob2) {
        // Both sets must be keys of the map, or the unboxed null Counter throws.
        return (((Counter) degreeMap.get(ob1)).difference((Counter) degreeMap.get(ob2)));
    }




    public int compare(Object o1, Object o2) {
        return (compareDegrees((Set) o1, (Set) o2));
    }
}
