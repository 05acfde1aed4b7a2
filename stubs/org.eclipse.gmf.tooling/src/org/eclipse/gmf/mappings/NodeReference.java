// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface NodeReference extends EObject {
	default EReference getContainmentFeature() { return StandIn.get(this, "containmentFeature"); }
	default void setContainmentFeature(EReference value) { StandIn.set(this, "containmentFeature", value); }
	default NodeMapping getChild() { return StandIn.get(this, "child"); }
	default void setChild(NodeMapping value) { StandIn.set(this, "child", value); }
}
