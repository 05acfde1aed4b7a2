/*
 * Checks three contributions of the plug-in inside the running workbench: the reasoning extensions
 * as the registry loads them, the two perspectives, and the sample action's message dialog. The
 * sample action test writes a small Ant build file at a fixed absolute path; its default target
 * touches a marker file. The test answers the dialog while capturing its texts, then repeats the
 * run with the build file deleted.
 */
package org.pelvolix.mtbe4.project.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.pelvolix.mtbe4.project.ExtensionReasoning;
import org.pelvolix.mtbe4.project.actions.reasoning.ContainmentReasoning;
import org.pelvolix.mtbe4.project.actions.reasoning.SimpleReasoning;
import org.pelvolix.mtbe4.project.test.SampleAction;

/**
 * Jobs 2, 7 and 8: the reasoning extensions, the perspectives and the sample action.
 */
public class PluginPartsTest {

	@Test
	public void reasoningsAreRegisteredInOrder() {
		ExtensionReasoning[] rs = ExtensionReasoning.loadExtensions();
		// Exactly two extensions, with Simple at index 0 and Containment at index 1, as
		// loadExtensions returns them.
		assertEquals(2, rs.length);
		assertEquals("Simple Reasoning", rs[0].getName());
		assertEquals("org.pelvolix.mtbe4.project.reasoning.SimpleReasoning", rs[0].getReasoningId());
		assertTrue(rs[0].getReasoning() instanceof SimpleReasoning);
		assertEquals("Containment Reasoning", rs[1].getName());
		assertEquals("org.pelvolix.mtbe4.project.reasoning.ContainmentReasoning", rs[1].getReasoningId());
		assertTrue(rs[1].getReasoning() instanceof ContainmentReasoning);
	}

	@Test
	public void perspectivesOpen() throws Exception {
		IWorkbenchPage page = Workbench.window().getActivePage();
		for (String id : new String[] { "org.pelvolix.mtbe4.project.DevPerspective", "org.pelvolix.mtbe4.project.DebugPerspective" }) {
			PlatformUI.getWorkbench().showPerspective(id, Workbench.window());
			assertEquals(id, page.getPerspective().getId());
		}
	}

	/**
	 * The test writes the build file here before the action runs, and deletes it for the second
	 * run.
	 */
	private static final File BUILD = new File("/home/user/Studium/Semester9/DiplArbeit/eclipse/org.pelvolix.mtbe.hot/scripts/run.xml");

	private String runSampleAction() {
		// A one-element array lets the dialog callback, which runs later from the event loop, hand
		// the texts back.
		final String[] message = new String[1];
		Workbench.when("ZzzHugo Plug-in", s -> {
			message[0] = Workbench.texts(s);
			Workbench.press(s, "OK");
		});
		SampleAction a = new SampleAction();
		a.init(Workbench.window());
		a.run(new Action() {
		});
		// Stays null if no dialog with that title showed while run was in progress.
		return message[0];
	}

	@Test
	public void sampleActionListsTargetsAndRunsDefault() throws Exception {
		File touched = new File(BUILD.getParentFile(), "ran.txt");
		BUILD.getParentFile().mkdirs();
		// Deleting the marker first means its existence afterwards proves the default target t1
		// ran.
		touched.delete();
		Files.writeString(BUILD.toPath(), "<project default=\"t1\"><target name=\"t1\"><touch file=\"" + touched + "\"/></target><target name=\"t2\"/></project>");
		String message = runSampleAction();
		assertTrue(message.contains("Hello, Eclipse world: names: "), message);
		assertTrue(message.contains("/t1") && message.contains("/t2"), message);
		assertTrue(touched.exists());

		BUILD.delete();
		message = runSampleAction();
		// Without a build file, the list after "names: " is empty and is directly followed by the
		// line break.
		assertTrue(message.contains("Hello, Eclipse world: names: \n"), message);
	}
}
