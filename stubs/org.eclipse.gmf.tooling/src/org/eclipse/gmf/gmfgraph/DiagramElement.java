// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.gmf.internal.tooling.StandIn;

public interface DiagramElement extends Identity {
	default FigureDescriptor getFigure() { return StandIn.get(this, "figure"); }
	default void setFigure(FigureDescriptor value) { StandIn.set(this, "figure", value); }
}
