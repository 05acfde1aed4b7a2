// Stands in for GMF Tooling.
package org.eclipse.gmf.mappings;

public interface TopNodeReference extends NodeReference {
}
