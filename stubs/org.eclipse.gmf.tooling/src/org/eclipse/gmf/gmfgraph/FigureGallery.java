// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.emf.common.util.EList;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface FigureGallery extends Identity {
	default EList<FigureDescriptor> getDescriptors() { return StandIn.get(this, "descriptors"); }
}
