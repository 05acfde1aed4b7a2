// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.gmf.internal.tooling.StandIn;

public interface DiagramLabel extends Node {
	default ChildAccess getAccessor() { return StandIn.get(this, "accessor"); }
	default void setAccessor(ChildAccess value) { StandIn.set(this, "accessor", value); }
}
