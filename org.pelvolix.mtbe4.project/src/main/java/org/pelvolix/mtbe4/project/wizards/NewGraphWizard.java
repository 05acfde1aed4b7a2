package org.pelvolix.mtbe4.project.wizards;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * New-wizard of the MTBE graph: hands the two mapping files and names of its page to GraphMerger,
 * which writes the merged files into the selected container.
 */
public class NewGraphWizard extends Wizard implements INewWizard {
	private NewGraphWizardPage page;
	private IWorkbench workbench;
	private IContainer container;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		// A selected project or folder is the container; a selected file gives its parent.
		Object o = selection.getFirstElement();
		if (o instanceof IContainer)
			container = (IContainer) o;
		else if (o instanceof IResource)
			container = ((IResource) o).getParent();
	}

	public void addPages() {
		page = new NewGraphWizardPage(workbench);
		addPage(page);
	}

	public boolean performFinish() {
		// A failed save keeps the wizard open.
		return new GraphMerger(container, page.getMapModel(1), page.getMapModel(2), page.getMapName(1), page.getMapName(2)).mergeMapFiles();
	}
}
