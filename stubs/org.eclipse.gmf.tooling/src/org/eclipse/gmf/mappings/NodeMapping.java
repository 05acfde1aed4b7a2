// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.common.util.EList;
import org.eclipse.gmf.gmfgraph.Node;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface NodeMapping extends MappingEntry {
	default Node getDiagramNode() { return StandIn.get(this, "diagramNode"); }
	default void setDiagramNode(Node value) { StandIn.set(this, "diagramNode", value); }
	default EList<CompartmentMapping> getCompartments() { return StandIn.get(this, "compartments"); }
	default EList<ChildReference> getChildren() { return StandIn.get(this, "children"); }
}
