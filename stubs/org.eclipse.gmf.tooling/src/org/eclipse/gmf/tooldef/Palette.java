// Stands in for GMF Tooling.
package org.eclipse.gmf.tooldef;

public interface Palette extends ToolContainer {
}
