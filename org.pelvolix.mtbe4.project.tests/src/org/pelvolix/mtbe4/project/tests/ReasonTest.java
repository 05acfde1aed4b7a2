/*
 * Runs the Reason action on a project prepared by Workbench.mtbeProject and answers the reasoning
 * dialog by checking the chosen reasonings. It then reads the result from the console and from the
 * weaving files the action writes under mtbe-hot. The action's output arrives later, so reason
 * waits until the console shows "reasoning done" before returning. The weaving model is read back
 * by feature name through eGet, and the .amw.prop file is parsed as plain XML. The last test calls
 * ReasonHelper and both reasonings directly on the test data model, without the workbench.
 */
package org.pelvolix.mtbe4.project.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.pelvolix.mtbe4.project.actions.MetaMapping;
import org.pelvolix.mtbe4.project.actions.ReasonAction;
import org.pelvolix.mtbe4.project.actions.ReasonHelper;
import org.pelvolix.mtbe4.project.actions.reasoning.ContainmentReasoning;
import org.pelvolix.mtbe4.project.actions.reasoning.SimpleReasoning;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Job 1: the Reason action on a merged model, and the rules of the reasonings it runs.
 */
public class ReasonTest {
	private IProject project;

	@BeforeEach
	public void setUp() throws Exception {
		// A fresh project for each test, so weaving files left by one test cannot satisfy another.
		project = Workbench.mtbeProject("reason");
	}

	/** Opens the file in an editor, runs Reason with the given reasonings checked and returns the console. */
	private String reason(String file, boolean simple, boolean containment) throws Exception {
		IWorkbenchPage page = Workbench.window().getActivePage();
		// Closing all editors without saving leaves the newly opened file as the active editor.
		page.closeAllEditors(false);
		IDE.openEditor(page, project.getFile(file), "org.eclipse.ui.DefaultTextEditor");
		// Removing an old console means the wait below only sees this run's output, since the
		// console is looked up again by name after run.
		if (findConsole() != null)
			ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { findConsole() });
		Workbench.when("Reasonings", s -> {
			Workbench.check(s, "Simple Reasoning", simple);
			Workbench.check(s, "Containment Reasoning", containment);
			Workbench.press(s, "OK");
		});
		ReasonAction a = new ReasonAction();
		a.init(Workbench.window());
		a.run(new Action() {
		});
		MessageConsole c = findConsole();
		// Pumps the event loop for up to 10 seconds. If the text never appears, the assertions
		// below fail on whatever partial log is there.
		Workbench.waitFor(() -> c.getDocument().get().contains("reasoning done"), 10000);
		return c.getDocument().get();
	}

	private static MessageConsole findConsole() {
		// Returns the first console named abiConsole, or null if there is none.
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (c.getName().equals("abiConsole"))
				return (MessageConsole) c;
		return null;
	}

	private EObject weaving() {
		// A new resource set on each call, so the model is read from disk as the action last wrote
		// it.
		Resource r = new ResourceSetImpl().getResource(URI.createPlatformResourceURI("/reason/mtbe-hot/weavingOut.ecore", true), true);
		return r.getContents().get(0);
	}

	private static Object get(EObject o, String feature) {
		// The name must match a feature of the object's own class; this keeps the test independent
		// of generated weaving-model classes.
		return o.eGet(o.eClass().getEStructuralFeature(feature));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void reasonWritesMappingsAndWeavingModel() throws Exception {
		String out = reason("model/example.xmi", true, true);
		assertTrue(out.contains("Book IS ALWAYS MAPPED TO Publication\n"), out);
		assertTrue(out.contains("Person IS ALWAYS MAPPED TO Reader IF CONTAINER IS Shelf"), out);
		assertTrue(out.contains("Person IS ALWAYS MAPPED TO Employee IF CONTAINER IS Library"), out);

		EObject model = weaving();
		assertEquals("MTBEModel", model.eClass().getName());
		EObject left = (EObject) get(model, "leftModel");
		EObject right = (EObject) get(model, "rightModel");
		assertEquals("leftModel", get(left, "name"));
		assertEquals("/mtbe-hot/metamodel/mmB.ecore", get(right, "ref"));
		List<EObject> owned = (List<EObject>) get(model, "ownedElement");
		// Only the Book to Publication equivalence becomes an owned element; the container-bound
		// Person mappings show up on the console only.
		assertEquals(1, owned.size());
		EObject eq = owned.get(0);
		assertEquals("FullEquivalence", eq.eClass().getName());
		assertEquals("Book2Publication", get(eq, "name"));
		EObject leftEnd = ((List<EObject>) get(eq, "leftSide")).get(0);
		assertEquals("Book", get(leftEnd, "name"));
		assertEquals("//Book", get((EObject) get(leftEnd, "element"), "ref"));
		assertEquals("//Publication", get((EObject) get(((List<EObject>) get(eq, "rightSide")).get(0), "element"), "ref"));
		List<EObject> attrs = (List<EObject>) get(eq, "ownedAttributes");
		assertEquals(1, attrs.size());
		assertEquals("title2title", get(attrs.get(0), "name"));
		List<EObject> leftRefs = (List<EObject>) get(left, "ownedElementRef");
		assertEquals("//Book", get(leftRefs.get(0), "ref"));
		assertEquals("//Book/title", get(leftRefs.get(1), "ref"));
		// Like the left side, the right model holds two element refs.
		assertEquals(2, ((List<EObject>) get(right, "ownedElementRef")).size());

		IFile prop = project.getFile("mtbe-hot/weavingOut.amw.prop");
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(prop.getLocation().toFile()).getDocumentElement();
		// One wovenModel entry per side, left first, with ids starting at "0".
		NodeList models = root.getElementsByTagName("wovenModel");
		assertEquals(2, models.getLength());
		assertEquals("0", ((Element) models.item(0)).getAttribute("id"));
		assertEquals("leftModel", ((Element) models.item(0)).getAttribute("nameProperty"));
		assertEquals("/reason/mtbe-hot/metamodel/mmB.ecore", ((Element) models.item(1)).getAttribute("metamodelFile"));
		assertEquals("/reason/mtbe-hot/weavingOut.ecore", ((Element) root.getElementsByTagName("weavingModel").item(0)).getAttribute("path"));
	}

	@Test
	public void uncheckedReasoningDoesNotRun() throws Exception {
		String out = reason("model/example.xmi", false, true);
		// Without SimpleReasoning, Book is left to ContainmentReasoning.
		assertTrue(out.contains("Book IS ALWAYS MAPPED TO Publication IF CONTAINER IS Diagram"), out);
		// With SimpleReasoning off, no FullEquivalence is produced, so the weaving model has no
		// owned elements.
		assertTrue(((List<?>) get(weaving(), "ownedElement")).isEmpty());
	}

	@Test
	public void fileThatIsNoModelIsRefused() throws Exception {
		IWorkbenchPage page = Workbench.window().getActivePage();
		// No console wait here: the refusal arrives as a dialog titled "MTBE Reasoning", and no
		// weaving model may be written.
		IDE.openEditor(page, project.getFile("model/empty.xmi"), "org.eclipse.ui.DefaultTextEditor");
		String[] message = new String[1];
		Workbench.when("MTBE Reasoning", s -> {
			message[0] = Workbench.texts(s);
			Workbench.press(s, "OK");
		});
		ReasonAction a = new ReasonAction();
		a.init(Workbench.window());
		a.run(new Action() {
		});
		assertTrue(message[0].contains("Selected file is not a valid MTBE model file"), message[0]);
		assertFalse(project.getFile("mtbe-hot/weavingOut.ecore").exists());
	}

	private Resource load() throws Exception {
		// Loads the test data straight from the bundle, so the in-memory edits below never touch
		// the workspace copy.
		return new ResourceSetImpl().getResource(URI.createFileURI(Workbench.data("reason/example.xmi").getPath()), true);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void reasoningRules() throws Exception {
		// ReasonHelper puts the first side into part1: the third mapping is stored reversed.
		Resource model = load();
		ReasonHelper helper = new ReasonHelper(model);
		// Index 2 is the third simple mapping of example.xmi.
		EObject reversed = helper.getAllSimpleMappings().get(2);
		assertEquals("Person", ((EObject) get(reversed, "part1")).eClass().getName());

		// SimpleReasoning drops Person, which maps to two classes.
		Vector<EObject> found = new Vector<EObject>();
		Vector<MetaMapping> simple = new SimpleReasoning().doReasoning(model, helper, found);
		assertEquals(1, simple.size());
		assertEquals("Book", simple.get(0).getFrom().getName());
		// found holds a single element after the run, in step with the single Book mapping
		// returned.
		assertEquals(1, found.size());

		// ContainmentReasoning yields nothing when both groups share a container class.
		EObject shelf = model.getContents().get(0).eContents().get(1);
		EObject library = model.getContents().get(0).eContents().get(2);
		((List<EObject>) get(shelf, "persons")).addAll((List<EObject>) get(library, "persons"));
		assertTrue(new ContainmentReasoning().doReasoning(model, helper, found).isEmpty());
	}
}
