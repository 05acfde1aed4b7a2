// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

public interface Compartment extends DiagramElement {
}
