/*
 * Opens the map-merging wizard from the new-wizard registry in a non-blocking dialog and fills the
 * text fields of its first page. One test then presses Finish and inspects the merged files under
 * /graph/model; the other leaves a name empty and checks the page's message. The merged Ecore
 * package must hold a shared Super class and one sub-package per side, whose classes extend that
 * side's Super class. It must also hold a mapping sub-package whose SimpleMapping references both
 * point to Super. The other merged models are loaded into the same resource set, so references
 * between them can be resolved and checked. The dialog field is kept so tearDown can close it
 * after either test.
 */
package org.pelvolix.mtbe4.project.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.mappings.LabelMapping;
import org.eclipse.gmf.mappings.LinkMapping;
import org.eclipse.gmf.mappings.Mapping;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Job 5: the MTBE Graph wizard merges two mapping models on Finish.
 */
public class NewGraphWizardTest {
	private IProject project;
	private WizardDialog dialog;

	/** Opens the wizard as File > New does on a new project and fills in both maps with these names. */
	private Shell open(String name1, String name2) throws Exception {
		// Workbench.project deletes any earlier "graph" project, so each test starts from an empty
		// project.
		project = Workbench.project("graph");
		INewWizard w = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard("org.pelvolix.mtbe4.project.wizards.NewGraphWizard").createWizard();
		w.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		dialog = new WizardDialog(Workbench.window().getShell(), w);
		// Without this, open would block until the dialog closes, and the fields could never be
		// filled.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Text> fields = new ArrayList<Text>();
		// The first four Text controls of the first page, in widget-tree order, receive map 1
		// path, name 1, map 2 path and name 2. Reordering the page's fields would shift which
		// value lands where.
		for (Control c : Workbench.controls((Composite) w.getPages()[0].getControl(), new ArrayList<Control>()))
			if (c instanceof Text)
				fields.add((Text) c);
		String[] values = { Workbench.data("graph/a.gmfmap").getPath(), name1, Workbench.data("graph/b.gmfmap").getPath(), name2 };
		for (int i = 0; i < 4; i++)
			fields.get(i).setText(values[i]);
		return dialog.getShell();
	}

	@AfterEach
	public void tearDown() {
		dialog.close();
	}

	/** Sub-package i has that name and just these classes, each a subtype of its side's Super class. */
	private static void assertSide(EPackage root, int i, String name, String... classes) {
		EPackage p = root.getESubpackages().get(i);
		assertEquals(name, p.getName());
		assertEquals(classes.length, p.getEClassifiers().size());
		for (String c : classes)
			assertTrue(((EClass) p.getEClassifier(c)).getESuperTypes().contains(root.getEClassifier("Super" + name.toUpperCase())), c);
	}

	@Test
	public void finishMergesTheMapsAndGeneratesCode() throws Exception {
		Shell s = open("a", "b");
		Workbench.press(s, "Finish");
		assertTrue(s.isDisposed());

		ResourceSet rs = new ResourceSetImpl();
		EPackage root = (EPackage) load(rs, "ecore");
		assertEquals("a2b", root.getName());
		EClass zuper = (EClass) root.getEClassifier("Super");
		assertTrue(root.getEClassifier("Diagram") instanceof EClass);
		assertTrue(((EClass) root.getEClassifier("SuperA")).getESuperTypes().contains(zuper));
		assertTrue(((EClass) root.getEClassifier("SuperB")).getESuperTypes().contains(zuper));
		assertSide(root, 0, "a", "State", "Transition");
		assertSide(root, 1, "b", "Host", "Port", "Cable");
		EPackage mapping = root.getESubpackages().get(2);
		assertEquals("mapping", mapping.getName());
		EClass simple = (EClass) mapping.getEClassifier("SimpleMapping");
		assertEquals(zuper, ((EReference) simple.getEStructuralFeature("part1")).getEType());
		assertEquals(zuper, ((EReference) simple.getEStructuralFeature("part2")).getEType());

		for (String ext : new String[] { "gmfgraph", "gmftool", "genmodel" })
			load(rs, ext);
		// Both labels of the Transition link keep their accessors in the link's figure.
		LinkMapping transition = ((Mapping) load(rs, "gmfmap")).getLinks().get(0);
		for (LabelMapping l : transition.getLabelMappings())
			assertEquals(transition.getDiagramLink().getFigure(), l.getDiagramLabel().getAccessor().eContainer());
		// Resolving every proxy in the set loads whatever they point at. An empty unresolved list
		// then means every cross-reference found its target.
		EcoreUtil.resolveAll(rs);
		assertTrue(EcoreUtil.UnresolvedProxyCrossReferencer.find(rs).isEmpty());
		// The merged files refer only to each other, not back to the source maps; a.gmfmap nests a
		// State child with children under a State child, whose class is then already copied.
		for (Resource r : rs.getResources())
			assertEquals("/graph/model/a2b", r.getURI().trimFileExtension().toPlatformString(true), r.getURI().toString());

		// Generated Java lands under src/a2b, with one sub-package per side and impl classes
		// beside the interfaces.
		assertTrue(project.getFile("src/a2b/impl/a2bPackageImpl.java").exists());
		assertTrue(project.getFile("src/a2b/a/State.java").exists());
		assertTrue(project.getFile("src/a2b/b/impl/HostImpl.java").exists());
	}

	private Object load(ResourceSet rs, String ext) {
		// Each merged artifact shares the base name a2b and differs only by extension. The true
		// flag makes getResource load the file when it is not yet in the set.
		return rs.getResource(URI.createPlatformResourceURI("/graph/model/a2b." + ext, true), true).getContents().get(0);
	}

	@Test
	public void emptyNameKeepsFinishDisabled() throws Exception {
		// An empty name 1 leaves the page incomplete, so its message shows and Finish stays
		// disabled.
		Shell s = open("", "b");
		assertTrue(Workbench.texts(s).contains("Name 1 must be specified"), Workbench.texts(s));
		assertFalse(Workbench.button(s, "Finish").isEnabled());
	}
}
