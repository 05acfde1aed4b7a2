// Stands in for GMF Tooling.
package org.eclipse.gmf.codegen.util;

/** The template settings handed to Generator. */
public class CodegenEmitters {
	final boolean usePrecompiled;
	final String templateDirectory;

	public CodegenEmitters(boolean usePrecompiled, String templateDirectory) {
		this.usePrecompiled = usePrecompiled;
		this.templateDirectory = templateDirectory;
	}
}
