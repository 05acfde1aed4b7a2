// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

public interface Connection extends DiagramElement {
}
