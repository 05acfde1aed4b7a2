// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.gmf.internal.tooling.StandIn;

public interface ConstantColor extends Color {
	default ColorConstants getValue() { return StandIn.get(this, "value"); }
	default void setValue(ColorConstants value) { StandIn.set(this, "value", value); }
}
