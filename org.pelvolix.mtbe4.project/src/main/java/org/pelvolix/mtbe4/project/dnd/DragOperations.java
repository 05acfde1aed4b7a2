package org.pelvolix.mtbe4.project.dnd;

import java.util.List;
import java.util.Vector;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MArea;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Moves editors in the e4 model the way a user does by dragging an editor tab to the edge of an
 * editor stack.
 */
public class DragOperations {

	/**
	 * Docks the editor on the target's side of the target's editor stack, in a stack of its own,
	 * like a drop of its tab on that edge. Does nothing if the editor has no MPart in a stack, the
	 * window has no editor area or the index names no editor stack.
	 * 
	 * @param editor the editor to move.
	 * @param target the window, editor stack and side to dock on.
	 * @param wholeFolder true moves the editor's whole stack, false the editor alone.
	 */
	public static void drag(IEditorPart editor, EditorDropTarget target, boolean wholeFolder) {
		IWorkbenchWindow window = target.windowProvider.getWorkbenchWindow();
		EModelService ms = window.getService(EModelService.class);
		MPart part = editor.getSite().getService(MPart.class);
		List<MArea> areas = ms.findElements(window.getService(MWindow.class), IPageLayout.ID_EDITOR_AREA,
				MArea.class, null);
		if (part == null || !((MUIElement) part.getParent() instanceof MPartStack) || areas.isEmpty())
			return;
		MPartStack from = (MPartStack) (MUIElement) part.getParent();
		// Editor stacks: the stacks in the editor area that show a tab. Stack 0 is the workbench's
		// primary one, the others follow in model order. A stack docked above or left of another
		// comes first in model order, so counting from there would make the model editor's new stack
		// stack 0 and dock the result editor beside it, not right of the editors below it.
		Vector<MPartStack> stacks = new Vector<MPartStack>();
		for (MPartStack s : ms.findElements(areas.get(0), null, MPartStack.class, null)) {
			if (!s.isToBeRendered() || ms.countRenderableChildren(s) == 0)
				continue;
			if (s.getTags().contains("org.eclipse.e4.primaryDataStack"))
				stacks.add(0, s);
			else
				stacks.add(s);
		}
		// Editors open in the active stack. If the primary stack shows none (after a former layout the
		// page's editors open in another stack), the dragged editor's stack takes over its tag.
		if (stacks.contains(from) && !stacks.get(0).getTags().contains("org.eclipse.e4.primaryDataStack")) {
			for (MPartStack s : ms.findElements(areas.get(0), null, MPartStack.class, null))
				s.getTags().remove("org.eclipse.e4.primaryDataStack");
			from.getTags().add("org.eclipse.e4.primaryDataStack");
			stacks.remove(from);
			stacks.add(0, from);
		}
		if (target.stackIndex < 0 || target.stackIndex >= stacks.size())
			return;
		MPartStack relTo = stacks.get(target.stackIndex), toInsert = from;
		int where = EModelService.RIGHT_OF;
		if (target.side == SWT.TOP)
			where = EModelService.ABOVE;
		else if (target.side == SWT.BOTTOM)
			where = EModelService.BELOW;
		else if (target.side == SWT.LEFT)
			where = EModelService.LEFT_OF;
		// An editor alone in its stack moves with the stack, so no empty stack is left to shift the
		// indexes until the workbench cleans it up; beside itself a stack cannot dock.
		if (wholeFolder || ms.countRenderableChildren(from) == 1) {
			if (from == relTo)
				return;
			from.getParent().getChildren().remove(from);
		} else {
			// The stack left behind shows another of its editors, not an empty page.
			if (from.getSelectedElement() == part)
				for (MStackElement e : from.getChildren())
					if (e != part && e.isToBeRendered()) {
						from.setSelectedElement(e);
						break;
					}
			toInsert = ms.createModelElement(MPartStack.class);
			// The tag the workbench gives its editor stacks, so it treats this one as such.
			toInsert.getTags().add("EditorStack");
			toInsert.getChildren().add(part);
			toInsert.setSelectedElement(part);
		}
		ms.insert(toInsert, relTo, where, 0.5f);
	}

}
