// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.emf.common.util.EList;
import org.eclipse.gmf.internal.tooling.StandIn;

/**
 * Unlike GMF Tooling's generated getters, these reach features by name through EMF's dynamic
 * settings.
 */
public interface Canvas extends Identity {
	default EList<FigureGallery> getFigures() { return StandIn.get(this, "figures"); }
	default EList<Node> getNodes() { return StandIn.get(this, "nodes"); }
	default EList<Connection> getConnections() { return StandIn.get(this, "connections"); }
	default EList<Compartment> getCompartments() { return StandIn.get(this, "compartments"); }
	default EList<DiagramLabel> getLabels() { return StandIn.get(this, "labels"); }
}
