package org.pelvolix.mtbe4.project;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Creates a standard perspective for use in development.
 * 
 */
public class MTBEPerspectiveDev implements IPerspectiveFactory {

	/**
	 * setup the Perspective.
	 * @param layout IPageLayout to add the stuff.
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		// Only reads the editor area. No views are added, so the layout keeps its defaults.
		layout.getEditorArea();
	}

}
