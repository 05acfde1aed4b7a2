package org.pelvolix.mtbe4.project.test;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.ant.core.TargetInfo;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Our sample action implements workbench action delegate. The action proxy will
 * be created by the workbench and shown in the UI. When the user tries to use
 * the action, this delegate will be created and execution will be delegated to
 * it.
 * 
 * @see IWorkbenchWindowActionDelegate
 */
public class SampleAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Set by init and used only as the parent shell for the dialog in run, so init must be called
	 * before run.
	 */
	private IWorkbenchWindow window;

	/**
	 * The constructor.
	 */
	public SampleAction() {
	}

	/**
	 * The action has been activated. The argument of the method represents the
	 * 'real' action sitting in the workbench UI.
	 * 
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {

		AntRunner ar = new AntRunner();
		// The system property mtbe.sample.buildfile points the action at another build file.
		ar
				.setBuildFileLocation(System.getProperty("mtbe.sample.buildfile", "/home/user/Studium/Semester9/DiplArbeit/eclipse/org.pelvolix.mtbe.hot/scripts/run.xml"));
		// Target names are appended with a leading slash each, so targets "build" and "clean" give
		// "names: /build/clean".
		String names = "names: ";
		try {
			TargetInfo[] availableTargets = ar.getAvailableTargets();
			for (TargetInfo td : availableTargets) {
				names = names + "/" + td.getName();
			}

			// Runs the build file's default target after its targets have been listed.
			ar.run();
		} catch (CoreException e) {
			// A CoreException from listing or running is only printed, and the dialog below still
			// opens with whatever names were collected.
			e.printStackTrace();
		}
		MessageDialog.openInformation(window.getShell(), "ZzzHugo Plug-in",
				"Hello, Eclipse world: " + names);
	}

	/**
	 * Selection in the workbench has been changed. We can change the state of
	 * the 'real' action here if we want, but this can only happen after the
	 * delegate has been created.
	 * 
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * We can use this method to dispose of any system resources we previously
	 * allocated.
	 * 
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}

	/**
	 * We will cache window object in order to be able to provide parent shell
	 * for the message dialog.
	 * 
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
