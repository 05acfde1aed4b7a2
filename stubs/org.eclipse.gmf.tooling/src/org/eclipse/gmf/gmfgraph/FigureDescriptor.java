// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.emf.common.util.EList;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface FigureDescriptor extends Identity {
	default Figure getActualFigure() { return StandIn.get(this, "actualFigure"); }
	default void setActualFigure(Figure value) { StandIn.set(this, "actualFigure", value); }
	default EList<ChildAccess> getAccessors() { return StandIn.get(this, "accessors"); }
}
