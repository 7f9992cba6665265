package edu.rendanor.cs.rise.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Take a snapshot of memory usage and system time
 */
public class ComplexityChecker {

    /**
     *
     * Get the memory usage at current time
     *
     * @param runtime: runtime instance
     * @param label: the string annotation
     */
    public static void getMemoryUsage(Runtime runtime, String label){
        // Collect garbage first so the reading leans toward live objects rather than garbage not
        // yet reclaimed.
        runtime.gc();
        // Used heap is total minus free. Integer division truncates, so 2500000 used bytes prints
        // as 2.
        long memory = runtime.totalMemory() - runtime.freeMemory();
        System.out.println(label + ": Used memory is bytes: " + memory/1000000L);
    }

    /**
     *
     * Get the system time at current time
     *
     * @param label: the string annotation
     * @return the current time in milliseconds
     */
    public static long getTime(String label){
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        java.util.Date date = new Date();
        System.out.println(label + ": " + dateFormat.format(date));
        // The returned milliseconds match the printed moment, so two calls can be subtracted to
        // get elapsed time.
        return date.getTime();
    }
}
