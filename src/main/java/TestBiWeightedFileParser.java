/*
 * Loads a DSM file into a mutable digraph and prints its vertex count; a RiseException from
 * loading is printed instead.
 */
import edu.rendanor.cs.rise.RiseException;
import edu.rendanor.cs.rise.io.dsm.DsmLoader;
import edu.rendanor.cs.rise.graph.MutableDigraph;

import java.io.File;

public class TestBiWeightedFileParser {

	public static void main(String[] args) {
		try {
			// A relative File path resolves against the JVM's working directory.
			MutableDigraph dsm = DsmLoader.load(new File("../data/linux/linux-3-16-2.xml"));
			System.out.println(dsm.getVertices().size());
		} catch (RiseException e) {
			e.printStackTrace();
		}
	}

}
