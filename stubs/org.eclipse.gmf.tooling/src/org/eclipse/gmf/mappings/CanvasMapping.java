// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.gmf.gmfgraph.Canvas;
import org.eclipse.gmf.internal.tooling.StandIn;
import org.eclipse.gmf.tooldef.Palette;

/**
 * Each accessor looks up its feature by name on every call, unlike generated EMF code.
 */
public interface CanvasMapping extends EObject {
	default Canvas getDiagramCanvas() { return StandIn.get(this, "diagramCanvas"); }
	default void setDiagramCanvas(Canvas value) { StandIn.set(this, "diagramCanvas", value); }
	default EPackage getDomainModel() { return StandIn.get(this, "domainModel"); }
	default void setDomainModel(EPackage value) { StandIn.set(this, "domainModel", value); }
	default EClass getDomainMetaElement() { return StandIn.get(this, "domainMetaElement"); }
	default void setDomainMetaElement(EClass value) { StandIn.set(this, "domainMetaElement", value); }
	default Palette getPalette() { return StandIn.get(this, "palette"); }
	default void setPalette(Palette value) { StandIn.set(this, "palette", value); }
}
