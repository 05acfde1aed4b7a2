// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface ChildAccess extends EObject {
	default Figure getFigure() { return StandIn.get(this, "figure"); }
	default void setFigure(Figure value) { StandIn.set(this, "figure", value); }
}
