// Stands in for GMF Tooling.
package org.eclipse.gmf.gmfgraph;

import org.eclipse.emf.ecore.EObject;

public interface Color extends EObject {
}
