/*
 * Wizard page that collects two mapping-file paths and a name for each, and reports itself
 * complete only when all four text fields hold text. Every field has a modify listener that reruns
 * dialogChanged. dialogChanged shows the first missing value as the page's error message and
 * toggles page completion through updateStatus. Paths come either from a file-system dialog
 * filtered to .gmfmap files or from a workspace file picker that stores the picked file's absolute
 * location. getMapModel and getMapName return the values by index 1 or 2.
 */
package org.pelvolix.mtbe4.project.wizards;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;

/**
 * Wizard page that lets the user choose two GMF mapping files and a name for
 * each of them.
 */

public class NewGraphWizardPage extends WizardPage {

	private Text mapOneName;

	private Text mapTwoName;
	private Text mapOneText;

	private Text mapTwoText;
	private IWorkbench workbench;

	/**
	 * Constructor for NewGraphWizardPage.
	 * 
	 * @param workbench
	 */
	public NewGraphWizardPage(IWorkbench workbench) {
		super("wizardPage");
		setTitle("MTBE Graph Wizard");
		setDescription("This wizard creates the files for the Graphical MTBE Editor from multible files.");
		this.workbench = workbench;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Four-column grid: each map row holds a label, a text field, Browse and Find in
		// Workspace. Each name row holds only a label and a text field, so the next separator,
		// which spans four columns, wraps onto its own row.
		layout.numColumns = 4;
		layout.verticalSpacing = 9;
		Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		label.setLayoutData(gd);

		label = new Label(container, SWT.NULL);
		label.setText("&map1:");

		mapOneText = new Text(container, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		mapOneText.setLayoutData(gd);
		mapOneText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		final Button button = new Button(container, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseMappingOne();
			}
		});

		Button button2 = new Button(container, SWT.PUSH);
		button2.setText("Find in Workspace...");
		button2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseMappingOneResource();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText("&map 1 Name:");

		mapOneName = new Text(container, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		mapOneName.setLayoutData(gd);
		mapOneName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		label.setLayoutData(gd);

		label = new Label(container, SWT.NULL);
		label.setText("&map2:");

		mapTwoText = new Text(container, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		mapTwoText.setLayoutData(gd);
		mapTwoText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		final Button button1 = new Button(container, SWT.PUSH);
		button1.setText("Browse...");
		button1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseMappingTwo();
			}
		});

		button2 = new Button(container, SWT.PUSH);
		button2.setText("Find in Workspace...");
		button2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleBrowseMappingTwoResource();
			}
		});

		label = new Label(container, SWT.NULL);
		label.setText("&map2 Name:");

		mapTwoName = new Text(container, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		mapTwoName.setLayoutData(gd);
		mapTwoName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		// Runs once after all four fields exist, so the page opens incomplete and already shows
		// that mapping file 1 must be specified.
		dialogChanged();
		setControl(container);
	}

	private void handleBrowseMappingOne() {
		FileDialog dialog = new FileDialog(getShell());
		// The native dialog lists only .gmfmap files; a cancelled dialog returns null, and the
		// field keeps its text.
		dialog.setFilterExtensions(new String[] { "*.gmfmap" });
		String selected = dialog.open();
		if (selected != null)
			mapOneText.setText(selected);
	}

	/**
	 * Any workspace file can be chosen here, not only .gmfmap files. The first selected file's
	 * absolute file-system location is written, and a cancel leaves the result null, so nothing
	 * changes.
	 */
	private void handleBrowseMappingOneResource() {
		ResourceListSelectionDialog dialog = new ResourceListSelectionDialog(
				getShell(), ResourcesPlugin.getWorkspace().getRoot(),
				IResource.FILE);
		dialog.open();

		Object[] result = dialog.getResult();
		if (result != null && result.length > 0) {
			IFile firstResult = (IFile) result[0];
			mapOneText.setText(firstResult.getLocation().toOSString());
		}
	}

	/**
	 * Same as handleBrowseMappingOne, but fills the second mapping field.
	 */
	private void handleBrowseMappingTwo() {
		FileDialog dialog = new FileDialog(getShell());
		dialog.setFilterExtensions(new String[] { "*.gmfmap" });
		String selected = dialog.open();
		if (selected != null)
			mapTwoText.setText(selected);
	}

	/**
	 * Same as handleBrowseMappingOneResource, but fills the second mapping field.
	 */
	private void handleBrowseMappingTwoResource() {
		ResourceListSelectionDialog dialog = new ResourceListSelectionDialog(
				getShell(), ResourcesPlugin.getWorkspace().getRoot(),
				IResource.FILE);
		dialog.open();

		Object[] result = dialog.getResult();
		if (result != null && result.length > 0) {
			IFile firstResult = (IFile) result[0];
			mapTwoText.setText(firstResult.getLocation().toOSString());
		}
	}

	/**
	 * Ensures that all four text fields are set.
	 */

	private void dialogChanged() {
		// The checks run in a fixed order and stop at the first empty field, so with everything
		// blank only the message for mapping file 1 shows. A value of one space passes, since only
		// the length is tested.
		if (mapOneText.getText()==null || mapOneText.getText().length() < 1) {
			updateStatus("Mapping file 1 must be specified");
			return;
		}
		if (mapTwoText.getText()==null || mapTwoText.getText().length() < 1) {
			updateStatus("Mapping file 2 must be specified");
			return;
		}
		if (mapOneName.getText()==null || mapOneName.getText().length() < 1) {
			updateStatus("Name 1 must be specified");
			return;
		}
		if (mapTwoName.getText()==null || mapTwoName.getText().length() < 1) {
			updateStatus("Name 2 must be specified");
			return;
		}
		updateStatus(null);
	}

	/**
	 * A null message clears the error line and marks the page complete; any other message shows
	 * that message and marks the page incomplete.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/**
	 * Index 1 gives the first mapping path and 2 the second; any other value returns null. The
	 * File is built from the raw text and is not checked to exist.
	 */
	public File getMapModel(int type) {
		File f = null;
		if (type == 1) {
			f = new File(mapOneText.getText());
		} else if (type == 2) {
			f = new File(mapTwoText.getText());
		}
		return f;
	}

	/**
	 * Uses the same 1-or-2 indexing as getMapModel and returns null for any other value.
	 */
	public String getMapName(int type) {
		String s = null;
		if (type == 1) {
			s = mapOneName.getText();
		} else if (type == 2) {
			s = mapTwoName.getText();
		}
		return s;
	}
}
