// Stands in for GMF Tooling.
package org.eclipse.gmf.tooldef;

import org.eclipse.emf.common.util.EList;
import org.eclipse.gmf.internal.tooling.StandIn;

public interface ToolContainer extends AbstractTool {
	default EList<AbstractTool> getTools() { return StandIn.get(this, "tools"); }
}
