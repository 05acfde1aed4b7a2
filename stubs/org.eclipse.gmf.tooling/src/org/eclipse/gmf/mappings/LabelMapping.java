// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.gmfgraph.DiagramLabel;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface LabelMapping extends EObject {
	default DiagramLabel getDiagramLabel() { return StandIn.get(this, "diagramLabel"); }
	default void setDiagramLabel(DiagramLabel value) { StandIn.set(this, "diagramLabel", value); }
}
