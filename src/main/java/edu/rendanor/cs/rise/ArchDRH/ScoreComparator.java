package edu.rendanor.cs.rise.ArchDRH;

import java.util.Comparator;
import java.util.Map;

/**
 * Class is to compare nodes based on their scores.
 */
final class ScoreComparator
    implements Comparator
{
    /** An activated node score association. */
    private final Map scores;

    /**
     * Create a new ScoreComparator object.
     * 
     * @param c  the owning cluster builder
     * @param s  the score map
     */
    ScoreComparator(final ClusterBuilder c, final Map s) {
        // The builder argument is not stored, and ordering depends only on the score map.
        this.scores = s;
    }

    /**
     * Compare two objects for order.
     * 
     * @param o1  The first object.
     * @param o2  The second object.
     * 
     * @return  the comparison of the scores of both objects
     */
    @Override
    public final int compare(final Object o1, final Object o2) {
        // Both objects need an entry in the score map. A missing one makes the cast yield null and
        // compareTo throw.
        return ((Counter) this.scores.get(o1)).compareTo(
                                                             (Counter) this.scores.get(o2));
    }
}
