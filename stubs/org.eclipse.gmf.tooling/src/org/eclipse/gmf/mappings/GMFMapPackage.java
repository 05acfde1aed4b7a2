// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.gmf.gmfgraph.GMFGraphPackage;
import org.eclipse.gmf.internal.tooling.StandIn;
import org.eclipse.gmf.tooldef.GMFToolPackage;

/**
 * The mappings package, read from model/mappings.ecore, with the classes its factory creates. It
 * refers to gmfgraph and tooldef by nsURI, so those are initialized first.
 */
public class GMFMapPackage {
	public static final EPackage eINSTANCE = StandIn.load("mappings", GMFMapFactory.eINSTANCE, GMFGraphPackage.eINSTANCE,
			GMFToolPackage.eINSTANCE);

	public static class Factory extends StandIn.Factory implements GMFMapFactory {}
	public static class MappingImpl extends StandIn implements Mapping {}
	public static class TopNodeReferenceImpl extends StandIn implements TopNodeReference {}
	public static class ChildReferenceImpl extends StandIn implements ChildReference {}
	public static class NodeMappingImpl extends StandIn implements NodeMapping {}
	public static class LinkMappingImpl extends StandIn implements LinkMapping {}
	public static class CompartmentMappingImpl extends StandIn implements CompartmentMapping {}
	public static class LabelMappingImpl extends StandIn implements LabelMapping {}
	public static class FeatureLabelMappingImpl extends StandIn implements FeatureLabelMapping {}
	public static class CanvasMappingImpl extends StandIn implements CanvasMapping {}
}
