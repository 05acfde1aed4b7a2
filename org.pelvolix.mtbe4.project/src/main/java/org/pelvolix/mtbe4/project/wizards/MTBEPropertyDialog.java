/*
 * Shows an OK/Cancel information dialog with one checkbox per loaded reasoning extension, and
 * stores each checkbox state as a persistent property of a workspace file. setFile must be called
 * before the dialog opens, because createCustomArea reads the file's properties while it builds
 * the checkboxes. The checkboxes are kept in a map keyed by reasoning id. When OK is pressed,
 * saveState walks the same extension array to write them back, using an empty qualifier and the id
 * as the local name.
 */
package org.pelvolix.mtbe4.project.wizards;

import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pelvolix.mtbe4.project.ExtensionReasoning;

public class MTBEPropertyDialog extends MessageDialog {

	@Override
	protected void buttonPressed(int buttonId) {
		// State is saved before super.buttonPressed, because that call closes the dialog and
		// disposes the checkboxes that saveState reads. A failed save keeps the dialog open.
		if (buttonId == IDialogConstants.OK_ID && !saveState())
			return;
		super.buttonPressed(buttonId);
	}

	private String reasoning_title = "&Reasoning:";
	private String reasoning_property = "REASONING";
	/**
	 * Selection used when the file has no stored value for an id, or when reading it fails.
	 */
	private static final Boolean DEFAULT_REASONING = false;

	private Text exampleFile;

	/**
	 * Loaded once when the class is initialized and shared by every dialog instance, so the build
	 * loop and the save loop see the same extensions in the same order.
	 */
	private static final ExtensionReasoning[] RS = ExtensionReasoning
			.loadExtensions();
	/**
	 * Maps each reasoning id to its checkbox; if two extensions share an id, the later checkbox
	 * replaces the earlier one, and only that one is saved.
	 */
	private Hashtable<String, Button> checkBoxs = new Hashtable<String, Button>();

	@Override
	protected Control createCustomArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gd = new GridLayout();
		gd.numColumns = 3;
		gd.verticalSpacing = 9;
		composite.setLayout(gd);
		GridData data = new GridData(GridData.FILL);
		data.horizontalSpan = 3;
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		addReasoningSection(composite);
		addSeparator(composite);
		return super.createCustomArea(parent);
	}

	public MTBEPropertyDialog(Shell parent, String dialogTitle, String message) {

		// OK at index 0 is the default button.
		super(parent, dialogTitle, null, message, INFORMATION, new String[] {
				IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
	}

	private void addFirstSection(Composite parent) {
	}

	private void addSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	private void addReasoningSection(Composite parent) {
		Composite composite = parent;

		for (ExtensionReasoning er : RS) {
			reasoning_title = er.getName();
			reasoning_property = er.getReasoningId();
			// create the checkbox for the reasoning
			Button reasoningCheckBox = new Button(composite, SWT.CHECK);
			reasoningCheckBox.setText(reasoning_title);
			checkBoxs.put(reasoning_property, reasoningCheckBox);
			try {
				// A missing property yields null and the toString call throws, as does a null
				// file; both land in the catch, and the box gets the default. Boolean.valueOf
				// gives true only for the text true in any letter case, so TRUE reads as checked
				// and yes reads as unchecked.
				Boolean selected = Boolean.valueOf(file.getPersistentProperty(
						new QualifiedName("", reasoning_property)).toString());
				reasoningCheckBox.setSelection(selected);
			} catch (Exception e) {
				reasoningCheckBox.setSelection(DEFAULT_REASONING);
			}
		}
	}

	private IFile file;

	public IFile getFile() {
		return file;
	}

	public void setFile(IFile file) {
		this.file = file;
	}

	/**
	 * Returns false on the first failure, and properties after that one are not written.
	 */
	private Boolean saveState() {
		try {
			// store the checkbox states as persistent properties of the file
			for (ExtensionReasoning er : RS) {
				reasoning_property = er.getReasoningId();
				file.setPersistentProperty(new QualifiedName("",
						reasoning_property), Boolean.toString(checkBoxs.get(
						reasoning_property).getSelection()));
			}
		} catch (CoreException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
