// Stands in for GMF Tooling.
package org.eclipse.gmf.tooldef;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface ToolRegistry extends EObject {
	default Palette getPalette() { return StandIn.get(this, "palette"); }
	default void setPalette(Palette value) { StandIn.set(this, "palette", value); }
}
