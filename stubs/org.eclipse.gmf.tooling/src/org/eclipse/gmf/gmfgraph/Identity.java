// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface Identity extends EObject {
	default String getName() { return StandIn.get(this, "name"); }
	default void setName(String value) { StandIn.set(this, "name", value); }
}
