/*
 * Loads one weighted graph from the second argument with BiWeightedFileParser and, when a third
 * argument is given, another with WeightedFileParser. It clusters only the first graph, converted
 * with toDigraph, through Clusterer.cluster. It then hands both graphs, the clustering and
 * BiWeightedFileParser.dpTypes to Excel_v5 and writes the workbook to the first argument's path. A
 * MinosException prints its stack trace and ends the run.
 */
import edu.rendanor.cs.rise.ArchDRH.Clusterer;
import edu.rendanor.cs.rise.civitas.spreadsheet.Excel_v5;
import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.minos.dsm.BiWeightedFileParser;
import edu.rendanor.cs.rise.minos.dsm.WeightedFileParser;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;
import edu.rendanor.cs.rise.util.WeightedDigraph;

import java.io.File;

/**
 * Command-line driver: loads a weighted DSM, clusters its graph with Clusterer.cluster, and writes the result as
 * an xlsx workbook through Excel_v5.
 */
public abstract class TestExcel_v5_2 {

	public static void main(String[] args) {
		// With fewer than two arguments only the usage text is printed; the third argument is
		// optional.
		if(args.length < 2){
			System.err.println("At least 2 variables required:\n1. Output path, extension should be xlsx\n2. Input sdsm\n3. Input hdsm\n");
			return;
		}
		String output = args[0];
		String s_input = args[1];
		String h_input = null;
		if(args.length >= 3)
			h_input = args[2];
		Clustering root;
		
		try {
			WeightedDigraph<String> wdg = BiWeightedFileParser.load(new File(s_input));
			// Stays null without a third argument and reaches Excel_v5 as null.
			WeightedDigraph<String> hdg = null;
			if(h_input != null)
				hdg = WeightedFileParser.load(new File(h_input));
			
			System.out.println("Load file: " + wdg.vertices().size() + " nodes");

			root = Clusterer.cluster(wdg.toDigraph());
			
			System.out.println("ArchDRH done");

			Excel_v5 myExcel = new Excel_v5(output, wdg, hdg, root, null, BiWeightedFileParser.dpTypes);
			myExcel.saveXLSX();
			System.out.println("write done");
		} catch (MinosException e) {
			e.printStackTrace();
		}
	}

}
