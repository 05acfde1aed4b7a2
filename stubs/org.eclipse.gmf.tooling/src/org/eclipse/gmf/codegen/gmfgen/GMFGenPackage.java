// Stands in for GMF Tooling.
package org.eclipse.gmf.codegen.gmfgen;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.gmf.internal.tooling.StandIn;

/** The gmfgen package, read from model/gmfgen.ecore; it holds only the editor generator. */
public class GMFGenPackage {
	public static final EPackage eINSTANCE = StandIn.load("gmfgen", new Factory());

	public static class Factory extends StandIn.Factory {}
	public static class GenEditorGeneratorImpl extends StandIn implements GenEditorGenerator {}
}
