// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface GMFGraphFactory extends EFactory {
	/**
	 * A new instance, not fetched from the package registry as EMF-generated factories are.
	 */
	GMFGraphFactory eINSTANCE = new GMFGraphPackage.Factory();

	default Canvas createCanvas() { return StandIn.create(GMFGraphPackage.eINSTANCE, "Canvas"); }
	default FigureGallery createFigureGallery() { return StandIn.create(GMFGraphPackage.eINSTANCE, "FigureGallery"); }
	default FigureDescriptor createFigureDescriptor() { return StandIn.create(GMFGraphPackage.eINSTANCE, "FigureDescriptor"); }
	default PolylineConnection createPolylineConnection() { return StandIn.create(GMFGraphPackage.eINSTANCE, "PolylineConnection"); }
	default ConstantColor createConstantColor() { return StandIn.create(GMFGraphPackage.eINSTANCE, "ConstantColor"); }
	default Connection createConnection() { return StandIn.create(GMFGraphPackage.eINSTANCE, "Connection"); }
}
