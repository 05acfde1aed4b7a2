// Stands in for GMF Tooling.
package org.eclipse.gmf.codegen.util;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.codegen.gmfgen.GenEditorGenerator;

/**
 * Stands in for the GMF diagram code generator: run generates no code, it only prints on
 * System.out which generator model and template settings it was given.
 */
public class Generator {
	private final GenEditorGenerator editorGen;
	private final CodegenEmitters emitters;

	public Generator(GenEditorGenerator editorGen, CodegenEmitters emitters) {
		this.editorGen = editorGen;
		this.emitters = emitters;
	}

	public void run() {
		System.out.println("GMF Tooling stand-in, no code generated for " + EcoreUtil.getURI(editorGen)
				+ " (precompiled templates: " + emitters.usePrecompiled + ", template directory: " + emitters.templateDirectory + ")");
	}
}
