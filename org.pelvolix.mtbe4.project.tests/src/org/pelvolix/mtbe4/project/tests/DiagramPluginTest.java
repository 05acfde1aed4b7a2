/*
 * Drives the diagram action the way the workbench would: init with a window, a selection holding
 * one .gmfgen file, then run. Canned answers close each expected dialog, and a workbench listener
 * vetoes shutdown. The helper resets the counters, registers the answers and the veto, and
 * captures standard output. It restores both in a finally block, so a failing action leaves
 * neither behind. The test checks that one generator model reaches three dialogs and one restart
 * request, while the other produces none.
 */
package org.pelvolix.mtbe4.project.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.pelvolix.mtbe4.project.actions.DiagramPlugin;

/**
 * Job 4: the diagram editor action on a selected .gmfgen file.
 */
public class DiagramPluginTest {
	private int dialogs;
	private int restarts;

	/**
	 * Dialog answers are matched by exact shell title, so the "Export" answer only catches a shell
	 * titled just that. Returns everything printed to System.out during the run.
	 */
	private String run(IProject project, String file) {
		dialogs = 0;
		restarts = 0;
		Workbench.when("Generating", s -> {
			dialogs++;
			Workbench.press(s, "OK");
		});
		Workbench.when("Export Plugin", s -> {
			dialogs++;
			Workbench.press(s, "OK");
		});
		Workbench.when("Export", s -> {
			dialogs++;
			Workbench.press(s, "Cancel");
		});
		// Returning false from preShutdown refuses the shutdown, so the test workbench keeps
		// running and restarts counts each attempt.
		IWorkbenchListener veto = new IWorkbenchListener() {
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				restarts++;
				return false;
			}

			public void postShutdown(IWorkbench workbench) {
			}
		};
		PlatformUI.getWorkbench().addWorkbenchListener(veto);
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			DiagramPlugin d = new DiagramPlugin();
			Action action = new Action() {
			};
			d.init(Workbench.window());
			d.selectionChanged(action, new StructuredSelection(project.getFile(file)));
			d.run(action);
		} finally {
			System.setOut(stdout);
			PlatformUI.getWorkbench().removeWorkbenchListener(veto);
		}
		return out.toString();
	}

	@Test
	public void generatorModelReachesGeneratorExportAndRestart() throws Exception {
		IProject project = Workbench.project("diagram");
		for (String f : new String[] { "editor.gmfgen", "other.gmfgen" })
			Workbench.write(project, f, Files.readString(Workbench.data("graph/" + f).toPath()));

		String out = run(project, "editor.gmfgen");
		assertTrue(out.contains("/diagram/editor.gmfgen") && out.contains("template directory: /a2b.diagram/templates"), out);
		assertEquals(3, dialogs);
		assertEquals(1, restarts);

		// The counters are reset inside run, so these zeros belong to other.gmfgen alone.
		run(project, "other.gmfgen");
		assertEquals(0, dialogs);
		assertEquals(0, restarts);
	}
}
