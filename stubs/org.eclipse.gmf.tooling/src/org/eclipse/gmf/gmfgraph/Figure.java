// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface Figure extends EObject {
	default Color getForegroundColor() { return StandIn.get(this, "foregroundColor"); }
	default void setForegroundColor(Color value) { StandIn.set(this, "foregroundColor", value); }
}
