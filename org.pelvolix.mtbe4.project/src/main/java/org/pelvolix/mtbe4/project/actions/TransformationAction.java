/*
 * Runs an MTBE transformation from the active editor. run loads the editor's model, checks it with
 * ReasonHelper, loads the project's weaving metamodel and picks left-to-right or right-to-left
 * from the action id. After the user confirms MTBETransformationDialog, updateMTBEHot drives two
 * Ant builds under the project's mtbe-hot folder, and arrangeWindows reopens the source, preview
 * and result editors side by side. Progress and errors go to a console named abiConsole, which
 * findConsole finds or creates. init must supply the workbench window before run is called.
 */
package org.pelvolix.mtbe4.project.actions;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.pelvolix.mtbe4.project.dnd.DragOperations;
import org.pelvolix.mtbe4.project.dnd.EditorDropTarget;
import org.pelvolix.mtbe4.project.dnd.ExistingWindowProvider;
import org.pelvolix.mtbe4.project.wizards.MTBETransformationDialog;

public class TransformationAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Perspective ids checked in arrangeWindows. In any other perspective the editors are left as
	 * they are, and only the debug one also opens the ATL and weaving files.
	 */
	final String perspIdDev = "org.pelvolix.mtbe4.project.DevPerspective";
	final String perspIdDebug = "org.pelvolix.mtbe4.project.DebugPerspective";
	/**
	 * Set by init. run reads its active page and shell, so it must be set before run.
	 */
	private IWorkbenchWindow window;
	
	public void run(IAction action) {
		
		ResourceSet resourceSet = new ResourceSetImpl();
		// An editor must be active and its input a workspace file.
		IEditorPart editor = window.getActivePage().getActiveEditor();
		if (editor == null || !(editor.getEditorInput() instanceof FileEditorInput)) {
			MessageDialog.openInformation(window.getShell(), "MTBE Reasoning", "Selected file is not a valid MTBE model file");
			return;
		}
		IFile file = ((FileEditorInput) editor.getEditorInput()).getFile();
		String filepath;
		// A name ending in the 8-character suffix "_diagram" has that suffix cut, so the model
		// file next to it is loaded; e.g. /p/m.mtbe_diagram becomes /p/m.mtbe.
		if(file.getName().endsWith("_diagram")){
			filepath = file.getFullPath().toString().substring(0, file.getFullPath().toString().length() - 8);
		}else{
			filepath = file.getFullPath().toString();
		}
		// Loads on demand; a missing or unparsable file makes getResource throw a runtime
		// exception rather than return null.
		Resource model = resourceSet.getResource(URI.createPlatformResourceURI(filepath, true), true);
		
		ReasonHelper helper = new ReasonHelper(model);
		
		if(!helper.validate()){
			MessageDialog.openInformation(
					window.getShell(),
					"MTBE Reasoning",
					"Selected file is not a valid MTBE model file");
			return;
		}
		
		
		//open console
		MessageConsoleStream out = findConsole("abiConsole").newMessageStream();
		out.println("console (Action) initialized");
		
		
		//load weaving metamodel
		ResourceSet weavingSet = new ResourceSetImpl();
		this.getClass().getResource("/mtbe-hot/metamodel/weavingmodel.ecore");
		Resource weavingMeta = null;
		try{
			// The weaving metamodel is read from the current project's mtbe-hot/metamodel folder.
			// Any load failure is logged and ends the action before the dialog opens.
			URI u = URI.createPlatformResourceURI("/"+file.getProject().getName()+"/mtbe-hot/metamodel/weavingmodel.ecore", true);
			weavingMeta = weavingSet.getResource(u, true);
		}catch(Exception e){
			out.println("EXCE: "+e);
			return;
		}

		if(weavingMeta!=null)
			out.println("wm: "+weavingMeta.getContents().get(0));
		EcoreHelper eHelper = new EcoreHelper();
		EPackage baseExt = eHelper.getPackage("mw_base_extension2",weavingMeta);
		if(baseExt==null){
			baseExt = eHelper.getPackage("mw_base_ext",weavingMeta);
		}
		if(baseExt==null){
			baseExt = eHelper.getPackage("mwcore",weavingMeta);
		}
		eHelper.getPackage("mw_mtbe",weavingMeta);
		
		//Select the right/left-transformation
		String dialogTitle = "";
		String leftModel = "";
		String rightModel = "";
		Boolean leftRight = true;
		// Only the TransformRLAction id selects right-to-left. Every other id falls to the else
		// branch.
		if(action.getId().compareTo("org.pelvolix.mtbe4.project.actions.TransformRLAction")==0){
			dialogTitle = "Right2Left Transformation";
			// leftModel and rightModel are preference keys, so right-to-left swaps them.
			// updateMTBEHot then gets the Model2 preference as model1Name and the Model1
			// preference as model2Name.
			leftModel = "Model2";
			rightModel = "Model1";
			leftRight = false;
		}else{
			dialogTitle = "Left2Right Transformation";
			leftModel = "Model1";
			rightModel = "Model2";
			leftRight = true;
		}
		MTBETransformationDialog transformationDialog = new MTBETransformationDialog(
				window.getShell(),
				dialogTitle,
				"Choose example file for " + dialogTitle + ":");
		transformationDialog.setFile(file);
		transformationDialog.create();

		// open the dialog
		if (transformationDialog.open() == Window.OK) {
			String exampleFile = "";
			try{
				// The example path comes from the file's persistent property example_file. On
				// CoreException it stays empty, and updateMTBEHot then skips the preview copy.
				exampleFile = file.getPersistentProperty(new QualifiedName("", "example_file")).toString();
			}catch(CoreException e){
				exampleFile = "";
			}
			updateMTBEHot(out, file.getProject(), model, eHelper, ResourcesPlugin.getPlugin().getPluginPreferences().getString(leftModel), ResourcesPlugin.getPlugin().getPluginPreferences().getString(rightModel), exampleFile);
			try{
				// Runs only after updateMTBEHot returns, so the editors reopen on the regenerated
				// files. An editor that fails to open is reported on the console and not rethrown.
				arrangeWindows(out, file.getProject(), file, leftRight);
			}catch(PartInitException e){
				out.println("Can not arrange Windows ... ");
				
			}
		}
		
	}
	
	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

		this.window = window;
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}
	
	/**
	 * Runs run.xml, copies the example file to preview.ecore, pauses, then runs
	 * transformation.xml. Both runs get the same workspace-relative metaPath and hotPath
	 * properties, and the model names of the chosen direction as model1Name and model2Name.
	 */
	private void updateMTBEHot(MessageConsoleStream out, IProject project, Resource model, EcoreHelper eHelper, String model1Name, String model2Name, String exampleFile){
		
			out.println("doing updateMTBEHot");
			
			AntRunner ar = new AntRunner();
			// The build file is addressed by its file-system location, while metaPath and hotPath
			// are workspace paths such as /proj/mtbe-hot/metamodel/.
			ar.setBuildFileLocation(project.getLocation().toString()+"/mtbe-hot/scripts/run.xml");
			Map<String, String> params = new HashMap<String, String>();
			params.put("metaPath", "/"+project.getName()+"/mtbe-hot/metamodel/");
			params.put("hotPath", "/"+project.getName()+"/mtbe-hot/");
			params.put("model1Name", model1Name);
			params.put("model2Name", model2Name);
			
			try {
				ar.addUserProperties(params);
				ar.run();
			} catch (CoreException e) {
				// A failed first build is only logged. The preview copy, the pause and the second
				// build still run.
				out.println(">1 "+e.toString());
				e.printStackTrace();
			}
			
			// A null, empty or one-character path skips the copy.
			if(exampleFile!=null && exampleFile.length()>1){
				IFile exFile = project.getFile(new Path("/mtbe-hot/preview.ecore"));
				try{
					File f = new File(exampleFile);
					FileInputStream fis = new FileInputStream(f);
					// setContents replaces an existing preview.ecore and keeps local history,
					// while create adds the file otherwise. Any failure, including a missing
					// source file, is only logged.
					if(exFile.exists()){
						exFile.setContents(fis, true, true, null);
					}else{
						exFile.create(fis, true, null);
					}
					
					fis.close();
				}catch(Exception e){
					out.println(">2 "+e.toString());
				}
			}
		
		// give the first Ant run time to finish before the transformation
		synchronized(this) { 
		      try { 
		        // wait needs this object's monitor, hence the synchronized block. Nothing here
		        // notifies, so the wait ends after 5000 ms unless interrupted, and an interrupt is
		        // ignored.
		        this.wait(5000); 
		      } catch(InterruptedException e) { 
		      } 
		    } 
		// The second build uses a new runner and property map with the same four properties,
		// pointed at transformation.xml.
		ar = new AntRunner();
		ar.setBuildFileLocation(project.getLocation().toString()+"/mtbe-hot/scripts/transformation.xml");
		 params = new HashMap<String, String>();
		params.put("metaPath", "/"+project.getName()+"/mtbe-hot/metamodel/");
		params.put("hotPath", "/"+project.getName()+"/mtbe-hot/");
		params.put("model1Name", model1Name);
		params.put("model2Name", model2Name);
		try {
			ar.addUserProperties(params);
			ar.run();
			// Ant writes past the workspace; without a refresh the editors opened next show new files empty.
			project.getFolder("mtbe-hot").refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			out.println(">3 "+e.toString());
			e.printStackTrace();
		}
		
		out.println("doing updateMTBEHot DONE");
	}
	
	/**
	 * Closes any editors on the result, preview, model, ATL and weaving files without saving, then
	 * reopens them. Left-to-right opens the model, the preview, then the result docked right.
	 * Right-to-left opens the model, the result, then the preview docked right.
	 */
	private void arrangeWindows(MessageConsoleStream out, IProject fProject, IFile file, Boolean leftRight) throws PartInitException{
		IWorkbench fWorkbench = PlatformUI.getWorkbench();
	    IWorkbenchWindow fWin = fWorkbench.getActiveWorkbenchWindow();
		
	    IWorkbenchPage fActivePage = fWin.getActivePage();
	    String perspId = fActivePage.getPerspective().getId(); 
	    
		// Outside these two perspectives nothing is closed or opened.
		if(perspId.compareTo(perspIdDebug)==0 || perspId.compareTo(perspIdDev)==0){
			IPath wmlocation = new Path("/mtbe-hot/weavingOut.ecore");
			IFile wmfile = fProject.getFile(wmlocation);
			IPath atllocation = new Path("/mtbe-hot/atlmodel.atl");
			IFile atlfile = fProject.getFile(atllocation);
			IPath resultLocation = new Path("/mtbe-hot/transformationResult.ecore");
			IFile resultFile = fProject.getFile(resultLocation);
			IPath previewLocation = new Path("/mtbe-hot/preview.ecore");
			IFile previewFile = fProject.getFile(previewLocation);
			
			PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(resultFile.getName());
			
			IEditorPart currentResult = ResourceUtil.findEditor(fActivePage, resultFile);
			IEditorPart currentPreview = ResourceUtil.findEditor(fActivePage, previewFile);
			IEditorPart currentFile = ResourceUtil.findEditor(fActivePage, file);
			IEditorPart currentATL = ResourceUtil.findEditor(fActivePage, atlfile);
			IEditorPart currentwm = ResourceUtil.findEditor(fActivePage, wmfile);
			
			// Passing false discards unsaved changes in these editors instead of prompting.
			if(currentResult!=null) fActivePage.closeEditor(currentResult, false);
			if(currentPreview!=null) fActivePage.closeEditor(currentPreview, false);
			if(currentFile!=null) fActivePage.closeEditor(currentFile, false);
			if(currentATL!=null) fActivePage.closeEditor(currentATL, false);
			if(currentwm!=null) fActivePage.closeEditor(currentwm, false);
			IEditorPart currentRight;
			if(leftRight){
				out.println("left-right Transformation ...");
				currentFile = IDE.openEditor(fActivePage, file, true);
				currentPreview = IDE.openEditor(fActivePage, previewFile, true);
				currentRight = IDE.openEditor(fActivePage, resultFile, true);
			}else{
				out.println("right-left Transformation ...");
				currentFile = IDE.openEditor(fActivePage, file, true);
				currentResult = IDE.openEditor(fActivePage, resultFile, true);
				currentRight = IDE.openEditor(fActivePage, previewFile, true);
			}
			// Docks the model editor at the top and the chosen right-hand editor on the right.
			DragOperations.drag(currentFile, new EditorDropTarget(new ExistingWindowProvider(fWin), 0, SWT.TOP), false);
			DragOperations.drag(currentRight, new EditorDropTarget(new ExistingWindowProvider(fWin), 0, SWT.RIGHT), false);
			// Debug perspective only: adds the ATL editor docked right and opens weavingOut.ecore.
			if(perspId.compareTo(perspIdDebug)==0){
				currentATL = IDE.openEditor(fActivePage, atlfile, true);
				DragOperations.drag(currentATL, new EditorDropTarget(new ExistingWindowProvider(fWin), 0, SWT.RIGHT), false);
				fActivePage.activate(currentFile);
				currentwm = IDE.openEditor(fActivePage, wmfile, true);
			}
			// Leaves the source model editor active whichever branch ran.
			fActivePage.activate(currentFile);
			
		}
		
	}
	
	/**
	 * Returns the first console with this name, or creates and registers a MessageConsole when
	 * there is none. A console of another type with the same name would fail the cast.
	 */
	private MessageConsole findConsole(String name) {
		   ConsolePlugin plugin = ConsolePlugin.getDefault();
		   IConsoleManager conMan = plugin.getConsoleManager();
		   IConsole[] existing = conMan.getConsoles();
		   for (int i = 0; i < existing.length; i++)
		      if (name.equals(existing[i].getName()))
		         return (MessageConsole) existing[i];
		   //no console found, so create a new one
		   MessageConsole myConsole = new MessageConsole(name, null);
		   conMan.addConsoles(new IConsole[]{myConsole});
		   return myConsole;
		}

}
