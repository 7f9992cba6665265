package edu.rendanor.cs.rise.io.dsm;

import edu.rendanor.cs.rise.RiseException;
import edu.rendanor.cs.rise.graph.MutableDigraph;
import edu.rendanor.cs.rise.minos.dsm.DsmText;

import java.io.File;

/**
 * Loads a DSM text file (see minos.dsm.DsmText) into a MutableDigraph: one vertex per element
 * name, and for each set cell in row i, column j the edge from element j to element i, labelled
 * with the cell string.
 */
public final class DsmLoader
{
	private DsmLoader()
	{
	}

	public static MutableDigraph load( File file ) throws RiseException
	{
		final DsmText dsm = DsmText.read( file );
		final MutableDigraph graph = new MutableDigraph();
		// Every name becomes a vertex in a first pass, before any edge refers to it.
		for (int i = 0; i < dsm.names.length; i++)
		{
			graph.addVertex( dsm.names[i] );
		}
		for (int i = 0; i < dsm.names.length; i++)
		{
			for (int j = 0; j < dsm.names.length; j++)
			{
				if ( DsmText.isSet( dsm.cells[i][j] ) )
				{
					// Column to row: for example a set cells[2][0] gives an edge from names[0] to
					// names[2].
					graph.addEdge( dsm.names[j], dsm.names[i], dsm.cells[i][j] );
				}
			}
		}
		return graph;
	}
}
