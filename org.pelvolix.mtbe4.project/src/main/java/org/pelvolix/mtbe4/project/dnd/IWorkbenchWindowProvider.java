package org.pelvolix.mtbe4.project.dnd;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * A objects which can provide a workbench window for later processing should
 * implement this interface. This is used for example by the drag and drop part
 * of the mtbe project to get the workbench and return it later on.
 */
public interface IWorkbenchWindowProvider {
	/**
	 * Returns the current workbench window.
	 * 
	 * @return the current workbench window.
	 */
	IWorkbenchWindow getWorkbenchWindow();

}
