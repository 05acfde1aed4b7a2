// Stands in for GMF Tooling.
package org.eclipse.gmf.tooldef;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface AbstractTool extends EObject {
	default String getTitle() { return StandIn.get(this, "title"); }
	default void setTitle(String value) { StandIn.set(this, "title", value); }
}
