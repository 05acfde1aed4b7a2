/*
 * Workbench action that generates GMF editor code from a selected generator model and then hands
 * over to plugin export. init and selectionChanged record the window and the current selection.
 * run loads the first selected workspace resource into a fresh resource set and requires its first
 * root to be a GenEditorGenerator. It then generates code, runs the export wizard and restarts the
 * workbench, printing progress to a console named abiConsole.
 */
package org.pelvolix.mtbe4.project.actions;

import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.codegen.gmfgen.GenEditorGenerator;
import org.eclipse.gmf.codegen.util.CodegenEmitters;
import org.eclipse.gmf.codegen.util.Generator;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ExportResourcesAction;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class DiagramPlugin implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	private ISelection selection;

	@Override
	public void run(IAction action) {
		MessageConsole mc = findConsole("abiConsole");
		MessageConsoleStream out = mc.newMessageStream();
		
		
		ResourceSet rs = new ResourceSetImpl();
		Resource r = null;
		IResource ir = null;
		if (selection instanceof IStructuredSelection) {
			Object o = ((IStructuredSelection) selection).getFirstElement();
			if (o instanceof IResource) {
				ir = (IResource) o;
				out.println("file: "+ir.getLocationURI());
				// The URI is built from the workspace-relative full path. The second argument,
				// true, demand-loads the model, so a load failure surfaces as an exception rather
				// than a null.
				r = rs.getResource(URI.createPlatformResourceURI(ir.getFullPath().toOSString(), true), true);
			}
		}
		// Nothing happens when the selection is not structured, is empty, or does not start with a
		// workspace resource.
		if (r == null || ir == null)
			return;
		// Only the first root object is inspected, and a resource with no roots throws here.
		EObject eo = r.getContents().get(0);
		GenEditorGenerator gmfgen = null;
		if (eo instanceof GenEditorGenerator)
		{
			out.println("found editor generator");
			gmfgen = (GenEditorGenerator)eo;
		}
				
		
		if (gmfgen == null)
			return;
		// The emitters follow the model's own dynamic-template flag and template directory.
		Generator g = new Generator(gmfgen, new CodegenEmitters(!gmfgen.isDynamicTemplates(), gmfgen.getTemplateDirectory()));
		// Both dialogs are modal, so generation starts only after this notice is closed. The
		// restart runs only after the export wizard action returns.
		MessageDialog.openInformation(window.getShell(), "Generating", "This may take a while...");
		g.run();
		MessageDialog.openInformation(window.getShell(), "Export Plugin", "In the following wizard the two created plugins and your eclipse directory have to be selected.");
		ExportResourcesAction era = new ExportResourcesAction(window.getWorkbench().getActiveWorkbenchWindow());
		era.run();
		window.getWorkbench().restart();
		
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
		// Seeds the selection so that run has a value before the first selectionChanged call.
		selection = window.getSelectionService().getSelection();
	}

	/** Returns the console with the given name to print out anything,
	 * creating it if it does not exist yet.
	 */
	private MessageConsole findConsole(String name) {
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		// The first console whose name matches is cast to MessageConsole. Otherwise a new console
		// is registered, so later lookups by the same name find it.
		for (int i = 0; i < existing.length; i++)
			if (name.equals(existing[i].getName()))
				return (MessageConsole) existing[i];
		// no console found, so create a new one
		MessageConsole myConsole = new MessageConsole(name, null);
		conMan.addConsoles(new IConsole[] { myConsole });
		return myConsole;
	}

}
