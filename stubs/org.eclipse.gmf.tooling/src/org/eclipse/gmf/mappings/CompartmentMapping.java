// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.gmfgraph.Compartment;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface CompartmentMapping extends EObject {
	default Compartment getCompartment() { return StandIn.get(this, "compartment"); }
	default void setCompartment(Compartment value) { StandIn.set(this, "compartment", value); }
}
