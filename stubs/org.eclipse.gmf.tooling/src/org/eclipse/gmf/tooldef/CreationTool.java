// Stands in for GMF Tooling.
package org.eclipse.gmf.tooldef;

public interface CreationTool extends AbstractTool {
}
