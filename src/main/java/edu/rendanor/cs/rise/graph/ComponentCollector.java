/*
 * Adds each accepted vertex to one shared component set.
 */
package edu.rendanor.cs.rise.graph;

import java.util.Map;
import java.util.Set;

final class ComponentCollector implements Sink
{
	private final Set component;
	private final Map componentOf;
	
	ComponentCollector( Set component1, Map componentOf1 )
	{
		this.component = component1;
		this.componentOf = componentOf1;
	}
	
	//
	// Sink
	public final void accept( Object obj )
	{
		component.add(obj);
		// All members map to that same set instance, which then serves as the component key.
		componentOf.put( obj, component );
	}
}
