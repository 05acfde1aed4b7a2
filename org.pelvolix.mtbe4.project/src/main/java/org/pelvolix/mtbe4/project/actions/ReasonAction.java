/*
 * Runs model-by-example reasoning on the model open in the active editor and turns the resulting
 * mappings into a weaving model. run loads that model (dropping a trailing "_diagram" from the
 * file name) and validates it with ReasonHelper. It then asks through MTBEPropertyDialog which
 * reasoning extensions to use and runs each selected one, collecting MetaMapping results. The
 * mappings are printed to a shared console and then rebuilt as FullEquivalence or
 * ConditionalEquivalence objects inside a new weavingOut.ecore in the project's mtbe-hot folder,
 * followed by a weavingOut.amw.prop metadata file. The workbench window cached by init is needed
 * by run for the editor lookup and dialog shells.
 */
package org.pelvolix.mtbe4.project.actions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.weaver.core.WeaverXMLMetadata;
import org.eclipse.weaver.core.data.WovenModelDescriptor;
import org.pelvolix.mtbe4.project.ExtensionReasoning;
import org.pelvolix.mtbe4.project.actions.reasoning.Reasoning;
import org.pelvolix.mtbe4.project.wizards.MTBEPropertyDialog;

/**
 * Our sample action implements workbench action delegate. The action proxy will
 * be created by the workbench and shown in the UI. When the user tries to use
 * the action, this delegate will be created and execution will be delegated to
 * it.
 * 
 * @see IWorkbenchWindowActionDelegate
 */
public class ReasonAction implements IWorkbenchWindowActionDelegate {
	/**
	 * Set once by init and read by run to reach the active editor and the shell for dialogs; run
	 * assumes init has already been called.
	 */
	private IWorkbenchWindow window;

	/**
	 * The constructor.
	 */
	public ReasonAction() {
	}

	/**
	 * The action has been activated. The argument of the method represents the
	 * 'real' action sitting in the workbench UI.
	 * 
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void run(IAction action) {

		// One resource set holds the loaded source model; the weaving metamodel and output go into
		// a separate set created later.
		ResourceSet resourceSet = new ResourceSetImpl();
	    
		// load model
		IEditorPart editor = window.getActivePage().getActiveEditor();
		// Only editors backed by a workspace file can be reasoned on; anything else, or no open
		// editor, ends the action after an information dialog.
		if (editor == null || !(editor.getEditorInput() instanceof FileEditorInput)) {
			MessageDialog.openInformation(window.getShell(), "MTBE Reasoning", "Selected file is not a valid MTBE model file");
			return;
		}
		IFile file = ((FileEditorInput)editor.getEditorInput()).getFile();
		String filepath;
		
		// A diagram file is mapped to its model file by cutting the 8 characters of "_diagram" off
		// the path, so "/p/models/a.mtbe_diagram" becomes "/p/models/a.mtbe".
		if (file.getName().endsWith("_diagram")) {
			 filepath = file.getFullPath().toString().substring(0, file.getFullPath().toString().length()-8);
		} else {
			filepath = file.getFullPath().toString();
		}
	    // The path is encoded into a platform resource URI and loaded on demand, so an unreadable
	    // file surfaces as an exception from getResource, not as a null.
	    URI modelurl = URI.createPlatformResourceURI(filepath, true);
	    Resource model = resourceSet.getResource(modelurl, true);
	    
	    // validate model
	    ReasonHelper helper = new ReasonHelper(model);
	    // The same helper is later passed to every reasoning and used to look up mappings by
	    // source class, so it is built once from the loaded model.
	    boolean valid = helper.validate();
	    if (!valid) {
	    	MessageDialog.openInformation(
					window.getShell(),
					"MTBE Reasoning",
					"Selected file is not a valid MTBE model file");
			return;	
	    }
		// initialize console
		MessageConsole abiConsole = this.findConsole("abiConsole");
		// findConsole reuses a console with this name if one is already open, so repeated runs
		// write into the same view.
		MessageConsoleStream console = abiConsole.newMessageStream();
		console.println("console (Action) initialized");		
		
	    MTBEPropertyDialog dialog = new MTBEPropertyDialog(window.getShell(), "Reasonings", "Choose reasoning algorithms:");
	    // The dialog is given the file so the algorithm choices can be tied to it; the loop below
	    // reads them back as persistent properties of this same file.
	    dialog.setFile(file);
		dialog.create();
		// Everything after this point, including creating and saving the weaving model, happens
		// only when the dialog is confirmed.
		if (dialog.open() == Window.OK) {
        
			// This one vector is handed to every selected reasoning in turn, so the same instance
			// is shared across all rounds of this run.
			Vector<EObject> found = new Vector<EObject>();

	        console.println("*************** start reasoning ***************");
	        
			// get reasoning extensions
			ExtensionReasoning[] rs = ExtensionReasoning.loadExtensions();
			Vector<MetaMapping> metaMappings = new Vector<MetaMapping>();
			
	        // execute algorithms
	        Reasoning r;
	        // The flag is not reset for each extension, so when reading the property throws a
	        // CoreException it keeps the value from the previous extension.
	        Boolean resoningSelected = false;
	        for (ExtensionReasoning er : rs) {
	        	// check if reasoning is selected
	        	try {
	        		// Each extension is looked up under an empty-qualifier property named by its
	        		// reasoning id, and the stored string is parsed with Boolean.valueOf, so
	        		// anything other than "true" (case-insensitive) counts as not selected.
	        		resoningSelected = Boolean.valueOf(file.getPersistentProperty(new QualifiedName("", er.getReasoningId())).toString());
				} catch (CoreException e) {
					e.printStackTrace();
				}
				if (resoningSelected) {
					r = er.getReasoning();
					// Mappings from all selected reasonings are appended in extension order;
					// duplicates across algorithms are not removed.
					Vector<MetaMapping> roundMappings = r.doReasoning(model, helper, found);
					metaMappings.addAll(roundMappings);
				}
	        }
	
			for (MetaMapping mm : metaMappings) {
	        	// Produces lines such as "Book IS ALWAYS MAPPED TO Publication IF CONTAINER IS
	        	// Library"; a container condition, when present, suppresses the feature
	        	// conditions.
	        	console.print(mm.getFrom().getName() + " IS ALWAYS MAPPED TO " + mm.getTo().getName());
	        	if (mm.getContainingClass() != null)
	        		console.print(" IF CONTAINER IS " + mm.getContainingClass().getName());
	        	else {
		        	// Each set or unset feature is printed on its own line after the heading, so a
		        	// mapping with conditions spans several console lines.
		        	if (mm.getSetFeatures() != null && mm.getSetFeatures().size()>0) {
		        		console.print(" IF FEATURES ARE SET: ");
			        	for (EStructuralFeature f : mm.getSetFeatures())
		        		console.println(" " + f.getName());        		
		        	}
		        	if (mm.getUnsetFeatures() != null && mm.getUnsetFeatures().size()>0) {
		        		console.print(" IF FEATURES ARE NOT SET: ");
			        	for (EStructuralFeature f : mm.getUnsetFeatures())
		        		console.println(" " + f.getName());        		
		        	}
	        	}
	        	
	        	// Ends the line of a mapping that has neither a container nor feature conditions,
	        	// and adds a blank line after the others.
	        	console.println();	
	        }
	        
	        console.println("*************** reasoning done ***************");

	        ResourcesPlugin.getPlugin().getPluginPreferences().getString("Model1Name");
	        ResourcesPlugin.getPlugin().getPluginPreferences().getString("Model2Name");
	
	        // load weaving metamodel
	        ResourceSet weavingSet = new ResourceSetImpl();
		    getClass().getResource("/mtbe-hot/metamodel/weavingmodel.ecore");
	        Resource weavingMeta = null;
		    try {
		    	// The weaving metamodel is read from the current project. A failure is printed and
		    	// ends the action.
		    	URI u = URI.createPlatformResourceURI("/" + file.getProject().getName() + "/mtbe-hot/metamodel/weavingmodel.ecore", true);
		    	// Any failure to load the metamodel from the project's mtbe-hot/metamodel folder
		    	// is caught by the broad catch below, so no weaving model is created in that case.
		    	weavingMeta = weavingSet.getResource(u, true);
		    } catch (Exception e) {
		    	console.println("EXCE: " + e);
		    	return;
		    }
	
		    // let's generate the weaving model
		    EcoreHelper eHelper = new EcoreHelper();
		    
			// Packages are tried in this order, and the first one found supplies ModelRef,
			// ElementRef and LinkEnd.
			EPackage baseExt = eHelper.getPackage("mw_base_extension2", weavingMeta);
			if (baseExt == null) baseExt = eHelper.getPackage("mw_base_ext", weavingMeta);
			if (baseExt == null) baseExt = eHelper.getPackage("mwcore", weavingMeta);
			// The mw_mtbe package supplies MTBEModel and both equivalence classes, while baseExt
			// supplies ModelRef, ElementRef and LinkEnd; objects are created through each
			// package's own factory.
			EPackage fullCond = eHelper.getPackage("mw_mtbe", weavingMeta);
			
		    IPath weavingModelPath = file.getProject().getFullPath();
			// The output lands in the mtbe-hot folder of the edited file's project, wherever the
			// file sits: "/p/models/a.mtbe" gives "/p/mtbe-hot/weavingOut.ecore".
			weavingModelPath = weavingModelPath.append("/mtbe-hot/weavingOut.ecore");
			// The resource is only created here and is written to disk by the save further down;
			// an existing weavingOut.ecore at that path is overwritten then.
			Resource weavingModel = weavingSet.createResource(URI.createPlatformResourceURI(weavingModelPath.toString(), true));
			EClass modelMeta = eHelper.getClass("MTBEModel", fullCond);
			EObject modelInst = fullCond.getEFactoryInstance().create(modelMeta);
			// The MTBEModel instance is the single root of the resource; every equivalence built
			// below is added to its ownedElement list.
			weavingModel.getContents().add(modelInst);
		
			// create left and right model reference
			EClass modelRefMeta = eHelper.getClass("ModelRef", baseExt);
			
			// The left ModelRef stands for the source metamodel mmA.ecore and owns the ElementRefs
			// of every left-side end created later.
			EObject leftModelRefInst = baseExt.getEFactoryInstance().create(modelRefMeta);
			modelInst.eSet(modelMeta.getEStructuralFeature("leftModel"), leftModelRefInst);
			leftModelRefInst.eSet(modelRefMeta.getEStructuralFeature("ref"), "/mtbe-hot/metamodel/mmA.ecore");
			leftModelRefInst.eSet(modelRefMeta.getEStructuralFeature("name"), "leftModel");
		
			// The right ModelRef mirrors the left one for mmB.ecore and owns the right-side
			// ElementRefs.
			EObject rightModelRefInst = baseExt.getEFactoryInstance().create(modelRefMeta);
			modelInst.eSet(modelMeta.getEStructuralFeature("rightModel"), rightModelRefInst);
			rightModelRefInst.eSet(modelRefMeta.getEStructuralFeature("ref"), "/mtbe-hot/metamodel/mmB.ecore");					
			rightModelRefInst.eSet(modelRefMeta.getEStructuralFeature("name"), "rightModel");
		
			// set up and save model
			EClass fullEquivalence = eHelper.getClass("FullEquivalence", fullCond);
			EClass condEquivalence = eHelper.getClass("ConditionalEquivalence", fullCond);
			EClass elementRefMeta = eHelper.getClass("ElementRef", baseExt);
				
			// These features are resolved once by name before the loop and reused for every
			// mapping; a name absent from the metamodel yields null here.
			EStructuralFeature condEquivalenceHasFeature = condEquivalence.getEStructuralFeature("hasFeature");
			
			// FullEquivalence and ConditionalEquivalence each declare their own ownedReferences
			// and ownedAttributes features, so both pairs are looked up separately.
			EStructuralFeature ownedElement = modelMeta.getEStructuralFeature("ownedElement");
			EStructuralFeature ownedReferences = fullEquivalence.getEStructuralFeature("ownedReferences");
			EStructuralFeature ownedAttributes = fullEquivalence.getEStructuralFeature("ownedAttributes");
			EStructuralFeature ownedReferencesCond = condEquivalence.getEStructuralFeature("ownedReferences");
			EStructuralFeature ownedAttributesCond = condEquivalence.getEStructuralFeature("ownedAttributes");
			// create weaving model definition
			for (MetaMapping mm : metaMappings) {	
				// MAPPING_MATCH_ALWAYS becomes a FullEquivalence and MAPPING_FEATURE_DIFFERENCE a
				// ConditionalEquivalence. Mappings of any other type are printed above but add
				// nothing to the weaving model.
				if (mm.getType() == MetaMapping.MAPPING_MATCH_ALWAYS) {
					// full equivalence
					EObject eo = createFullEquivalence(eHelper, fullCond, baseExt,
							mm, modelMeta, modelInst, leftModelRefInst,
							rightModelRefInst, modelRefMeta);

					// add fullEquivalence to owned
					List ownedAttrInst = (List)modelInst.eGet(ownedElement);
					// The class-level equivalence is attached to the model before its feature
					// equivalences are filled in.
					ownedAttrInst.add(eo);

					// get references and attributes and refer the mapped meta-classes
					EClass sourceElement = mm.getFrom();
									
					// Inherited references are included, so a reference declared on a supertype of
					// the source class is matched too.
					for (EReference eref : sourceElement.getEAllReferences()) {
						try {
							// find a meta mapping matching the reference meta class
							EClass targetMeta1 = (EClass)eref.getEType();
							// Only the first MATCH_ALWAYS mapping from the reference's type is
							// used; if the type has no such mapping, the reference gets no
							// equivalence.
							Vector<MetaMapping> mmRefs = helper.getAllMetaMappingsFrom(targetMeta1, metaMappings, MetaMapping.MAPPING_MATCH_ALWAYS);
							if (mmRefs.size() > 0) {
								// The class that the reference's type maps to, together with the
								// mapping's target class, is passed to getReferencesOfType to find
								// the counterpart reference.
								EClass targetMeta2 = mmRefs.elementAt(0).getTo();
									
								// if found, get mapped end (actually, the end that mapped to the mapped source
								Vector<EReference> references  = eHelper.getReferencesOfType(targetMeta2, mm.getTo());
									
								// if a mapped target exists, add a fullConstraint
								if (references.size() == 1) {
									// A nested equivalence is added only when exactly one
									// candidate is returned; zero or several candidates leave the
									// reference unmatched rather than picking one.
									EObject eoc = createFullEquivalenceFromFeature(eHelper, fullCond,
											baseExt, mm.getFrom(), mm.getTo(),
											eref, references.elementAt(0),
											modelMeta, modelInst,
											leftModelRefInst, rightModelRefInst,
											modelRefMeta);

									List ownedReferencesInst = (List)eo.eGet(ownedReferences);
									// Feature equivalences go into the class equivalence's
									// ownedReferences, not into the model root.
									ownedReferencesInst.add(eoc);
								}
							}
						} catch (ClassCastException cce) {
						}
					}

					// do the same for attributes (but first test attributes with the same name
					for (EAttribute eattr : sourceElement.getEAllAttributes()) {
						// A ClassCastException from the cast below is caught here, and the
						// same-name match further down is then tried for this attribute.
						try {
							// An attribute's type is an EDataType, which is not an EClass, so this
							// cast normally throws and control passes to the same-name match
							// below.
							EClass targetMeta1 = (EClass)eattr.getEType();
							Vector<MetaMapping> mmRefs = helper.getAllMetaMappingsFrom(targetMeta1, metaMappings, MetaMapping.MAPPING_MATCH_ALWAYS);
							if (mmRefs.size() > 0) {
								EClass targetMeta2 = mmRefs.elementAt(0).getTo();
									
								// if found, get mapped end (actually, the end that mapped to the mapped source
								Vector<EAttribute> attributes = eHelper.getAttributesOfType(targetMeta2, mm.getTo());
									
								// if a mapped target exists, add a fullConstraint
								if (attributes.size() == 1) {
									EObject eoc = createFullEquivalenceFromFeature(eHelper, fullCond,
											baseExt, mm.getFrom(), mm.getTo(),
											eattr, attributes.elementAt(0),
											modelMeta, modelInst,
											leftModelRefInst, rightModelRefInst,
											modelRefMeta);
	
									List ownedAttributesInst = (List)eo.eGet(ownedAttributes);
									ownedAttributesInst.add(eoc);
									// A matched attribute skips the same-name search, so it is
									// never paired twice through both paths.
									continue;
								}
							}
							
						} catch (ClassCastException cce) {
						}
						
						// now create full equivalence between attributes with the same name and type
						EClassifier targetMeta1 = eattr.getEType();
						// An attribute pairs with a target attribute only when both the name and
						// the exact type object match; each match adds its own equivalence, for
						// example Book.title and Publication.title, both EString, give
						// "title2title".
						for (EAttribute meta2attrib : mm.getTo().getEAllAttributes()) {
							if ((targetMeta1 == meta2attrib.getEType()) 
									&& eattr.getName().equals(meta2attrib.getName())) { 
								// if x.name and y.name have same type (title and name -> String
								EObject eoc = createFullEquivalenceFromFeature(eHelper, fullCond,
										baseExt, mm.getFrom(), mm.getTo(),
										eattr, meta2attrib, 
										modelMeta, modelInst, 
										leftModelRefInst, rightModelRefInst, 
										modelRefMeta);

								List ownedAttributesInst = (List)eo.eGet(ownedAttributes);
								ownedAttributesInst.add(eoc);																						
							}
						}
					}
					System.out.println("---------> here 2.end");
					
				} else if (mm.getType() == MetaMapping.MAPPING_FEATURE_DIFFERENCE) {
					// conditional equivalence
					EObject eo = createConditionalEquivalence(eHelper, fullCond, baseExt,
							mm, modelMeta, modelInst, leftModelRefInst,
							rightModelRefInst, modelRefMeta);

					// add conditional equivalence to owned
					List ownedAttrInst = (List)modelInst.eGet(ownedElement);
										
					// create feature condition, if there is any
					if (mm.getSetFeatures() != null 
							&& mm.getSetFeatures().size() > 0
							&& mm.getSetFeatures().elementAt(0) != null) {
						// Only the first set feature becomes the condition; any further set
						// features and all unset features are not written to the weaving model.
						EClass linkEndMeta = eHelper.getClass("LinkEnd", baseExt);
						EObject linkEndInst = baseExt.getEFactoryInstance().create(linkEndMeta);
						EObject elementRefInst = baseExt.getEFactoryInstance().create(elementRefMeta);
						// The condition points at the feature inside the source class, so for
						// source Book and set feature isbn the ref is "//Book/isbn".
						elementRefInst.eSet(elementRefMeta.getEStructuralFeature("ref"), 
								"//" + mm.getFrom().getName() + "/" + mm.getSetFeatures().elementAt(0).getName());
						linkEndInst.eSet(linkEndMeta.getEStructuralFeature("name"), 
								mm.getSetFeatures().elementAt(0).getName());
						linkEndInst.eSet(linkEndMeta.getEStructuralFeature("element"), elementRefInst);
						
						List ownedRefs = (List)leftModelRefInst.eGet(modelRefMeta.getEStructuralFeature("ownedElementRef"));
						// The ElementRef behind the condition is owned by the left ModelRef, like
						// every other left-side element reference.
						ownedRefs.add(elementRefInst);
						
						// hasFeature holds the LinkEnd, which in turn holds the ElementRef through
						// its element feature.
						eo.eSet(condEquivalenceHasFeature, linkEndInst);
						
					}
					// Unlike the full-equivalence branch, this equivalence is added to the model
					// only after its feature condition has been set.
					ownedAttrInst.add(eo);

					// get references and attributes and refer the mapped meta-classes
					EClass sourceElement = mm.getFrom();
					
					// Same reference matching as in the full-equivalence branch, but results are
					// stored under the conditional class's own ownedReferences feature.
					for (EReference eref : sourceElement.getEAllReferences()) {
						try {
							// find a meta mapping matching the reference meta class
							EClass targetMeta1 = (EClass)eref.getEType();
							Vector<MetaMapping> mmRefs = helper.getAllMetaMappingsFrom(targetMeta1, metaMappings, MetaMapping.MAPPING_MATCH_ALWAYS);
							
							// Without a MATCH_ALWAYS mapping for the reference's type there is
							// nothing to pair with, so the reference is skipped.
							if (mmRefs.size() > 0) {
								EClass targetMeta2 = mmRefs.elementAt(0).getTo();

								// if found, get mapped end (actually, the end that mapped to the mapped source
								Vector<EReference> references  = eHelper.getReferencesOfType(targetMeta2, mm.getTo());

								// if a mapped target exists, add a fullConstraint
								if (references.size() == 1) {
									// A single candidate reference in the target class yields a
									// full equivalence nested inside this conditional one.
									EObject eoc = createFullEquivalenceFromFeature(eHelper, fullCond,
											baseExt, mm.getFrom(), mm.getTo(),
											eref, references.elementAt(0),
											modelMeta, modelInst,
											leftModelRefInst, rightModelRefInst,
											modelRefMeta);

									List ownedReferencesInst = (List)eo.eGet(ownedReferencesCond);
									ownedReferencesInst.add(eoc);
								}
							}
						} catch (ClassCastException cce) {
						}
					}

					// do the same for attributes (but first test attributes with the same name
					for (EAttribute eattr : sourceElement.getEAllAttributes()) {
						try {
							// As above, an attribute's EDataType makes this cast throw in the
							// usual case, which leads to the same-name match below.
							EClass targetMeta1 = (EClass)eattr.getEType();
							
							Vector<MetaMapping> mmRefs = helper.getAllMetaMappingsFrom(targetMeta1, metaMappings, MetaMapping.MAPPING_MATCH_ALWAYS);
							if (mmRefs.size() > 0) {
								EClass targetMeta2 = mmRefs.elementAt(0).getTo();
															
								// if found, get mapped end (actually, the end that mapped to the mapped source
								Vector<EAttribute> attributes = eHelper.getAttributesOfType(targetMeta2, mm.getTo());
									
								// if a mapped target exists, add a fullConstraint
								if (attributes.size() == 1) {
									EObject eoc = createFullEquivalenceFromFeature(eHelper, fullCond,
											baseExt, mm.getFrom(), mm.getTo(),
											eattr, attributes.elementAt(0),
											modelMeta, modelInst,
											leftModelRefInst, rightModelRefInst,
											modelRefMeta);

									List ownedAttributesCondInst = (List)eo.eGet(ownedAttributesCond);
									ownedAttributesCondInst.add(eoc);
									// Skips the same-name search for an attribute already paired
									// through a mapped type.
									continue;
								}
							}
							
						} catch (ClassCastException cce) {
							System.out.println(cce);
						}
						
						// Fallback pairing by identical name and identical type object, as in the
						// full-equivalence branch.
						EClassifier targetMeta1 = eattr.getEType();
						System.out.println("here 10.3");
						for (EAttribute meta2attrib : mm.getTo().getEAllAttributes()) {
							System.out.println("here 10.4");
							if ((targetMeta1 == meta2attrib.getEType()) 
									&& eattr.getName().equals(meta2attrib.getName())) { 
								System.out.println("here 10.5");
								// The nested pair is a FullEquivalence even inside a
								// ConditionalEquivalence; only the outer class-level object
								// carries the condition.
								EObject eoc = createFullEquivalenceFromFeature(eHelper, fullCond,
										baseExt, mm.getFrom(), mm.getTo(),
										eattr, meta2attrib, modelMeta,
										modelInst, leftModelRefInst,
										rightModelRefInst, modelRefMeta);
								System.out.println("here 10.6: " + eoc);
								List ownedAttributesCondInst = (List)eo.eGet(ownedAttributesCond);
								System.out.println("here 10.6.1: " + ownedAttributesCondInst);
								ownedAttributesCondInst.add(eoc);
								System.out.println("here 10.7");
							}
						}			
						System.out.println("here 10.8");
					}
				}
			}
			
			// save weaving model
			try {
				// Save options passed to the XMI serializer; only the schema location flag is set.
				Map options = new HashMap(); 
				// writes xsi:schemaLocation for the metamodels used
				options.put(XMLResource.OPTION_SCHEMA_LOCATION, Boolean.TRUE);
				// Writes the whole resource, including every equivalence and ElementRef added
				// since it was created; an IOException is reported on the console and the .prop
				// file is still written afterwards.
				weavingModel.save(options);
				console.println("saved weavingModel");
			} catch (IOException e) {
				console.println("cannot save: " + e);
			}

			// generate amw.prop file

			String absProjectLoc = file.getProject().getLocation().toString();
			
			// Built from the project's file-system location rather than from weavingModelPath; both
			// lie in the project's mtbe-hot folder, so this file sits beside weavingOut.ecore.
			String propPath = absProjectLoc
			+ "/mtbe-hot/weavingOut.amw.prop";
			// The absolute file-system path is used because the metadata file is written with
			// java.io.File, outside the workspace API.
			console.println("propPath: " + propPath);
						
			try {
				
				File f = new File(propPath);

				console.println("new File ... " + file.getFullPath().toString());
			
				// The metadata writer is bound to the .prop file here; the file itself is produced
				// by createXMLConfigFile below.
				WeaverXMLMetadata weaverXMLMetadata = new WeaverXMLMetadata(f);
				
				List<WovenModelDescriptor> modelsList = new ArrayList<WovenModelDescriptor>();
				// Descriptor ids "0" and "1" and reference names match the leftModel and
				// rightModel ModelRefs created earlier, with metamodel paths built from the
				// project name.
				modelsList.add(createWovenModelDecriptors("0", "leftModel", "DefaultWovenPanelExtension", "leftModel", "ModelRef", "null", "/" + file.getProject().getName() + "/mtbe-hot/metamodel/mmA.ecore"));
				modelsList.add(createWovenModelDecriptors("1", "rightModel", "DefaultWovenPanelExtension", "rightModel", "ModelRef", "null", "/" + file.getProject().getName() + "/mtbe-hot/metamodel/mmB.ecore"));
				List<String> metamodelExtensions = new ArrayList<String>();
				
				console.println("create File ... ");
				
				// weavingModelPath is the workspace path of the weaving model saved above. Both
				// extension lists are written empty.
				weaverXMLMetadata.createXMLConfigFile(modelsList, weavingModelPath.toString(), "TransformationWeavingPanelExtension", "Model", 
						metamodelExtensions, new ArrayList<String>(), "/" + file.getProject().getName() + "/mtbe-hot/metamodel/weavingmodel.ecore");
				
			} catch (IOException e) {
				console.println("cannot save: " + e);
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				console.println("cannot save: " + e);
				e.printStackTrace();
			} catch (TransformerException e) {
				console.println("cannot save: " + e);
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Builds the class-level FullEquivalence for one mapping, named from and to joined by "2", so
	 * Book mapped to Publication gives "Book2Publication". Each side gets an end object holding an
	 * ElementRef with a ref such as "//Book", and each ElementRef is also added to the
	 * ownedElementRef list of the left or right ModelRef. The caller is responsible for attaching
	 * the returned object to the model root.
	 */
	private EObject createFullEquivalence(EcoreHelper eHelper, EPackage fullCond, EPackage baseExt,
			MetaMapping mm, EClass modelMeta, EObject modelInst, EObject leftModelRefInst,
			EObject rightModelRefInst, EClass modelRefMeta) {
		// get full equivalence elements
		EClass fullEquivalence = eHelper.getClass("FullEquivalence", fullCond);
		EClass fullEquivalenceEnd = eHelper.getClass("FullEquivalenceEnd", fullCond);
		EClass elementRefMeta = eHelper.getClass("ElementRef", baseExt);
		
		// create full equivalence
		EObject eo = fullCond.getEFactoryInstance().create(fullEquivalence);
		EAttribute nameAttr = eHelper.getAttribute("name", fullEquivalence);
		eo.eSet(nameAttr, mm.getFrom().getName() + "2" + mm.getTo().getName());		
				
		EStructuralFeature leftSideFeature	= fullEquivalence.getEStructuralFeature("leftSide");
		EAttribute leftSideNameAttr = eHelper.getAttribute("name", fullEquivalenceEnd);		
		EObject leftSide = fullCond.getEFactoryInstance().create(fullEquivalenceEnd);
		leftSide.eSet(leftSideNameAttr, mm.getFrom().getName());		
		fullEquivalenceEnd.getEStructuralFeature("linkLeftSide");
		// link in model
		EObject leftSideLinkObject = baseExt.getEFactoryInstance().create(elementRefMeta);
		leftSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("name"), mm.getFrom().getName());
		leftSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("ref"), "//" + mm.getFrom().getName());		
		leftSide.eSet(fullEquivalenceEnd.getEStructuralFeature("element"), leftSideLinkObject);

		((List)eo.eGet(leftSideFeature)).add(leftSide);
		((List)leftModelRefInst.eGet(modelRefMeta.getEStructuralFeature("ownedElementRef"))).add(
				leftSideLinkObject);
		
		EStructuralFeature rightSideFeature	= fullEquivalence.getEStructuralFeature("rightSide");
		EAttribute rightSideNameAttr = eHelper.getAttribute("name", fullEquivalenceEnd);		
		EObject rightSide = fullCond.getEFactoryInstance().create(fullEquivalenceEnd);
		rightSide.eSet(rightSideNameAttr, mm.getTo().getName());		
		fullEquivalenceEnd.getEStructuralFeature("linkRightSide");
		EObject rightSideLinkObject = baseExt.getEFactoryInstance().create(elementRefMeta);
		rightSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("name"), mm.getTo().getName());
		rightSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("ref"), "//" + mm.getTo().getName());		
		rightSide.eSet(fullEquivalenceEnd.getEStructuralFeature("element"), rightSideLinkObject);

		((List)eo.eGet(rightSideFeature)).add(rightSide);
		((List)rightModelRefInst.eGet(modelRefMeta.getEStructuralFeature("ownedElementRef"))).add(rightSideLinkObject);

		return eo;
	}		
	
	/**
	 * Builds a FullEquivalence between two features, the inner counterpart of
	 * createFullEquivalence. Names come from the features, so title paired with name gives
	 * "title2name", and refs are built from each feature's declaring class, for example
	 * "//Book/title" and "//Publication/name". For an inherited feature this is the supertype that
	 * declares it, not the mapped class. Both ElementRefs are registered with the matching
	 * ModelRef, and the caller adds the result to ownedReferences or ownedAttributes of a
	 * class-level equivalence.
	 */
	private EObject createFullEquivalenceFromFeature(EcoreHelper eHelper, EPackage fullCond, EPackage baseExt,
			EClass fromClass, EClass toClass, EStructuralFeature from, EStructuralFeature to, 
			EClass modelMeta, EObject modelInst, EObject leftModelRefInst, 
			EObject rightModelRefInst, EClass modelRefMeta) {
		// get full equivalence elements
		EClass fullEquivalence = eHelper.getClass("FullEquivalence", fullCond);
		EClass fullEquivalenceEnd = eHelper.getClass("FullEquivalenceEnd", fullCond);
		EClass elementRefMeta = eHelper.getClass("ElementRef", baseExt);
		
		// create full equivalence
		EObject eo = fullCond.getEFactoryInstance().create(fullEquivalence);
		EAttribute nameAttr = eHelper.getAttribute("name", fullEquivalence);
		eo.eSet(nameAttr, from.getName() + "2" + to.getName());		
				
		EStructuralFeature leftSideFeature	= fullEquivalence.getEStructuralFeature("leftSide");
		EAttribute leftSideNameAttr = eHelper.getAttribute("name", fullEquivalenceEnd);		
		EObject leftSide = fullCond.getEFactoryInstance().create(fullEquivalenceEnd);
		leftSide.eSet(leftSideNameAttr, from.getName());		
		fullEquivalenceEnd.getEStructuralFeature("linkLeftSide");

		EObject leftSideLinkObject = baseExt.getEFactoryInstance().create(elementRefMeta);
		leftSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("name"), from.getName());
		leftSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("ref"), 
				"//" + from.getEContainingClass().getName() + "/" + from.getName());		
		leftSide.eSet(fullEquivalenceEnd.getEStructuralFeature("element"), leftSideLinkObject);

		((List)eo.eGet(leftSideFeature)).add(leftSide);
		((List)leftModelRefInst.eGet(modelRefMeta.getEStructuralFeature("ownedElementRef"))).add(
				leftSideLinkObject);
		
		EStructuralFeature rightSideFeature	= fullEquivalence.getEStructuralFeature("rightSide");
		EAttribute rightSideNameAttr = eHelper.getAttribute("name", fullEquivalenceEnd);		
		EObject rightSide = fullCond.getEFactoryInstance().create(fullEquivalenceEnd);
		rightSide.eSet(rightSideNameAttr, to.getName());		
		fullEquivalenceEnd.getEStructuralFeature("linkRightSide");
		EObject rightSideLinkObject = baseExt.getEFactoryInstance().create(elementRefMeta);
		rightSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("name"), to.getName());
		rightSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("ref"), 
				"//" + to.getEContainingClass().getName() + "/" + to.getName());		
		rightSide.eSet(fullEquivalenceEnd.getEStructuralFeature("element"), rightSideLinkObject);

		((List)eo.eGet(rightSideFeature)).add(rightSide);
		((List)rightModelRefInst.eGet(modelRefMeta.getEStructuralFeature("ownedElementRef"))).add(rightSideLinkObject);

		return eo;
	}		
	
	/**
	 * Builds the class-level ConditionalEquivalence in the same shape as createFullEquivalence,
	 * but from ConditionalEquivalence and ConditionalEquivalenceEnd. The name follows the same
	 * "From2To" rule, and refs are "//" plus the class name on each side. It leaves hasFeature
	 * unset; run fills that in afterwards from the mapping's first set feature.
	 */
	private EObject createConditionalEquivalence(EcoreHelper eHelper, EPackage fullCond,
			EPackage baseExt, MetaMapping mm, EClass modelMeta,
			EObject modelInst, EObject leftModelRefInst,
			EObject rightModelRefInst, EClass modelRefMeta) {
		// get conditional equivalence elements
		EClass condEquivalence = eHelper.getClass("ConditionalEquivalence", fullCond);
		EClass condEquivalenceEnd = eHelper.getClass("ConditionalEquivalenceEnd", fullCond);
		EClass elementRefMeta = eHelper.getClass("ElementRef", baseExt);
		
		// create conditional equivalence
		EObject eo = fullCond.getEFactoryInstance().create(condEquivalence);
		EAttribute nameAttr = eHelper.getAttribute("name", condEquivalence);
		eo.eSet(nameAttr, mm.getFrom().getName() + "2" + mm.getTo().getName());		
				
		EStructuralFeature leftSideFeature	= condEquivalence.getEStructuralFeature("leftSide");
		EAttribute leftSideNameAttr = eHelper.getAttribute("name", condEquivalenceEnd);		
		EObject leftSide = fullCond.getEFactoryInstance().create(condEquivalenceEnd);
		leftSide.eSet(leftSideNameAttr, mm.getFrom().getName());
		condEquivalenceEnd.getEStructuralFeature("linkLeftSide");
		EObject leftSideLinkObject = baseExt.getEFactoryInstance().create(elementRefMeta);
		leftSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("name"), mm.getFrom().getName());
		leftSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("ref"), "//" + mm.getFrom().getName());		
		leftSide.eSet(condEquivalenceEnd.getEStructuralFeature("element"), leftSideLinkObject);

		((List)eo.eGet(leftSideFeature)).add(leftSide);
		((List)leftModelRefInst.eGet(modelRefMeta.getEStructuralFeature("ownedElementRef"))).add(leftSideLinkObject);
		
		EStructuralFeature rightSideFeature	= condEquivalence.getEStructuralFeature("rightSide");
		EAttribute rightSideNameAttr = eHelper.getAttribute("name", condEquivalenceEnd);		
		EObject rightSide = fullCond.getEFactoryInstance().create(condEquivalenceEnd);
		rightSide.eSet(rightSideNameAttr, mm.getTo().getName());		
		condEquivalenceEnd.getEStructuralFeature("linkRightSide");
		EObject rightSideLinkObject = baseExt.getEFactoryInstance().create(elementRefMeta);
		rightSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("name"), mm.getTo().getName());
		rightSideLinkObject.eSet(elementRefMeta.getEStructuralFeature("ref"), "//" + mm.getTo().getName());		
		rightSide.eSet(condEquivalenceEnd.getEStructuralFeature("element"), rightSideLinkObject);

		((List)eo.eGet(rightSideFeature)).add(rightSide);
		((List)rightModelRefInst.eGet(modelRefMeta.getEStructuralFeature("ownedElementRef"))).add(rightSideLinkObject);

		return eo;
	}
	
	/**
	 * Copies each argument into the descriptor setter of the same name and returns the filled
	 * descriptor; no argument is checked or changed, so the string "null" passed by run is stored
	 * as given.
	 */
	private WovenModelDescriptor createWovenModelDecriptors(String id, String nameProperty, String panel, String referenceName, String wModelRef, String modelFile, String metamodelFile){
		WovenModelDescriptor wovenModelDescriptor = new WovenModelDescriptor();
		wovenModelDescriptor.setId(id);
		wovenModelDescriptor.setNameProperty(nameProperty);
		wovenModelDescriptor.setPanel(panel);
		wovenModelDescriptor.setReferenceName(referenceName);
		wovenModelDescriptor.setWModelRef(wModelRef);
		wovenModelDescriptor.setModelFile(modelFile);
		wovenModelDescriptor.setMetamodelFile(metamodelFile);
		
		return wovenModelDescriptor;
	}

	/**
	 * Selection in the workbench has been changed. We can change the state of
	 * the 'real' action here if we want, but this can only happen after the
	 * delegate has been created.
	 * 
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * We can use this method to dispose of any system resources we previously
	 * allocated.
	 * 
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	@Override
	public void dispose() {
	}

	/**
	 * We will cache window object in order to be able to provide parent shell
	 * for the message dialog.
	 * 
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	@Override
	public void init(IWorkbenchWindow window) {
		// Kept so that run, which receives only the action, can reach the window's active page and
		// shell.
		this.window = window;
		
	}

    /**
     * Returns the first open console whose name equals the argument, or creates, registers and
     * returns a new MessageConsole without an image. A console found by name is cast to
     * MessageConsole, so it must be of that type. Lookup and creation both go through the
     * ConsolePlugin console manager.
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
