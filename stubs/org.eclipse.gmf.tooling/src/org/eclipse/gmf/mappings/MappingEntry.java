// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.internal.tooling.StandIn;
import org.eclipse.gmf.tooldef.AbstractTool;

public interface MappingEntry extends EObject {
	default EClass getDomainMetaElement() { return StandIn.get(this, "domainMetaElement"); }
	default void setDomainMetaElement(EClass value) { StandIn.set(this, "domainMetaElement", value); }
	default AbstractTool getTool() { return StandIn.get(this, "tool"); }
	default void setTool(AbstractTool value) { StandIn.set(this, "tool", value); }
	default EList<LabelMapping> getLabelMappings() { return StandIn.get(this, "labelMappings"); }
}
