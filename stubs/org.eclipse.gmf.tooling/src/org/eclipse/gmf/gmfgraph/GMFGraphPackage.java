// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.gmf.internal.tooling.StandIn;

/**
 * The gmfgraph package, read from model/gmfgraph.ecore. The factory creates each EClass as the
 * nested class of the same name plus Impl; classes without an interface of their own implement
 * their supertype's.
 */
public class GMFGraphPackage {
	public static final EPackage eINSTANCE = StandIn.load("gmfgraph", GMFGraphFactory.eINSTANCE);

	public static class Factory extends StandIn.Factory implements GMFGraphFactory {}
	public static class CanvasImpl extends StandIn implements Canvas {}
	public static class FigureGalleryImpl extends StandIn implements FigureGallery {}
	public static class FigureDescriptorImpl extends StandIn implements FigureDescriptor {}
	public static class ChildAccessImpl extends StandIn implements ChildAccess {}
	public static class RectangleImpl extends StandIn implements Figure {}
	public static class LabelImpl extends StandIn implements Figure {}
	public static class PolylineConnectionImpl extends StandIn implements PolylineConnection {}
	public static class ConstantColorImpl extends StandIn implements ConstantColor {}
	public static class NodeImpl extends StandIn implements Node {}
	public static class ConnectionImpl extends StandIn implements Connection {}
	public static class CompartmentImpl extends StandIn implements Compartment {}
	public static class DiagramLabelImpl extends StandIn implements DiagramLabel {}
}
