// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface ChildReference extends NodeReference {
	default EReference getChildrenFeature() { return StandIn.get(this, "childrenFeature"); }
	default void setChildrenFeature(EReference value) { StandIn.set(this, "childrenFeature", value); }
}
