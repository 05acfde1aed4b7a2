// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface FeatureLabelMapping extends LabelMapping {
	default EList<EAttribute> getFeatures() { return StandIn.get(this, "features"); }
}
