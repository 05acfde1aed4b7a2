/*
 * Shows an OK/Cancel information dialog where the user names an example file, and stores that path
 * as the persistent property example_file of a workspace file. The path can be typed, chosen from
 * the file system, or picked from the workspace. setFile must be called before the dialog opens,
 * since the text field is pre-filled from that property while the custom area is built. Pressing
 * OK writes the text back before the dialog closes; Cancel writes nothing.
 */
package org.pelvolix.mtbe4.project.wizards;

import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;
import org.pelvolix.mtbe4.project.ExtensionReasoning;

public class MTBETransformationDialog extends MessageDialog {

	@Override
	protected void buttonPressed(int buttonId) {
		// Saving runs before super.buttonPressed, which closes the dialog and disposes the text
		// field that saveState reads; the dialog closes whatever saveState returns.
		if (buttonId == IDialogConstants.OK_ID)
			saveState();
		super.buttonPressed(buttonId);
	}

	private String reasoning_title = "&Reasoning:";
	private String reasoning_property = "REASONING";
	private static final Boolean DEFAULT_REASONING = false;

	private Text exampleFile;

	private static final ExtensionReasoning[] RS = ExtensionReasoning
			.loadExtensions();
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
		addExampleFileSection(composite);
		return super.createCustomArea(parent);
	}

	public MTBETransformationDialog(Shell parent, String dialogTitle,
			String message) {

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

	private void addExampleFileSection(Composite parent) {
		GridLayout layout = new GridLayout();
		// Replaces the caller's three-column layout with a new four-column one. The numColumns set
		// after setLayout still applies, because the composite holds this same object. The label
		// spans all four columns on its own row, and the text field and the two buttons follow on
		// the next row.
		parent.setLayout(layout);
		layout.numColumns = 4;
		layout.verticalSpacing = 9;
		Label label = new Label(parent, SWT.NULL);
		label.setText("example file (HOT)");

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		label.setLayoutData(gd);
		exampleFile = new Text(parent, SWT.SINGLE | SWT.BORDER);
		try {
			// A null file or a missing property makes this throw NullPointerException, which
			// leaves the field empty; a CoreException from reading leaves it empty too.
			exampleFile.setText(file.getPersistentProperty(
					new QualifiedName("", "example_file")).toString());

		} catch (CoreException e1) {
		} catch (NullPointerException e1) {
			// no file set or no example file stored yet
		}

		gd = new GridData(GridData.FILL_HORIZONTAL);
		exampleFile.setLayoutData(gd);

		Button button = new Button(parent, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell());
				// The pattern *.* lists files whatever their extension; a cancelled dialog returns
				// null and keeps the current text.
				dialog.setFilterExtensions(new String[] { "*.*" });
				String selected = dialog.open();
				if (selected != null)
					exampleFile.setText(selected);
			}
		});

		button = new Button(parent, SWT.PUSH);
		button.setText("Find in Workspace...");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseExampleFileResource();
			}
		});
	}

	/**
	 * Lists every file in the workspace, but only the first selection is used, and its absolute
	 * file-system location, not its workspace path, goes into the field. Cancelling leaves the
	 * result null, so the text stays as it was.
	 */
	private void handleBrowseExampleFileResource() {
		ResourceListSelectionDialog dialog = new ResourceListSelectionDialog(
				getShell(), ResourcesPlugin.getWorkspace().getRoot(),
				IResource.FILE);
		dialog.open();

		Object[] result = dialog.getResult();
		if (result != null && result.length > 0) {
			IFile firstResult = (IFile) result[0];
			exampleFile.setText(firstResult.getLocation().toOSString());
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
	 * Writes the field text, even when empty, under example_file; any exception, including a
	 * NullPointerException from an unset file, becomes false.
	 */
	private Boolean saveState() {
		try {
			if (exampleFile.getText().length() < 5)
				System.err
						.println("------------------------is smaller then 5");
			else
				System.err
						.println("------------------------is NOT smaller then 5");
			file.setPersistentProperty(new QualifiedName("", "example_file"),
					exampleFile.getText());
		} catch (CoreException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
