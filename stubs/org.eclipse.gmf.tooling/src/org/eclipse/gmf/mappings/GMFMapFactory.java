// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface GMFMapFactory extends EFactory {
	/**
	 * A new instance, not taken from the registry.
	 */
	GMFMapFactory eINSTANCE = new GMFMapPackage.Factory();

	default Mapping createMapping() { return StandIn.create(GMFMapPackage.eINSTANCE, "Mapping"); }
	default CanvasMapping createCanvasMapping() { return StandIn.create(GMFMapPackage.eINSTANCE, "CanvasMapping"); }
	default LinkMapping createLinkMapping() { return StandIn.create(GMFMapPackage.eINSTANCE, "LinkMapping"); }
}
