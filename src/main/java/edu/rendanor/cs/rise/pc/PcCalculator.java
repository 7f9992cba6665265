/*
 * Computes the PC value of a dependency graph. buildMatrix numbers the graph's vertices and copies
 * its edges into a SparseMatrix. transitiveClosure then adds a self-loop per vertex and every edge
 * implied by a path, and pcFromMatrix divides the closure's edge count by size squared. computePc
 * chains these three steps in that order, with timing and memory reports around them. run() does
 * this for both graphs given to the constructor, stores the first result on the project, and
 * writes both results to the same text area that shows the progress output.
 */
package edu.rendanor.cs.rise.pc;

import edu.rendanor.cs.rise.util.ComplexityChecker;
import edu.rendanor.cs.rise.DesignSpace.data.refProject;
import edu.rendanor.cs.rise.util.Graph.Edge;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JTextArea;

public class PcCalculator implements Runnable {

    // Runtime used for memory checking statements
    private Runtime r = java.lang.Runtime.getRuntime();
    /**
     * Textfield where messages appear.
     */
    private JTextArea output;
    /**
     * DSM graph for which to calculate PC.
     */
    private WeightedDigraph dsm, selectedDsm;
    /*Map object containing assignment (and hence size) of dsm*/
    private Map labels;
    /*
     refProject object for which PCCalculator is being run;
     its PC value is updated once computed.
     */

    private refProject project;

    public PcCalculator(JTextArea output, Map labels, refProject project, WeightedDigraph dsm, WeightedDigraph selectedDSM) {
        this.output = output;
        this.dsm = dsm;
        this.selectedDsm = selectedDSM;
        this.labels = labels;
        this.project = project;
    }

    /**
     * Given a sparse matrix, which represents the closure of a DSM graph, computes a value for PC.
     *
     * @param m SparseMatrix
     * @return double
     */
    public double pcFromMatrix(SparseMatrix m) {
        // Edges include the diagonal added by transitiveClosure, so for a closed n-vertex graph
        // the result lies between 1/n and 1; e.g. the chain a→b→c closes to 6 entries over 9
        // cells, giving 0.667. A size of zero gives 0/0, which is NaN.
        double edges = m.edgeCount();
        double size = m.getSize();
        return edges / (size * size);
    }

    /**
     * Given a digraph, computes its PC value.
     *
     * @param g WeightedDigraph
     * @return double
     */
    public double computePc(WeightedDigraph g) {
        if (output != null) {
            output.append("starting computat pc...");
        } else {
            System.out.print("starting computat pc...");
        }

        long startTime = ComplexityChecker.getTime("start time: ");
        // The matrix must be built before the closure runs, and the closure must run before
        // pcFromMatrix, because PC counts reachable pairs rather than direct edges.
        SparseMatrix closure = buildMatrix(g);

        ComplexityChecker.getMemoryUsage(r, "matrix memory ");
        transitiveClosure(closure);
        ComplexityChecker.getMemoryUsage(r, "transitive memory ");

        long endTime = ComplexityChecker.getTime("end time: ");
        long duration = endTime - startTime;
        System.out.println("Total time is " + duration);
        return pcFromMatrix(closure);
    }

    /**
     * Computes transitive closure of the given SparseMatrix.
     *
     * @param m SparseMatrix
     */
    public void transitiveClosure(SparseMatrix m) {
        // Self-loops come first, so every vertex counts as reaching itself; because (k,k) then
        // exists, k sits in both its own incoming and outgoing sets below.
        int size = m.getSize();
        for (int i = 0; i < size; i++) {
            m.addEdge(i, i);
        }
        // placeholder text replaced by the progress percentage below
        if (output != null) {
            output.append("   ");
        } else {
            System.out.print("    ");
        }
        for (int k = 0; k < size; k++) {
            // Percent of outer steps done, truncated; e.g. size 8 and k=2 give 37, written as
            // "37%". Values under 10 get a leading zero so each label is three characters, and the
            // next replaceRange over the last three characters overwrites exactly the previous
            // label; only the final 100% is four characters.
            int percent = (int) ((k + 1.0) / size * 100.0);
            String strPercent = Integer.toString(percent);
            if (percent < 10) {
                strPercent = "0" + strPercent;
            }
            if (output != null) {
                int offSet = output.getDocument().getLength();
                output.replaceRange(strPercent + "%", offSet - 3, offSet);
            }
            // Console milestones fire when k equals the rounded-up decile of size; e.g. size 25
            // reports 10% at k=3. When several deciles round to the same k, each of them prints.
            if (k == Math.ceil(size * 0.1)) {
                ComplexityChecker.getMemoryUsage(r, "Memory ");
                System.out.println("10%");
            }

            if (k == Math.ceil(size * 0.2)) {
                ComplexityChecker.getMemoryUsage(r, "Memory ");
                System.out.println("20%");
            }

            if (k == Math.ceil(size * 0.3)) {
                ComplexityChecker.getMemoryUsage(r, "Memory ");
                System.out.println("30%");
            }

            if (k == Math.ceil(size * 0.4)) {
                ComplexityChecker.getMemoryUsage(r, "Memory ");
                System.out.println("40%");
            }

            if (k == Math.ceil(size * 0.5)) {
                ComplexityChecker.getMemoryUsage(r, "Memory ");
                System.out.println("50%");
            }

            if (k == Math.ceil(size * 0.6)) {
                ComplexityChecker.getMemoryUsage(r, "Memory ");
                System.out.println("60%");
            }

            if (k == Math.ceil(size * 0.7)) {
                ComplexityChecker.getMemoryUsage(r, "Memory ");
                System.out.println("70%");
            }

            if (k == Math.ceil(size * 0.8)) {
                ComplexityChecker.getMemoryUsage(r, "Memory ");
                System.out.println("80%");
            }

            if (k == Math.ceil(size * 0.9)) {

                ComplexityChecker.getMemoryUsage(r, "Memory ");
                System.out.println("90%");
            }

            // One Warshall step through k collects every i with an edge into k and every j with an
            // edge out of k, then links each such i to each such j. The sets are filled first and
            // edges added afterwards because adding while iterating the live key set or a TreeSet
            // row would throw ConcurrentModificationException.
            Set<Integer> incoming = new HashSet<Integer>();
            Set<Integer> outgoing = new HashSet<Integer>();
            for (int i : (Set<Integer>) m.getRowIndices()) {
                for (int j : (Set<Integer>) m.getRow(i)) {
                    if (i == k) {
                        outgoing.add(j);
                    }
                    if (j == k) {
                        incoming.add(i);
                    }
                }
            }
            // After step k, i reaches j whenever a path between them uses only intermediates 0..k,
            // so after the last step the matrix holds full reachability.
            for (int i : incoming) {
                for (int j : outgoing) {
                    m.addEdge(i, j);
                }
            }

        }
    }

    /**
     * Given a WeightDigraph, this function builds a SparseMatrix representing the same graph, to be used for calculating
     * PC value.
     *
     * @param g WeightedDigraph
     * @return SparseMatrix
     */
    public SparseMatrix buildMatrix(WeightedDigraph g) {
        // Vertices get consecutive indices 0..n-1 in the vertex set's iteration order, and the
        // final count k becomes the matrix size.
        Map<String, Integer> assignment = new HashMap<String, Integer>();
        int k = 0;
        int vertex_count = g.vertices().size();
        for (String v : (Set<String>) g.vertices()) {
            if (output != null) {
                // Draws a progress arrow at each rounded-up decile and at the last vertex. With
                // few vertices the deciles coincide; e.g. 5 vertices hit both 10% and 20% at k=1,
                // which appends two arrows at once.
                if (k == Math.ceil(vertex_count * 0.1)) {
                    output.append("->");
                }
                if (k == Math.ceil(vertex_count * 0.2)) {
                    output.append("->");
                }

                if (k == Math.ceil(vertex_count * 0.3)) {
                    output.append("->");
                }

                if (k == Math.ceil(vertex_count * 0.4)) {
                    output.append("->");
                }

                if (k == Math.ceil(vertex_count * 0.5)) {
                    output.append("->");
                }

                if (k == Math.ceil(vertex_count * 0.6)) {
                    output.append("->");
                }

                if (k == Math.ceil(vertex_count * 0.7)) {
                    output.append("->");
                }

                if (k == Math.ceil(vertex_count * 0.8)) {
                    output.append("->");
                }

                if (k == Math.ceil(vertex_count * 0.9)) {
                    output.append("->");
                }
                if (k == vertex_count - 1) {
                    output.append("->");
                }
            }
            assignment.put(v, k);
            k++;

        }
        SparseMatrix s = new SparseMatrix(k);
        // Every edge endpoint must be a vertex of g, because an unmapped name makes get return
        // null and unboxing it into addEdge's int parameter throws NullPointerException. Parallel
        // edges collapse into one matrix entry.
        for (Edge e : (Set<Edge>) g.edges()) {
            s.addEdge(assignment.get(e.first()), assignment.get(e.second()));
        }
        return s;
    }

    /*
     Function that will be executed by this thread as it's run() function.
     Performs PC calculations, and updates output text area accordingly.
     Also updates the project's pc value once this has been computed.
     */
    @Override
    public void run() {
        output.append("============================================================" + "\n");

        // Only the first graph's value is stored on the project; the selected graph's value below
        // is only displayed.
        double _pcVal = computePc(dsm);

        project.setPc(_pcVal);

        // Formats to three fixed decimals, e.g. 0.6667 becomes 0.667.
        DecimalFormat df = new DecimalFormat("0.000");
        String pcValStr = df.format(_pcVal);

        output.append("\n" + "PC for input dsm is " + pcValStr + "\n");
        output.append("============================================================" + "\n");

        _pcVal = computePc(selectedDsm);
        pcValStr = df.format(_pcVal);

        output.append("\n" + "PC for input dsm with selection is " + pcValStr + "\n");
        output.append("============================================================" + "\n");

    }
}
