package org.pelvolix.mtbe4.project.dnd;

/**
 * Where DragOperations.drag docks an editor: on one side of one editor stack of a window.
 */
public class EditorDropTarget {
	final IWorkbenchWindowProvider windowProvider;
	/** Index of the editor stack; 0 is the first editor stack of the window's active page. */
	final int stackIndex;
	/** SWT.TOP, SWT.BOTTOM, SWT.LEFT or SWT.RIGHT. */
	final int side;

	public EditorDropTarget(IWorkbenchWindowProvider windowProvider, int stackIndex, int side) {
		this.windowProvider = windowProvider;
		this.stackIndex = stackIndex;
		this.side = side;
	}

}
