// Stands in for GMF Tooling.
package org.eclipse.gmf.tooldef;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface GMFToolFactory extends EFactory {
	/**
	 * A new instance, not fetched from the package registry.
	 */
	GMFToolFactory eINSTANCE = new GMFToolPackage.Factory();

	default ToolRegistry createToolRegistry() { return StandIn.create(GMFToolPackage.eINSTANCE, "ToolRegistry"); }
	default Palette createPalette() { return StandIn.create(GMFToolPackage.eINSTANCE, "Palette"); }
	default ToolGroup createToolGroup() { return StandIn.create(GMFToolPackage.eINSTANCE, "ToolGroup"); }
	default CreationTool createCreationTool() { return StandIn.create(GMFToolPackage.eINSTANCE, "CreationTool"); }
}
