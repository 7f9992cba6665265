/*
 * Computes the propagation cost of a dependency graph: the graph becomes a 0/1 adjacency matrix,
 * its powers are summed into a visibility matrix with entries capped at 1, and the cost is the
 * mean row sum divided by the vertex count. execute applies this to the primary context, prints
 * the result, and replaces that context's dependency graph with the graph of the visibility
 * matrix. Static helpers expose the same steps and per-vertex fan-in and fan-out figures.
 */
package edu.rendanor.cs.rise.civitas.propagation;

import edu.rendanor.cs.rise.nona.AbstractPlugin;
import edu.rendanor.cs.rise.nona.Environment;
import edu.rendanor.cs.rise.nona.NonaException;
import edu.rendanor.cs.rise.util.Digraph;
import edu.rendanor.cs.rise.util.Graph;
import edu.rendanor.cs.rise.util.options.OptionException;

import java.util.ArrayList;
import java.util.List;

import org.ejml.simple.SimpleMatrix;

/**
 * Calculates the Propagation Cost metric.
 */
public final class PropagationCost extends AbstractPlugin {
	public PropagationCost() throws NonaException {
		super("propagation-cost");
	}

	@Override
	public void execute(Environment environment) throws NonaException {
		Digraph dependency = environment.getPrimaryContext().getDependency();
		SimpleMatrix visibility = calculateVisibilityMatrix(createMatrix(dependency));
		double propC = calculateAverageFanOutVisibility(visibility);

		System.out.println("propagation cost: " + propC);
		// Because the identity term makes each diagonal entry 1, every vertex reappears in the new
		// graph with a self-loop, plus an edge for each vertex it can reach.
		environment.getPrimaryContext().setDependency(createDigraph(visibility, getVariables(dependency)));
	}

	@Override
	public void initialize(String... args) throws NonaException, OptionException {
	}

	public static double calculatePropagationCost(Graph<String> graph) {
		return PropagationCost.calculateAverageFanOutVisibility(calculateVisibilityMatrix(createMatrix(graph)));
	}

	/**
	 * Unlike calculatePropagationCost, this works on the raw adjacency matrix, so entry i is the
	 * fraction of vertices that i points to directly; e.g. 2 out-edges among 4 vertices gives 0.5.
	 */
	public static double[] calculateFanOutCosts(Graph<String> graph) {
		SimpleMatrix dependency = createMatrix(graph);
		double[] result = new double[dependency.numRows()];

		for (int i = 0; i < dependency.numRows(); ++i) {
			result[i] = calculateFanOutVisibility(dependency, i);
		}

		return result;
	}

	public static double[] calculateFanInCosts(Graph<String> graph) {
		SimpleMatrix dependency = createMatrix(graph);
		double[] result = new double[dependency.numRows()];

		for (int i = 0; i < dependency.numRows(); ++i) {
			result[i] = calculateFanInVisibility(dependency, i);
		}

		return result;
	}

	public static SimpleMatrix calculateVisibilityMatrix(SimpleMatrix dependency) {
		// Starting from I + D, each pass multiplies in D once more and caps entries at 1, so after
		// n passes the sum covers paths of length 0 through n+1, enough to reach every reachable
		// vertex in an n-vertex graph; the final cap leaves a 0/1 reachability matrix.
		SimpleMatrix currentPower = new SimpleMatrix(dependency);
		SimpleMatrix result = SimpleMatrix.identity(dependency.numRows()).plus(currentPower);
		for (int i = 0; i < dependency.numRows(); ++i) {
			currentPower = currentPower.mult(dependency);
			normalize(currentPower);
			result = result.plus(currentPower);
		}
		normalize(result);
		return result;
	}

	public static void normalize(SimpleMatrix matrix) {
		for (int i = 0; i < matrix.numRows(); ++i) {
			for (int j = 0; j < matrix.numCols(); ++j) {
				if (matrix.get(i, j) > 1) {
					matrix.set(i, j, 1);
				}
			}
		}
	}

	public static double calculateAverageFanOutVisibility(SimpleMatrix visibility) {
		double c = 0.0;
		for (int i = 0; i < visibility.numRows(); ++i) {
			c += calculateFanOutVisibility(visibility, i);
		}
		// An empty graph gives 0/0 here, which is NaN in double arithmetic.
		return c / visibility.numRows();
	}

	public static double calculateAverageFanInVisibility(SimpleMatrix visibility) {
		double c = 0.0;
		for (int i = 0; i < visibility.numCols(); ++i) {
			c += calculateFanInVisibility(visibility, i);
		}
		return c / visibility.numCols();
	}

	public static double calculateFanOutVisibility(SimpleMatrix visibility, int i) {
		double c = 0.0;
		for (int j = 0; j < visibility.numCols(); ++j) {
			c += visibility.get(i, j);
		}
		return c / visibility.numCols();
	}

	public static double calculateFanInVisibility(SimpleMatrix visibility, int i) {
		double c = 0.0;
		for (int j = 0; j < visibility.numRows(); ++j) {
			c += visibility.get(j, i);
		}
		return c / visibility.numRows();
	}

	private static final SimpleMatrix createMatrix(Graph<String> digraph) {
		List<String> vertices = getVariables(digraph);
		SimpleMatrix matrix = new SimpleMatrix(vertices.size(), vertices.size());
		for (int i = 0; i < matrix.numRows(); ++i) {
			for (int j = 0; j < matrix.numCols(); ++j) {
				if (digraph.containsEdge(vertices.get(i), vertices.get(j))) {
					matrix.set(i, j, 1);
				}
			}
		}
		return matrix;
	}

	private static final Digraph<String> createDigraph(SimpleMatrix matrix, List<String> vertices) {
		Digraph<String> digraph = new Digraph<>();
		for (int i = 0; i < matrix.numRows(); ++i) {
			for (int j = 0; j < matrix.numCols(); ++j) {
				// Exact comparison works because, after normalize, visibility entries are only 0
				// or 1.
				if (matrix.get(i, j) == 1.0) {
					if (!digraph.containsVertex(vertices.get(i))) {
						digraph.addVertex(vertices.get(i));
					}
					if (!digraph.containsVertex(vertices.get(j))) {
						digraph.addVertex(vertices.get(j));
					}
					digraph.addEdge(vertices.get(i), vertices.get(j));
				}
			}
		}
		return digraph;
	}

	private static final List<String> getVariables(Graph<String> graph) {
		List<String> result = new ArrayList<>();
		for (String variable : graph.vertices()) {
			result.add(variable);
		}
		return result;
	}
}
