package edu.rendanor.cs.rise.graph;

import java.util.Map;
import java.util.Set;

/**
 * Collects one component and maps each vertex to that shared set.
 */
final class ComponentCollector implements Sink
{
	private final Set components;
	private final Map componentOf;
	
	ComponentCollector( Set components1, Map componentOf1 )
	{
		this.components = components1;
		this.componentOf = componentOf1;
	}
	
	//
	// Sink
	public final void accept( Object obj )
	{
		components.add(obj);
		componentOf.put( obj, components );
	}
}
