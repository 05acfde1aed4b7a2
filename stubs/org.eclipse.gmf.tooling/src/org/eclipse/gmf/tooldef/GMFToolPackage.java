// Stands in for GMF Tooling.
package org.eclipse.gmf.tooldef;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.gmf.internal.tooling.StandIn;

/** The tooldef package, read from model/tooldef.ecore, with the classes its factory creates. */
public class GMFToolPackage {
	public static final EPackage eINSTANCE = StandIn.load("tooldef", GMFToolFactory.eINSTANCE);

	public static class Factory extends StandIn.Factory implements GMFToolFactory {}
	public static class ToolRegistryImpl extends StandIn implements ToolRegistry {}
	public static class PaletteImpl extends StandIn implements Palette {}
	public static class ToolGroupImpl extends StandIn implements ToolGroup {}
	public static class CreationToolImpl extends StandIn implements CreationTool {}
}
