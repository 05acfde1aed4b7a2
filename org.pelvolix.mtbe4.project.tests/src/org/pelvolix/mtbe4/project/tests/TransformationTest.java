/*
 * Runs the transformation action in either direction on a project whose mtbe-hot folder holds stub
 * Ant scripts, then checks the written files, the log the scripts append to, and where the editors
 * ended up. setUp writes two stub metamodels, an ATL module and two build files. run.xml only
 * logs, while transformation.xml first copies preview.ecore to transformationResult.ecore and then
 * logs. The direction comes from the id of the Action passed to run. The answered dialog supplies
 * the path of a temporary example file.
 */
package org.pelvolix.mtbe4.project.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.pelvolix.mtbe4.project.actions.TransformationAction;

/**
 * Job 3: the Transform Left2Right and Right2Left actions, their Ant runs and the editor layout.
 * The perspectives share the editor area, so Right2Left runs on the layout Left2Right left, as a
 * second Transform of the user does.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
public class TransformationTest {
	private static final String EXAMPLE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ecore:EPackage xmlns:ecore=\"http://www.eclipse.org/emf/2002/Ecore\" name=\"ex\"/>\n";
	/**
	 * Each Ant run appends one line with the project name, both model names, the metamodel path
	 * and the hot path; the &#10; entity ends the line. The path is relative to scripts/, so
	 * log.txt lands in mtbe-hot.
	 */
	private static final String LOG = "<echo file=\"../log.txt\" append=\"true\" message=\"${ant.project.name} ${model1Name} ${model2Name} ${metaPath} ${hotPath}&#10;\"/>";
	private IProject project;
	private IWorkbenchPage page;

	@BeforeEach
	public void setUp() throws Exception {
		project = Workbench.mtbeProject("transform");
		// The Model1 and Model2 preferences supply the model names the scripts log: Left2Right
		// logs "a b" and Right2Left logs "b a".
		ResourcesPlugin.getPlugin().getPluginPreferences().setValue("Model1", "a");
		ResourcesPlugin.getPlugin().getPluginPreferences().setValue("Model2", "b");
		Workbench.write(project, "mtbe-hot/metamodel/mmA.ecore", EXAMPLE.replace("ex", "a"));
		Workbench.write(project, "mtbe-hot/metamodel/mmB.ecore", EXAMPLE.replace("ex", "b"));
		Workbench.write(project, "mtbe-hot/atlmodel.atl", "module a2b;\n");
		Workbench.write(project, "mtbe-hot/scripts/run.xml", "<project name=\"run\" default=\"r\"><target name=\"r\">" + LOG + "</target></project>");
		Workbench.write(project, "mtbe-hot/scripts/transformation.xml", "<project name=\"transformation\" default=\"t\"><target name=\"t\">"
				+ "<copy file=\"../preview.ecore\" tofile=\"../transformationResult.ecore\"/>" + LOG + "</target></project>");
		page = Workbench.window().getActivePage();
		// Closing editors without saving means each test only finds the editors its own transform
		// opened.
		page.closeAllEditors(false);
	}

	/** Shows the perspective, opens the model and runs the action with that id; answers the dialog of that title with the example file. */
	private void transform(String perspective, String model, String actionId, String title) throws Exception {
		PlatformUI.getWorkbench().showPerspective("org.pelvolix.mtbe4.project." + perspective, Workbench.window());
		IDE.openEditor(page, project.getFile(model), "org.eclipse.ui.DefaultTextEditor");
		File example = File.createTempFile("example", ".ecore");
		example.deleteOnExit();
		Files.writeString(example.toPath(), EXAMPLE);
		// A null title registers no dialog answer, for runs expected to stop before any dialog of
		// their own.
		if (title != null)
			Workbench.when(title, s -> {
				for (Control c : Workbench.controls(s, new ArrayList<Control>()))
					if (c instanceof Text)
						((Text) c).setText(example.getPath());
				Workbench.press(s, "OK");
			});
		TransformationAction a = new TransformationAction();
		a.init(Workbench.window());
		a.run(new Action() {
			// The action picks its direction from getId, so overriding only the id is enough to
			// choose Left2Right or Right2Left. An empty id is passed when the file is expected to
			// be refused.
			public String getId() {
				return actionId;
			}
		});
		// The condition never holds, so this just runs the event loop for one second, letting
		// queued UI work complete.
		Workbench.waitFor(() -> false, 1000);
	}

	private String read(String path) throws Exception {
		// Reads through the file system rather than the workspace, so files the scripts wrote are
		// seen without a workspace refresh.
		return Files.readString(project.getFile(path).getLocation().toFile().toPath());
	}

	private IEditorPart editor(String path) {
		IEditorPart e = ResourceUtil.findEditor(page, project.getFile(path));
		assertNotNull(e, path);
		return e;
	}

	private Rectangle bounds(String path) {
		// The part's widget is the editor's outer control. Mapping its bounds from the parent into
		// display coordinates lets editors in different stacks be compared directly.
		Control c = (Control) editor(path).getSite().getService(MPart.class).getWidget();
		return c.getDisplay().map(c.getParent(), null, c.getBounds());
	}

	/** The model editor on top spans the editors below it, the right one right of the left one. */
	private void assertLayout(String left, String right) {
		Rectangle m = bounds("model/example.xmi"), l = bounds(left), r = bounds(right);
		String all = m + " " + l + " " + r;
		// For example, a model editor at y=0 with height 300 needs both lower editors at y of 300
		// or more.
		assertTrue(m.y + m.height <= l.y && m.y + m.height <= r.y, all);
		// The left editor must start inside the model's x span and end before the right one
		// starts, and the right one must end within the model's right edge.
		assertTrue(m.x <= l.x && l.x + l.width <= r.x && r.x + r.width <= m.x + m.width, all);
	}

	@Test
	public void leftToRightRunsScriptsAndLaysOutEditors() throws Exception {
		transform("DevPerspective", "model/example.xmi", "org.pelvolix.mtbe4.project.actions.TransformLRAction", "Left2Right Transformation");
		assertEquals(EXAMPLE, read("mtbe-hot/preview.ecore"));
		assertEquals(EXAMPLE, read("mtbe-hot/transformationResult.ecore"));
		// hot starts with a space because the project name comes first: "run" + hot gives "run a b
		// /transform/mtbe-hot/metamodel/ /transform/mtbe-hot/" followed by a newline.
		String hot = " a b /transform/mtbe-hot/metamodel/ /transform/mtbe-hot/\n";
		assertEquals("run" + hot + "transformation" + hot, read("mtbe-hot/log.txt"));
		// The result editor shows the copied text, which equals EXAMPLE as entered through the
		// dialog.
		assertEquals(EXAMPLE, ((StyledText) editor("mtbe-hot/transformationResult.ecore").getAdapter(Control.class)).getText());
		assertLayout("mtbe-hot/preview.ecore", "mtbe-hot/transformationResult.ecore");
	}

	@Test
	public void rightToLeftInDebugOpensAtl() throws Exception {
		transform("DebugPerspective", "model/example.xmi", "org.pelvolix.mtbe4.project.actions.TransformRLAction", "Right2Left Transformation");
		assertTrue(project.getFile("mtbe-hot/transformationResult.ecore").exists());
		String hot = " b a /transform/mtbe-hot/metamodel/ /transform/mtbe-hot/\n";
		assertEquals("run" + hot + "transformation" + hot, read("mtbe-hot/log.txt"));
		editor("mtbe-hot/atlmodel.atl");
		// Right2Left swaps the sides, so the result editor sits left of preview.
		assertLayout("mtbe-hot/transformationResult.ecore", "mtbe-hot/preview.ecore");
	}

	@Test
	public void fileThatIsNoModelIsRefused() throws Exception {
		String[] message = new String[1];
		Workbench.when("MTBE Reasoning", s -> {
			message[0] = Workbench.texts(s);
			Workbench.press(s, "OK");
		});
		transform("DevPerspective", "model/empty.xmi", "", null);
		assertTrue(message[0].contains("Selected file is not a valid MTBE model file"), message[0]);
		// Checked on disk because the scripts write log.txt outside the workspace. Its absence
		// means neither script ran.
		assertFalse(project.getFile("mtbe-hot/log.txt").getLocation().toFile().exists());
	}
}
