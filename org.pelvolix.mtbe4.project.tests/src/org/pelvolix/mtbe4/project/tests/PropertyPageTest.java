/*
 * Opens the MTBE property page for a workspace file in a non-blocking Properties dialog, changes
 * the reasoning checkboxes and checks what is stored as persistent properties of the file. Each
 * stored value is keyed by a reasoning id with an empty qualifier and holds "true" or "false". A
 * MTBEPropertyDialog bound to the same file must then show the same choice. Restore Defaults
 * followed by Apply and Close must store "false" again.
 */
package org.pelvolix.mtbe4.project.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;
import org.pelvolix.mtbe4.project.wizards.MTBEPropertyDialog;

/**
 * Job 6: the MTBE property page in a file's Properties dialog.
 */
public class PropertyPageTest {
	/**
	 * Reasoning ids, used as the local names of the persistent property keys.
	 */
	private static final String SIMPLE = "org.pelvolix.mtbe4.project.reasoning.SimpleReasoning";
	private static final String CONTAINMENT = "org.pelvolix.mtbe4.project.reasoning.ContainmentReasoning";

	private Shell open(IFile file) {
		PreferenceDialog d = PreferencesUtil.createPropertyDialogOn(Workbench.window().getShell(), file, "org.pelvolix.mtbe4.project.propertyPage", null, null);
		// Non-blocking, so the test can press the page's buttons itself.
		d.setBlockOnOpen(false);
		d.open();
		return d.getShell();
	}

	@Test
	public void pageStoresReasoningsForTheReasonDialog() throws Exception {
		IFile file = Workbench.write(Workbench.project("props"), "model/m.xmi", "x");
		Shell s = open(file);
		assertTrue(Workbench.texts(s).contains("/props/model/m.xmi"));
		Workbench.check(s, "Simple Reasoning", true);
		// Containment was never checked, yet Apply still stores an explicit "false" for it.
		assertFalse(Workbench.button(s, "Containment Reasoning").getSelection());
		Workbench.press(s, "Apply and Close");
		assertTrue(s.isDisposed());
		assertEquals("true", file.getPersistentProperty(new QualifiedName("", SIMPLE)));
		assertEquals("false", file.getPersistentProperty(new QualifiedName("", CONTAINMENT)));

		MTBEPropertyDialog dialog = new MTBEPropertyDialog(Workbench.window().getShell(), "Reasonings", "Choose reasoning algorithms:");
		dialog.setFile(file);
		// create builds the controls without opening the dialog, so the checkboxes can be read as
		// they were loaded from the file.
		dialog.create();
		assertTrue(Workbench.button(dialog.getShell(), "Simple Reasoning").getSelection());
		assertFalse(Workbench.button(dialog.getShell(), "Containment Reasoning").getSelection());
		dialog.close();

		s = open(file);
		assertTrue(Workbench.button(s, "Simple Reasoning").getSelection());
		Workbench.press(s, "Restore Defaults");
		assertFalse(Workbench.button(s, "Simple Reasoning").getSelection());
		Workbench.press(s, "Apply and Close");
		assertEquals("false", file.getPersistentProperty(new QualifiedName("", SIMPLE)));
	}
}
