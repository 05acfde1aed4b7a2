// Stands in for GMF Tooling.
package org.eclipse.gmf.codegen.gmfgen;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.internal.tooling.StandIn;

/**
 * Reads features by name, unlike EMF's generated per-feature fields.
 */
public interface GenEditorGenerator extends EObject {
	default boolean isDynamicTemplates() { return StandIn.<Boolean>get(this, "dynamicTemplates"); }
	default void setDynamicTemplates(boolean value) { StandIn.set(this, "dynamicTemplates", value); }
	default String getTemplateDirectory() { return StandIn.get(this, "templateDirectory"); }
	default void setTemplateDirectory(String value) { StandIn.set(this, "templateDirectory", value); }
}
