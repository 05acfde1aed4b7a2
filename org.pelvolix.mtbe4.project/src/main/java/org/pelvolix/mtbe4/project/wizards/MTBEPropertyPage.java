/*
 * Property page that shows the selected resource's full path and one checkbox per loaded reasoning
 * extension, and writes the checkbox states back as persistent properties of that resource.
 * createContents builds the path row, a separator and the checkbox group, in that order. Building
 * the checkboxes fills a map from reasoning id to checkbox, which performOk and performDefaults
 * later read. Property keys use an empty qualifier and the reasoning id as the local name, the
 * same key form MTBEPropertyDialog uses.
 */
package org.pelvolix.mtbe4.project.wizards;

import java.util.Hashtable;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;
import org.pelvolix.mtbe4.project.ExtensionReasoning;

public class MTBEPropertyPage extends PropertyPage {

	private static final String PATH_TITLE = "Path:";
	private String reasoning_title = "&Reasoning:";
	private String reasoning_property = "REASONING";
	private static final Boolean DEFAULT_REASONING = false;

	private static final ExtensionReasoning[] RS = ExtensionReasoning
			.loadExtensions();
	private Hashtable<String, Button> checkBoxs = new Hashtable<String, Button>();

	private void addFirstSection(Composite parent) {

		Composite composite = createDefaultComposite(parent);

		// Label for path field
		Label pathLabel = new Label(composite, SWT.NONE);
		pathLabel.setText(PATH_TITLE);

		// Path text field
		Text pathValueText = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		// A page element that is not an IResource makes this cast throw ClassCastException.
		pathValueText.setText(((IResource) getElement()).getFullPath()
				.toString());
	}

	private void addSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	private void addReasoningSection(Composite parent) {
		Composite composite = createDefaultComposite(parent);

		for (ExtensionReasoning er : RS) {
			reasoning_title = er.getName();
			reasoning_property = er.getReasoningId();
			// create the checkbox for the reasoning
			Button reasoningCheckBox = new Button(composite, SWT.CHECK);
			reasoningCheckBox.setText(reasoning_title);
			checkBoxs.put(reasoning_property, reasoningCheckBox);
			try {
				// A property that was never stored returns null, so toString throws and the catch
				// selects the default; stored text counts as checked only when it reads true,
				// ignoring case.
				Boolean selected = Boolean.valueOf(((IResource) getElement())
						.getPersistentProperty(
								new QualifiedName("", reasoning_property))
						.toString());
				reasoningCheckBox.setSelection(selected);
			} catch (Exception e) {
				reasoningCheckBox.setSelection(DEFAULT_REASONING);
			}
		}
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		addFirstSection(composite);

		addSeparator(composite);

		addReasoningSection(composite);

		return composite;
	}

	/**
	 * Two-column grid, so the path label and its text field share one row, and the reasoning
	 * checkboxes fill two per row.
	 */
	private Composite createDefaultComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		composite.setLayout(gl);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		return composite;
	}

	/**
	 * Only resets the on-screen checkboxes to unchecked; nothing is written to the resource until
	 * performOk runs.
	 */
	protected void performDefaults() {
		for (Button cb : checkBoxs.values()) {
			cb.setSelection(DEFAULT_REASONING);
		}
	}

	/**
	 * Returns false on the first CoreException, and the properties after that one are not written.
	 */
	public boolean performOk() {
		try {
			// store the checkbox states as persistent properties of the resource
			for (ExtensionReasoning er : RS) {
				reasoning_property = er.getReasoningId();
				((IResource) getElement()).setPersistentProperty(
						new QualifiedName("", reasoning_property), Boolean
								.toString(checkBoxs.get(reasoning_property)
										.getSelection()));
			}
		} catch (CoreException e) {
			return false;
		}
		return true;
	}
}
