package org.pelvolix.mtbe4.project.tests;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

/**
 * Test helpers: workspace files, test data and the answering of dialogs that block.
 */
public class Workbench {

	public static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** A new open project of that name; an older one is deleted first. */
	public static IProject project(String name) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (p.exists())
			p.delete(true, true, null);
		p.create(null);
		p.open(null);
		return p;
	}

	/**
	 * A new project with the MTBE model of the test data (and a file that is none) in model/ and
	 * a copy of the plug-in's weaving metamodel in mtbe-hot/metamodel/.
	 */
	public static IProject mtbeProject(String name) throws Exception {
		IProject p = project(name);
		for (String f : new String[] { "a2b.ecore", "example.xmi", "empty.xmi" })
			write(p, "model/" + f, Files.readString(data("reason/" + f).toPath()));
		try (InputStream in = FileLocator.find(Platform.getBundle("org.pelvolix.mtbe4.project"), new Path("mtbe-hot/metamodel/weavingmodel.ecore")).openStream()) {
			write(p, "mtbe-hot/metamodel/weavingmodel.ecore", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return p;
	}

	/** Writes a workspace file, creating its folders. */
	public static IFile write(IProject p, String path, String content) throws Exception {
		IFile f = p.getFile(path);
		for (int i = 1; i < f.getProjectRelativePath().segmentCount(); i++) {
			IFolder d = p.getFolder(f.getProjectRelativePath().uptoSegment(i));
			if (!d.exists())
				d.create(true, true, null);
		}
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (f.exists())
			f.setContents(in, true, false, null);
		else
			f.create(in, true, null);
		return f;
	}

	/** A file of the test data folder. */
	public static File data(String path) throws Exception {
		return new File(FileLocator.toFileURL(FileLocator.find(FrameworkUtil.getBundle(Workbench.class), new Path("data/" + path))).getPath());
	}

	/**
	 * Once a visible shell with that title shows up, hands it to the action; for dialogs that
	 * block the calling test. Gives up after 60 seconds.
	 */
	public static void when(final String title, final Consumer<Shell> action) {
		final Display d = Display.getCurrent();
		d.timerExec(200, new Runnable() {
			int tries = 300;

			public void run() {
				for (Shell s : d.getShells())
					if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
						action.accept(s);
						return;
					}
				if (--tries > 0)
					d.timerExec(200, this);
			}
		});
	}

	/** The texts of all labels and text fields, and the buttons, of a shell. */
	public static List<Control> controls(Composite c, List<Control> found) {
		for (Control k : c.getChildren()) {
			found.add(k);
			if (k instanceof Composite)
				controls((Composite) k, found);
		}
		return found;
	}

	public static String texts(Shell s) {
		StringBuilder b = new StringBuilder();
		for (Control k : controls(s, new ArrayList<Control>()))
			if (k instanceof Label)
				b.append(((Label) k).getText()).append('\n');
			else if (k instanceof Text)
				b.append(((Text) k).getText()).append('\n');
		return b.toString();
	}

	public static Button button(Shell s, String text) {
		for (Control k : controls(s, new ArrayList<Control>()))
			if (k instanceof Button && text.equals(((Button) k).getText().replace("&", "")))
				return (Button) k;
		throw new AssertionError("no button " + text + " in " + s.getText());
	}

	/** Selects a button as a click does. */
	public static void press(Shell s, String text) {
		button(s, text).notifyListeners(SWT.Selection, null);
	}

	public static void check(Shell s, String text, boolean on) {
		button(s, text).setSelection(on);
		press(s, text);
	}

	/** Runs the event loop until the condition holds or the time is up. */
	public static void waitFor(java.util.function.BooleanSupplier done, long millis) {
		Display d = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			if (!d.readAndDispatch())
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
	}
}
