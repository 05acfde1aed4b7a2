package org.pelvolix.mtbe4.project.dnd;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Provides a workbench window that already exists: always the one given to the constructor.
 */
public class ExistingWindowProvider implements IWorkbenchWindowProvider {
	private final IWorkbenchWindow window;

	public ExistingWindowProvider(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public IWorkbenchWindow getWorkbenchWindow() {
		return window;
	}

}
