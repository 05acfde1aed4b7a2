// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.gmfgraph.Connection;
import org.eclipse.gmf.internal.tooling.StandIn;

/**
 * Getters find features by name in the loaded EClass, not by GMF Tooling's compiled feature IDs.
 */
public interface LinkMapping extends MappingEntry {
	default Connection getDiagramLink() { return StandIn.get(this, "diagramLink"); }
	default void setDiagramLink(Connection value) { StandIn.set(this, "diagramLink", value); }
	default EReference getContainmentFeature() { return StandIn.get(this, "containmentFeature"); }
	default void setContainmentFeature(EReference value) { StandIn.set(this, "containmentFeature", value); }
	default EStructuralFeature getSourceMetaFeature() { return StandIn.get(this, "sourceMetaFeature"); }
	default void setSourceMetaFeature(EStructuralFeature value) { StandIn.set(this, "sourceMetaFeature", value); }
	default EStructuralFeature getLinkMetaFeature() { return StandIn.get(this, "linkMetaFeature"); }
	default void setLinkMetaFeature(EStructuralFeature value) { StandIn.set(this, "linkMetaFeature", value); }
}
