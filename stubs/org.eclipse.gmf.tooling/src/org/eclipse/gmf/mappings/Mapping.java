// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface Mapping extends EObject {
	default EList<TopNodeReference> getNodes() { return StandIn.get(this, "nodes"); }
	default EList<LinkMapping> getLinks() { return StandIn.get(this, "links"); }
	default CanvasMapping getDiagram() { return StandIn.get(this, "diagram"); }
	default void setDiagram(CanvasMapping value) { StandIn.set(this, "diagram", value); }
}
