/*
 * Merges two GMF mapping models into one diagram definition and writes the result as .ecore,
 * .gmfgraph, .gmfmap, .gmftool and .genmodel files under the container's model folder, then runs
 * EMF code generation. mergeMapFiles drives everything: it creates the target resources, loads
 * both source maps, builds a root package with one subpackage per side plus a mapping subpackage,
 * and moves each node and link mapping into the merged mapping while copying the domain classes
 * they name. All copies come from one shared Copier and are recorded in hashCopied, keyed by the
 * original class, so a class reached from several mappings is copied once and later lookups reuse
 * that copy. copyNodeMapping walks node mappings recursively, copyMyReferences then repoints
 * references and attribute types at copies, and Copier.copyReferences runs last before the
 * resources are saved. hashCopied and copier are created once in the constructor and never
 * cleared.
 */
package org.pelvolix.mtbe4.project.wizards;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.emf.codegen.ecore.Generator;
import org.eclipse.emf.codegen.ecore.genmodel.GenModel;
import org.eclipse.emf.codegen.ecore.genmodel.GenModelFactory;
import org.eclipse.emf.codegen.ecore.genmodel.GenPackage;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.ETypedElement;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.gmfgraph.Canvas;
import org.eclipse.gmf.gmfgraph.ColorConstants;
import org.eclipse.gmf.gmfgraph.Compartment;
import org.eclipse.gmf.gmfgraph.Connection;
import org.eclipse.gmf.gmfgraph.ConstantColor;
import org.eclipse.gmf.gmfgraph.FigureDescriptor;
import org.eclipse.gmf.gmfgraph.FigureGallery;
import org.eclipse.gmf.gmfgraph.GMFGraphFactory;
import org.eclipse.gmf.gmfgraph.PolylineConnection;
import org.eclipse.gmf.mappings.CanvasMapping;
import org.eclipse.gmf.mappings.ChildReference;
import org.eclipse.gmf.mappings.CompartmentMapping;
import org.eclipse.gmf.mappings.FeatureLabelMapping;
import org.eclipse.gmf.mappings.GMFMapFactory;
import org.eclipse.gmf.mappings.LabelMapping;
import org.eclipse.gmf.mappings.LinkMapping;
import org.eclipse.gmf.mappings.Mapping;
import org.eclipse.gmf.mappings.NodeMapping;
import org.eclipse.gmf.mappings.TopNodeReference;
import org.eclipse.gmf.tooldef.CreationTool;
import org.eclipse.gmf.tooldef.GMFToolFactory;
import org.eclipse.gmf.tooldef.ToolGroup;
import org.eclipse.gmf.tooldef.ToolRegistry;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class GraphMerger {
	/**
	 * Stream into the console named abiConsole; it is null until initializeConsole runs, so
	 * anything that prints needs mergeMapFiles to have called that first.
	 */
	private MessageConsoleStream out;
	private File mapFile1;
	private File mapFile2;
	/**
	 * Side names: they name the two subpackages and tool groups, prefix containment references
	 * copied onto the Diagram class and, upper-cased, name the per-side Super interfaces.
	 */
	private String mapName1;
	private String mapName2;
	/**
	 * Base name of every output file and of the root package, built as mapName1 + "2" + mapName2;
	 * for sides "a" and "b" it is "a2b", giving model/a2b.ecore, model/a2b.gmfmap and so on.
	 */
	private String name2name;
	private IContainer container;
	/**
	 * Holds the two loaded source maps, and writeGenModel adds the genmodel resource to it; the
	 * four merged resources are made from the factory registry and are not added here.
	 */
	private ResourceSet resourceSet;
	/**
	 * Source resources whose mapping objects are moved, not copied, into the merged models, so
	 * these models change in memory but are never saved.
	 */
	private Resource map1;
	private Resource map2;
	private Resource mapMerged;
	private Resource graphMerged;
	private Resource ecoreMerged;
	private Resource toolMerged;
	/**
	 * Kept so writeGenModel can list the .ecore file as the genmodel's foreign model.
	 */
	private URI ecoreModelURI;
	/**
	 * Shared by every copy made in this class, so copier.copyReferences at the end of
	 * mergeMapFiles can fill the non-containment references of all copied objects in one go.
	 */
	private EcoreUtil.Copier copier;
	/**
	 * The abstract Super interface that both side interfaces extend; copyMyReferences uses it to
	 * tell which side a copied class belongs to.
	 */
	private EClass superClass;
	/**
	 * Maps each original domain class to its copy in the merged metamodel; a null lookup means not
	 * yet copied, and every branch that copies a class records it here so later mappings reuse
	 * that one copy.
	 */
	private Hashtable<EObject,EObject> hashCopied;
	/**
	 * Only stores the inputs and builds name2name; nothing is loaded or created until
	 * mergeMapFiles runs.
	 */
	public GraphMerger(IContainer container, File mapFile1, File mapFile2, 
					   String mapName1, String mapName2){
		resourceSet = new ResourceSetImpl();
		copier = new EcoreUtil.Copier();
		hashCopied = new Hashtable<EObject, EObject>();
		this.mapFile1 = mapFile1;
		this.mapFile2 = mapFile2;
		this.mapName1 = mapName1;
		this.mapName2 = mapName2;
		this.container = container;
		name2name = mapName1+"2"+mapName2;
	}
	private void initializeConsole(){
		// An existing console of that name is reused, so repeated merges print into the same view.
		MessageConsole myConsole = findConsole("abiConsole");
		out = myConsole.newMessageStream();
	}
	/** creates the .ecore resource for the merged meta elements */
	private void createEcoreResource() {
		// Project-relative platform URI with encoding enabled, e.g. container /p gives
		// /p/model/a2b.ecore; the resource is only created here and is written when mergeMapFiles
		// saves it.
		ecoreModelURI  = URI.createPlatformResourceURI(container.getFullPath().toString() + "/model/" + name2name + ".ecore", true);
		ecoreMerged = Resource.Factory.Registry.INSTANCE.getFactory(ecoreModelURI).createResource(ecoreModelURI);
	}
	/** creates the final .gmfmap resource for the merged map */
	private void createMapResource() {
		URI mapModelURI  = URI.createPlatformResourceURI(container.getFullPath().toString() + "/model/" + name2name + ".gmfmap", true);
		// Created outside resourceSet, unlike the two sources loaded below.
		mapMerged = Resource.Factory.Registry.INSTANCE.getFactory(mapModelURI).createResource(mapModelURI);
		URI fileURI1 = URI.createFileURI(mapFile1.getAbsolutePath());
		// Demand-loads the map from its file system path; a load failure propagates out of
		// mergeMapFiles, as this runs before its try block.
		map1 = resourceSet.getResource(fileURI1, true);
		URI fileURI2 = URI.createFileURI(mapFile2.getAbsolutePath());
		map2 = resourceSet.getResource(fileURI2, true);
		// Objects are moved out of the source files below, so every reference into them is
		// resolved while their paths still hold.
		EcoreUtil.resolveAll(resourceSet);
	}
	/** creates the .gmfgraph resource for the final graph */
	private void createGraphResource() {
		URI graphModelURI  = URI.createPlatformResourceURI(container.getFullPath().toString() + "/model/" + name2name + ".gmfgraph", true);
		graphMerged = Resource.Factory.Registry.INSTANCE.getFactory(graphModelURI).createResource(graphModelURI);
	}
	/** creates the .gmftool resource for the final graph */
	private void createToolResource() {
		URI graphModelURI  = URI.createPlatformResourceURI(container.getFullPath().toString() + "/model/" + name2name + ".gmftool", true);
		toolMerged = Resource.Factory.Registry.INSTANCE.getFactory(graphModelURI).createResource(graphModelURI);
	}
	/** merges the two given graphs and creates a new combined graph; false if a save failed */
	public boolean mergeMapFiles(){
		// Order matters: the console must exist before any println, and every resource, including
		// the loaded sources, before objects are moved into them.
		this.initializeConsole();
		createEcoreResource();
		createMapResource();
		createGraphResource();
		createToolResource();
		GMFMapFactory mapFactory = GMFMapFactory.eINSTANCE;
		// The single root of the merged .gmfmap.
		Mapping mapping = mapFactory.createMapping();
		mapMerged.getContents().add(mapping);
		
		Mapping mapping1 = null;
		// Takes the last Mapping among the resource's roots; if there is none, mapping1 stays null
		// and the first loop over its nodes throws a NullPointerException.
		for (EObject eo:map1.getContents()){
			if (eo instanceof Mapping)	mapping1 = (Mapping) eo;
		}
		Mapping mapping2 = null;
		for (EObject eo:map2.getContents()){
			if (eo instanceof Mapping)	mapping2 = (Mapping) eo;
		}
		
		// One canvas and one figure gallery receive every node, connection, label, compartment and
		// figure descriptor moved from either side.
		Canvas canv  = GMFGraphFactory.eINSTANCE.createCanvas();
		graphMerged.getContents().add(canv);
		canv.setName(name2name + " Canvas");
		FigureGallery fg = GMFGraphFactory.eINSTANCE.createFigureGallery();
		fg.setName(name2name + " Figures");
		canv.getFigures().add(fg);
		
		EPackage rootPackage = EcoreFactory.eINSTANCE.createEPackage();
		rootPackage.setName(name2name);
		rootPackage.setNsPrefix(name2name);
		rootPackage.setNsURI("http://"+name2name);
		ecoreMerged.getContents().add(rootPackage);
		
		// Each side's copied classes go into their own subpackage named after that side.
		EPackage package1 = EcoreFactory.eINSTANCE.createEPackage();
		package1.setName(mapName1);
		package1.setNsPrefix(mapName1);
		package1.setNsURI("http://"+mapName1);
		rootPackage.getESubpackages().add(package1);
		
		EPackage package2 = EcoreFactory.eINSTANCE.createEPackage();
		package2.setName(mapName2);
		package2.setNsPrefix(mapName2);
		package2.setNsURI("http://"+mapName2);
		rootPackage.getESubpackages().add(package2);
		
		// Diagram is the canvas domain class, and every top-level containment reference from
		// either side is copied onto it; its supertype is the EClass of a fresh EObject, which is
		// Ecore's EObject class.
		EClass diagram = EcoreFactory.eINSTANCE.createEClass();
		diagram.setName("Diagram");
		diagram.getESuperTypes().add(EcoreFactory.eINSTANCE.createEObject().eClass());
		rootPackage.getEClassifiers().add(diagram);
		// Super is the common interface of both sides, so the part1 and part2 references of
		// SimpleMapping can point to a class from either side.
		superClass = EcoreFactory.eINSTANCE.createEClass();
		superClass.setName("Super");
		superClass.getESuperTypes().add(EcoreFactory.eINSTANCE.createEObject().eClass());
		superClass.setInterface(true);
		superClass.setAbstract(true);
		// Per-side marker interfaces: new copies for side 1 get meta1Super as supertype and those
		// for side 2 get meta2Super, e.g. side "uml" gives SuperUML.
		EClass meta1Super = EcoreFactory.eINSTANCE.createEClass();
		meta1Super.setName("Super"+mapName1.toUpperCase());
		meta1Super.getESuperTypes().add(superClass);
		meta1Super.setInterface(true);
		meta1Super.setAbstract(true);
		EClass meta2Super = EcoreFactory.eINSTANCE.createEClass();
		meta2Super.setName("Super"+mapName2.toUpperCase());
		meta2Super.getESuperTypes().add(superClass);
		meta2Super.setInterface(true);
		meta2Super.setAbstract(true);
		rootPackage.getEClassifiers().add(superClass);
		rootPackage.getEClassifiers().add(meta1Super);
		rootPackage.getEClassifiers().add(meta2Super);
		EPackage packageMap = EcoreFactory.eINSTANCE.createEPackage();
		packageMap.setName("mapping");
		packageMap.setNsPrefix("mapping");
		packageMap.setNsURI("http://mapping");
		rootPackage.getESubpackages().add(packageMap);
		// SimpleMapping joins one element of either side through part1 and part2, each
		// single-valued and typed Super.
		EClass simpleMapping = EcoreFactory.eINSTANCE.createEClass();
		simpleMapping.getESuperTypes().add(EcoreFactory.eINSTANCE.createEObject().eClass());
		simpleMapping.setName("SimpleMapping");
		EReference simpleMapRef1 = EcoreFactory.eINSTANCE.createEReference();
		simpleMapRef1.setName("part1");
		simpleMapRef1.setUpperBound(1);
		simpleMapRef1.setEType(superClass);
		simpleMapping.getEStructuralFeatures().add(simpleMapRef1);
		EReference simpleMapRef2 = EcoreFactory.eINSTANCE.createEReference();
		simpleMapRef2.setName("part2");
		simpleMapRef2.setEType(superClass);
		simpleMapRef2.setUpperBound(1);
		
		simpleMapping.getEStructuralFeatures().add(simpleMapRef2);	
		packageMap.getEClassifiers().add(simpleMapping);
		

		// The palette gets three groups in this order: the name2name group holding the
		// SimpleMapping tool, then side 1's tools, then side 2's.
		ToolRegistry tr  = GMFToolFactory.eINSTANCE.createToolRegistry();
		toolMerged.getContents().add(tr);
		tr.setPalette(GMFToolFactory.eINSTANCE.createPalette());
		ToolGroup toolGroup1 = GMFToolFactory.eINSTANCE.createToolGroup();
		toolGroup1.setTitle(mapName1);
		ToolGroup toolGroup2 = GMFToolFactory.eINSTANCE.createToolGroup();
		toolGroup2.setTitle(mapName2);
		ToolGroup toolGroup3 = GMFToolFactory.eINSTANCE.createToolGroup();
		toolGroup3.setTitle(name2name);
		tr.getPalette().getTools().add(toolGroup3);
		tr.getPalette().getTools().add(toolGroup1);
		tr.getPalette().getTools().add(toolGroup2);
		out.println("top ones created");
		// Each node mapping is copied recursively first, so hashCopied already holds its domain
		// class when the top node's containment reference is handled right after.
		for (TopNodeReference tnr: mapping1.getNodes()){
			NodeMapping nm = tnr.getChild();
			copyNodeMapping(package1, canv, fg, nm, toolGroup1,meta1Super);
			EReference econt = tnr.getContainmentFeature();
			// If the referenced class already has a copy, only the reference is copied and
			// retargeted; otherwise the class is copied too, given meta1Super and put in package1.
			// Either way the copied reference is renamed with the side prefix, e.g. nodes becomes
			// anodes for side a, which keeps same-named references of the two sides apart on
			// Diagram.
			if (hashCopied.get(econt.getEReferenceType())!=null){
				EReference econtn = (EReference) copier.copy(econt);
				econtn.setEType((EClassifier) hashCopied.get(econt.getEReferenceType()));
				econtn.setName(mapName1+econtn.getName());
				diagram.getEStructuralFeatures().add(econtn);
				tnr.setContainmentFeature(econtn);
			}else{
				EReference econtn = (EReference) copier.copy(econt);
				EClass ecl = (EClass) copier.copy(econt.getEReferenceType());
				ecl.getESuperTypes().add(meta1Super);
				econtn.setEType(ecl);
				econtn.setName(mapName1+econtn.getName());
				diagram.getEStructuralFeatures().add(econtn);
				tnr.setContainmentFeature(econtn);
				hashCopied.put(econt.getEReferenceType(), ecl);
				package1.getEClassifiers().add(ecl);
			}
		}
		// Moves the top node references, with their node mappings, into the merged mapping; as
		// these are containment lists, mapping1's list is empty afterwards, and doing it after the
		// loop keeps the list unchanged while it is iterated.
		mapping.getNodes().addAll(mapping1.getNodes());
		// Same steps as for side 1, using package2, toolGroup2, meta2Super and the mapName2
		// prefix.
		for (TopNodeReference tnr: mapping2.getNodes()){
			NodeMapping nm = tnr.getChild();
			copyNodeMapping(package2, canv, fg, nm, toolGroup2,meta2Super);
			EReference econt = tnr.getContainmentFeature();
			if (hashCopied.get(econt.getEReferenceType())!=null){
				EReference econtn = (EReference) copier.copy(econt);
				econtn.setEType((EClassifier) hashCopied.get(econt.getEReferenceType()));
				econtn.setName(mapName2+econtn.getName());
				diagram.getEStructuralFeatures().add(econtn);
				tnr.setContainmentFeature(econtn);
			}else{
				EReference econtn = (EReference) copier.copy(econt);
				EClass ecl = (EClass) copier.copy(econt.getEReferenceType());
				ecl.getESuperTypes().add(meta2Super);
				econtn.setEType(ecl);
				econtn.setName(mapName2+econtn.getName());
				diagram.getEStructuralFeatures().add(econtn);
				tnr.setContainmentFeature(econtn);
				hashCopied.put(econt.getEReferenceType(), ecl);
				package2.getEClassifiers().add(ecl);
			}
		}
		mapping.getNodes().addAll(mapping2.getNodes());
		out.println("--------------------- starting links");
		// Each link of side 1 is moved into the merged graph and tool models, and every metamodel
		// element it names is swapped for its copy.
		for (LinkMapping lm: mapping1.getLinks()){
			EClass ec = lm.getDomainMetaElement();
			EClass ecn = null;
			// Links without a domain class skip this; otherwise the class is taken from hashCopied
			// or copied with meta1Super into package1.
			if (ec!=null) {
				if (hashCopied.get(ec)!=null){
					ecn = (EClass) hashCopied.get(ec);
				}else{
					ecn = (EClass) copier.copy(lm.getDomainMetaElement());
					ecn.getESuperTypes().add(meta1Super);
					hashCopied.put(lm.getDomainMetaElement(), ecn);
					package1.getEClassifiers().add(ecn);
				}
				lm.setDomainMetaElement(ecn);
			}
			// Descriptors that the figure cross-references are moved into the merged gallery along
			// with the figure itself, so references between figures stay inside the new .gmfgraph.
			FigureDescriptor figure = lm.getDiagramLink().getFigure();
			EList<EObject> features = figure.eCrossReferences();
			for (EObject eo : features) {
				if (eo instanceof FigureDescriptor)
					fg.getDescriptors().add((FigureDescriptor)eo);
			}
	 		fg.getDescriptors().add(figure);
	 		canv.getConnections().add(lm.getDiagramLink());
	 		// A fresh creation tool with the same title replaces the old one in toolGroup1; the
	 		// old tool stays behind in the source tool model.
	 		if (lm.getTool()!=null){
	 			CreationTool ct = GMFToolFactory.eINSTANCE.createCreationTool();
	 			ct.setTitle(lm.getTool().getTitle());
	 			toolGroup1.getTools().add(ct);
	 			lm.setTool(ct);
	 		}
	 		if (lm.getContainmentFeature() != null){
				EReference econt = lm.getContainmentFeature();
				// When the containment belongs to a class other than side 1's canvas class, the
				// link points at the same-named reference in that class's copy, which gets no side
				// interface if made here; otherwise the reference moves onto Diagram as for top
				// nodes, prefixed with mapName1.
				if (econt.getEContainingClass() != mapping1.getDiagram().getDomainMetaElement()){
					if (hashCopied.get(econt.getEContainingClass())!=null){
						EClass shouldContainMe = (EClass) hashCopied.get(econt.getEContainingClass());
						EStructuralFeature newContainment = shouldContainMe.getEStructuralFeature(econt.getName());
						lm.setContainmentFeature((EReference)newContainment);
					}else{
						EClass shouldContainMe = (EClass) copier.copy(econt.getEContainingClass());
						hashCopied.put(econt.getEContainingClass(), shouldContainMe);
						package1.getEClassifiers().add(shouldContainMe);
						EStructuralFeature newContainment = shouldContainMe.getEStructuralFeature(econt.getName());
						lm.setContainmentFeature((EReference)newContainment);
					}
					out.println("THIS IS NOT IN THE DIAGRAM EL");
				}else if (hashCopied.get(econt.getEReferenceType())!=null){
					EReference econtn = (EReference) copier.copy(econt);
					econtn.setEType((EClassifier) hashCopied.get(econt.getEReferenceType()));
					econtn.setName(mapName1+econtn.getName());
					diagram.getEStructuralFeatures().add(econtn);
					lm.setContainmentFeature(econtn);
				}else{
					out.println("creating new");
					EReference econtn = (EReference) copier.copy(econt);
					EClass ecl = (EClass) copier.copy(econt.getEReferenceType());
					ecl.getESuperTypes().add(meta1Super);
					econtn.setEType(ecl);
					econtn.setName(mapName1+econtn.getName());
					diagram.getEStructuralFeatures().add(econtn);
					lm.setContainmentFeature(econtn);
					hashCopied.put(econt.getEReferenceType(), ecl);
					package1.getEClassifiers().add(ecl);
				}
	 		}
	 		// Source and link features are looked up by name in the copy of their owning class,
	 		// copying that class with meta1Super when needed; this relies on the copy keeping the
	 		// original feature names.
	 		if (lm.getSourceMetaFeature() != null){
				EReference smf = (EReference) lm.getSourceMetaFeature();
				if (hashCopied.get(smf.getEContainingClass())!=null){
					EClass ecl = (EClass) hashCopied.get(smf.getEContainingClass());
					EReference smfn = (EReference) ecl.getEStructuralFeature(smf.getName());
					lm.setSourceMetaFeature(smfn);
				}else{
					EClass ecl = (EClass) copier.copy(smf.getEContainingClass());
					ecl.getESuperTypes().add(meta1Super);
					hashCopied.put(smf.getEContainingClass(), ecl);
					package1.getEClassifiers().add(ecl);
					EReference smfn = (EReference) ecl.getEStructuralFeature(smf.getName());
					lm.setSourceMetaFeature(smfn);
				}
				
	 		}
	 		if (lm.getLinkMetaFeature() != null){
				EReference smf = (EReference) lm.getLinkMetaFeature();
				if (hashCopied.get(smf.getEContainingClass())!=null){
					EClass ecl = (EClass) hashCopied.get(smf.getEContainingClass());
					EReference smfn = (EReference) ecl.getEStructuralFeature(smf.getName());
					lm.setLinkMetaFeature(smfn);
				}else{
					EClass ecl = (EClass) copier.copy(smf.getEContainingClass());
					ecl.getESuperTypes().add(meta1Super);
					hashCopied.put(smf.getEContainingClass(), ecl);
					package1.getEClassifiers().add(ecl);
					EReference smfn = (EReference) ecl.getEStructuralFeature(smf.getName());
					lm.setLinkMetaFeature(smfn);
				}
				
	 		}
			// Label accessors move into the link's figure, label figures and the descriptors they
			// cross-reference into the gallery, and the labels onto the canvas.
			for (LabelMapping lam : lm.getLabelMappings()){
				if (lam.getDiagramLabel().getAccessor()!=null){
					figure.getAccessors().add(lam.getDiagramLabel().getAccessor());
				}
				FigureDescriptor labelFigure = lam.getDiagramLabel().getFigure();
				features = labelFigure.eCrossReferences();
				for (EObject eo : features) {
					if (eo instanceof FigureDescriptor)
						fg.getDescriptors().add((FigureDescriptor)eo);
				}
		 		fg.getDescriptors().add(labelFigure);
		 		canv.getLabels().add(lam.getDiagramLabel());
		 		// Each attribute is replaced by the same-named one in its class's copy; addAll
		 		// then retainAll leaves only the copies, in order: [a1, a2] becomes [a1, a2, c1,
		 		// c2] and then [c1, c2].
		 		if (lam instanceof FeatureLabelMapping){
					FeatureLabelMapping lmf = (FeatureLabelMapping)lam;
					EClass econtn = null;
					Vector<EAttribute> newAttributes = new Vector<EAttribute>();
					for (EAttribute a : lmf.getFeatures()){
						EClass cont = a.getEContainingClass();
						if (hashCopied.get(cont)!=null){
							econtn = (EClass) hashCopied.get(cont);
						}else{
							econtn = (EClass) copier.copy(cont);	
							hashCopied.put(cont, econtn);
							package1.getEClassifiers().add(econtn);
						}
						newAttributes.add((EAttribute) econtn.getEStructuralFeature(a.getName()));
					}
					lmf.getFeatures().addAll(newAttributes);
					lmf.getFeatures().retainAll(newAttributes);
		 		}	
			}
		}
		// Moves side 1's links into the merged mapping after the loop, which empties mapping1's
		// link list.
		mapping.getLinks().addAll(mapping1.getLinks());
		// Mirrors side 1's link loop with side 2's package, tool group, interface and name prefix.
		for (LinkMapping lm: mapping2.getLinks()){
			EClass ec = lm.getDomainMetaElement();
			EClass ecn = null;
			if (ec!=null) {
				if (hashCopied.get(ec)!=null){
					ecn = (EClass) hashCopied.get(ec);
				}else{
					ecn = (EClass) copier.copy(lm.getDomainMetaElement());
					ecn.getESuperTypes().add(meta2Super);
					hashCopied.put(lm.getDomainMetaElement(), ecn);
					package2.getEClassifiers().add(ecn);
				}
				lm.setDomainMetaElement(ecn);
			}
			
			FigureDescriptor figure = lm.getDiagramLink().getFigure();
			EList<EObject> features = figure.eCrossReferences();
			for (EObject eo : features) {
				if (eo instanceof FigureDescriptor)
					fg.getDescriptors().add((FigureDescriptor)eo);
			}
	 		fg.getDescriptors().add(figure);
	 		canv.getConnections().add(lm.getDiagramLink());
	 		if (lm.getTool()!=null){
	 			CreationTool ct = GMFToolFactory.eINSTANCE.createCreationTool();
	 			ct.setTitle(lm.getTool().getTitle());
	 			toolGroup2.getTools().add(ct);
	 			lm.setTool(ct);
	 		}
	 		if (lm.getContainmentFeature() != null){
				EReference econt = lm.getContainmentFeature();
				if (econt.getEContainingClass() != mapping2.getDiagram().getDomainMetaElement()){
					if (hashCopied.get(econt.getEContainingClass())!=null){
						EClass shouldContainMe = (EClass) hashCopied.get(econt.getEContainingClass());
						EStructuralFeature newContainment = shouldContainMe.getEStructuralFeature(econt.getName());
						lm.setContainmentFeature((EReference)newContainment);
					}else{
						EClass shouldContainMe = (EClass) copier.copy(econt.getEContainingClass());
						hashCopied.put(econt.getEContainingClass(), shouldContainMe);
						package2.getEClassifiers().add(shouldContainMe);
						EStructuralFeature newContainment = shouldContainMe.getEStructuralFeature(econt.getName());
						lm.setContainmentFeature((EReference)newContainment);
					}
					out.println("THIS IS NOT IN THE DIAGRAM EL");
				}else if (hashCopied.get(econt.getEReferenceType())!=null){
					EReference econtn = (EReference) copier.copy(econt);
					econtn.setEType((EClassifier) hashCopied.get(econt.getEReferenceType()));
					econtn.setName(mapName2+econtn.getName());
					diagram.getEStructuralFeatures().add(econtn);
					lm.setContainmentFeature(econtn);
				}else{
					EReference econtn = (EReference) copier.copy(econt);
					EClass ecl = (EClass) copier.copy(econt.getEReferenceType());
					ecl.getESuperTypes().add(meta2Super);
					econtn.setEType(ecl);
					econtn.setName(mapName2+econtn.getName());
					diagram.getEStructuralFeatures().add(econtn);
					lm.setContainmentFeature(econtn);
					hashCopied.put(econt.getEReferenceType(), ecl);
					package2.getEClassifiers().add(ecl);
				}
			}
	 		if (lm.getSourceMetaFeature() != null){
				EReference smf = (EReference) lm.getSourceMetaFeature();
				if (hashCopied.get(smf.getEContainingClass())!=null){
					EClass ecl = (EClass) hashCopied.get(smf.getEContainingClass());
					EReference smfn = (EReference) ecl.getEStructuralFeature(smf.getName());
					lm.setSourceMetaFeature(smfn);
				}else{
					EClass ecl = (EClass) copier.copy(smf.getEContainingClass());
					ecl.getESuperTypes().add(meta2Super);
					hashCopied.put(smf.getEContainingClass(), ecl);
					package2.getEClassifiers().add(ecl);
					EReference smfn = (EReference) ecl.getEStructuralFeature(smf.getName());
					lm.setSourceMetaFeature(smfn);
				}
				
	 		}
	 		if (lm.getLinkMetaFeature() != null){
				EReference smf = (EReference) lm.getLinkMetaFeature();
				if (hashCopied.get(smf.getEContainingClass())!=null){
					EClass ecl = (EClass) hashCopied.get(smf.getEContainingClass());
					EReference smfn = (EReference) ecl.getEStructuralFeature(smf.getName());
					lm.setLinkMetaFeature(smfn);
				}else{
					EClass ecl = (EClass) copier.copy(smf.getEContainingClass());
					ecl.getESuperTypes().add(meta2Super);
					hashCopied.put(smf.getEContainingClass(), ecl);
					package2.getEClassifiers().add(ecl);
					EReference smfn = (EReference) ecl.getEStructuralFeature(smf.getName());
					lm.setLinkMetaFeature(smfn);
				}
				
	 		}
			for (LabelMapping lam : lm.getLabelMappings()){
				if (lam.getDiagramLabel().getAccessor()!=null){
					figure.getAccessors().add(lam.getDiagramLabel().getAccessor());
				}
				FigureDescriptor labelFigure = lam.getDiagramLabel().getFigure();
				features = labelFigure.eCrossReferences();
				for (EObject eo : features) {
					if (eo instanceof FigureDescriptor)
						fg.getDescriptors().add((FigureDescriptor)eo);
				}
		 		fg.getDescriptors().add(labelFigure);
		 		canv.getLabels().add(lam.getDiagramLabel());
		 		if (lam instanceof FeatureLabelMapping){
					FeatureLabelMapping lmf = (FeatureLabelMapping)lam;
					EClass econtn = null;
					Vector<EAttribute> newAttributes = new Vector<EAttribute>();
					for (EAttribute a : lmf.getFeatures()){
						EClass cont = a.getEContainingClass();
						if (hashCopied.get(cont)!=null){
							econtn = (EClass) hashCopied.get(cont);
						}else{
							econtn = (EClass) copier.copy(cont);	
							hashCopied.put(cont, econtn);
							package2.getEClassifiers().add(econtn);
						}
						newAttributes.add((EAttribute) econtn.getEStructuralFeature(a.getName()));
					}
					lmf.getFeatures().addAll(newAttributes);
					lmf.getFeatures().retainAll(newAttributes);
		 		}
			}
		}
		mapping.getLinks().addAll(mapping2.getLinks());
		
		// Ties the merged canvas to Diagram as domain class, the root package as domain model and
		// the merged palette.
		CanvasMapping canvMap = GMFMapFactory.eINSTANCE.createCanvasMapping();
		canvMap.setDiagramCanvas(canv);
		canvMap.setDomainMetaElement(diagram);
		canvMap.setDomainModel(rootPackage);
		canvMap.setPalette(tr.getPalette());
		mapping.setDiagram(canvMap);
		// Builds the SimpleMapping link type: a polyline figure in the gallery, a connection on
		// the canvas and a tool in the name2name group.
		FigureDescriptor fgd = GMFGraphFactory.eINSTANCE.createFigureDescriptor();
		fgd.setName("SimpleMappingFigure");
		fg.getDescriptors().add(fgd);
		PolylineConnection pl = GMFGraphFactory.eINSTANCE.createPolylineConnection();
		fgd.setActualFigure(pl);
		ConstantColor col = GMFGraphFactory.eINSTANCE.createConstantColor();
		// Picks one of GMF's predefined color constants by its index in that list.
		col.setValue(ColorConstants.get(13));
		pl.setForegroundColor(col);
		Connection con = GMFGraphFactory.eINSTANCE.createConnection();
		con.setName("SimpleMappingConnection");
		con.setFigure(fgd);
		canv.getConnections().add(con);
		LinkMapping lm = GMFMapFactory.eINSTANCE.createLinkMapping();
		lm.setDiagramLink(con);
		CreationTool simpleMapTool = GMFToolFactory.eINSTANCE.createCreationTool();
		simpleMapTool.setTitle("Simple Mapping");
		toolGroup3.getTools().add(simpleMapTool);
		lm.setTool(simpleMapTool);
		EReference er = EcoreFactory.eINSTANCE.createEReference();
		er.setContainment(true);
		er.setName("simpleMappings");
		// the diagram can hold any number of simple mappings
		er.setUpperBound(ETypedElement.UNBOUNDED_MULTIPLICITY);
		er.setEType(simpleMapping);
		lm.setContainmentFeature(er);
		lm.setDomainMetaElement(simpleMapping);
		diagram.getEStructuralFeatures().add(er);
		// part1 serves as the source meta feature and part2 as the link meta feature, so each
		// drawn SimpleMapping connection stores its two ends in one SimpleMapping object.
		lm.setSourceMetaFeature(simpleMapRef1);
		lm.setLinkMetaFeature(simpleMapRef2);
		mapping.getLinks().add(lm);		
		
		// copyMyReferences must run after all copies exist and before copier.copyReferences, which
		// fills the copies' non-containment references from the originals.
		copyMyReferences();
		copier.copyReferences();
		try {
			// An exception in any save skips the saves after it and the genmodel generation, and
			// the merge reports the failure.
			ecoreMerged.save(Collections.emptyMap());
			graphMerged.save(Collections.emptyMap());
			mapMerged.save(Collections.emptyMap());
			toolMerged.save(Collections.emptyMap());
			// Generation runs only if all four saves succeed, and its exceptions are caught below
			// as well, making the merge return false.
			writeGenModel();
		} catch (IOException e) {
			out.println("error: "+ e);
			return false;
		}catch (Exception e){
			out.println("error: "+ e);
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/* copies the node mapping's meta elements into the given package
	 * and registers its figures, labels, compartments and tools
	 */
	private void copyNodeMapping(EPackage ecore, Canvas canv, FigureGallery fg, NodeMapping nm, ToolGroup toolGroup, EClass superClass) {
		FigureDescriptor figure = nm.getDiagramNode().getFigure();
		
		EClass ec = nm.getDomainMetaElement();
		EClass ecn = null;
		if (ec != null){
			// A new copy is recorded at once so recursive calls reuse it, but it gets its
			// supertype, package and assignment to nm only at the end; an existing copy is
			// assigned to nm right away.
			if (hashCopied.get(ec)==null){
				ecn = (EClass) copier.copy(ec);
				hashCopied.put(ec, ecn);
			}else{
				nm.setDomainMetaElement((EClass) hashCopied.get(ec));
			}
		}
		for(CompartmentMapping cm : nm.getCompartments()){
			Compartment c = cm.getCompartment();
			// The compartment's figure is cleared before the compartment moves onto the canvas.
			c.setFigure(null);
			canv.getCompartments().add(cm.getCompartment());
		}
		for (LabelMapping lm : nm.getLabelMappings()){
			if (lm.getDiagramLabel().getAccessor()!=null){
				figure.getAccessors().add(lm.getDiagramLabel().getAccessor());
			}
			// A label that is the node itself is not put in the canvas labels, as the node is
			// added to the canvas nodes below.
			if (lm.getDiagramLabel()!=nm.getDiagramNode())canv.getLabels().add(lm.getDiagramLabel());
			if (lm instanceof FeatureLabelMapping){
				FeatureLabelMapping lmf = (FeatureLabelMapping)lm;
				EClass econtn = null;
				Vector<EAttribute> newAttributes = new Vector<EAttribute>();
				for (EAttribute a : lmf.getFeatures()){
					EClass cont = a.getEContainingClass();
					if (hashCopied.get(cont)!=null){
						econtn = (EClass) hashCopied.get(cont);
					}else{
						econtn = (EClass) copier.copy(cont);	
						hashCopied.put(cont, econtn);
						// Label-only owner classes are copied into this side's package without a
						// side interface.
						ecore.getEClassifiers().add(econtn);
					}
					newAttributes.add((EAttribute) econtn.getEStructuralFeature(a.getName()));
				}
				lmf.getFeatures().addAll(newAttributes);
				lmf.getFeatures().retainAll(newAttributes);
			}
		}
		fg.getDescriptors().add(figure);
		canv.getNodes().add(nm.getDiagramNode());
		EList<ChildReference> kids = nm.getChildren();
		// Children are handled after this node's class is in hashCopied, so their features can be
		// found by name in that copy.
		for(ChildReference kid : kids){
			copyNodeMapping(ecore,canv,fg,kid.getChild(),toolGroup,superClass);

			// The copy of this call or of an earlier one, as ecn is null when ec was copied before.
			EClass copy = (EClass) hashCopied.get(ec);
			if (kid.getChildrenFeature()!=null)
				kid.setChildrenFeature((EReference) copy.getEStructuralFeature(kid.getChildrenFeature().getName()));
			kid.setContainmentFeature((EReference) copy.getEStructuralFeature(kid.getContainmentFeature().getName()));
		}
		// The node's tool is replaced by a fresh creation tool with the same title in this side's
		// group.
		if (nm.getTool()!=null){
			CreationTool ct = GMFToolFactory.eINSTANCE.createCreationTool();
			ct.setTitle(nm.getTool().getTitle());
			toolGroup.getTools().add(ct);
			nm.setTool(ct);
		}
		// Runs only when this call made the copy; children could already use it, as it was put in
		// hashCopied earlier.
		if (ecn!=null){
			ecn.getESuperTypes().add(superClass);
			ecore.getEClassifiers().add(ecn);
			nm.setDomainMetaElement(ecn);
		}
	}
	/*
	 * points references and attribute types of the copied classes to copies,
	 * copying the referenced classes and data types that are still missing
	 */
	private void copyMyReferences(){
		Vector<EObject> keys = new Vector<EObject>();
		Vector<EObject> values = new Vector<EObject>();
		Hashtable<String, EObject> attributes = new Hashtable<String, EObject>();
		// Classes copied in a pass wait in keys and values and enter hashCopied only at the start
		// of the next pass, so the table is not changed while enumerated. Example: copies A and B
		// with A referencing C and C referencing D; pass one copies C, pass two copies D, pass
		// three copies nothing and ends.
		do{
			for(int i=0;i<keys.size();i++){
				hashCopied.put(keys.elementAt(i), values.elementAt(i));
			}
			keys = new Vector<EObject>();
			values = new Vector<EObject>();
			Enumeration<EObject> enumeration = hashCopied.keys();
            while( enumeration.hasMoreElements() ){
                EClass eckey = (EClass) enumeration.nextElement();
                EClass ecvalue = (EClass) hashCopied.get(eckey);
                EClass superType = null;
                // Finds the side interface among the copy's supertypes, i.e. one that itself
                // extends Super, so classes copied for its references join the same side.
                for (EClass eSuper : ecvalue.getESuperTypes()){
                	if (eSuper.getESuperTypes().contains(superClass)) superType = eSuper;
                }
                // Types are set on the original class's own and inherited references, which
                // copier.copyReferences reads when it fills the copies afterwards.
                for (EReference er : eckey.getEAllReferences()){
                	EClass ecn = er.getEReferenceType();
    				// Three cases: the type already has a copy, was copied earlier in this pass,
    				// or is itself a copy (contains checks the table's values) and is left alone;
    				// any other type is copied into the package of ecvalue.
    				if (hashCopied.get(ecn)!=null){
    					er.setEType((EClass) hashCopied.get(ecn));
    				}else if (keys.contains(ecn)){
    					er.setEType((EClass) values.get(keys.indexOf(ecn)));
    				}else if(!hashCopied.contains(ecn)){
    					EClass eclass = (EClass) copier.copy(er.getEReferenceType());
    					if (superType!=null){
    						eclass.getESuperTypes().add(superType);
    					}
    					ecvalue.getEPackage().getEClassifiers().add(eclass);
    					keys.add(er.getEReferenceType());
    					values.add(eclass);
    					er.setEType(eclass);
    				}
                }
                for (EAttribute ea : eckey.getEAllAttributes()){
                	// Types from packages whose namespace URI contains eclipse.org/emf/, such as
                	// Ecore's built-in data types, are kept; others are copied once per type name,
                	// so same-named types from different packages share the first copy made.
                	if (!ea.getEType().getEPackage().getNsURI().contains("eclipse.org/emf/")){
						if (attributes.get(ea.getEType().getName())!=null){
							ea.setEType((EClassifier) attributes.get(ea.getEType().getName()));
						}else{
							EClassifier eclass = (EClassifier) copier.copy(ea.getEType());
							ecvalue.getEPackage().getEClassifiers().add(eclass);
							attributes.put(ea.getEType().getName(),eclass);
							ea.setEType(eclass);
						}
                	}
                }
            }
		}while (keys.size()>0);
	}
	/**
	 * Returns the console registered under name, or creates, registers and returns a new one; the
	 * cast expects any console of that name to be a MessageConsole.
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
	/**
	 * Builds a genmodel over the merged root package and runs EMF generation; it is called only
	 * after the four saves succeed.
	 */
	private void writeGenModel(){
		// The root package is the only root added to ecoreMerged, so it sits at index 0.
		EPackage rootPackage = (EPackage) ecoreMerged.getContents().get(0);
		URI genModelURI = URI.createPlatformResourceURI(container.getFullPath().toString() + "/model/" + name2name + ".genmodel", true);
		Resource genModelResource = Resource.Factory.Registry.INSTANCE.getFactory(genModelURI).createResource(genModelURI);
		GenModel genModel = GenModelFactory.eINSTANCE.createGenModel();
        genModelResource.getContents().add(genModel);
        resourceSet.getResources().add(genModelResource);

        // Initialize the model
        genModel.setModelDirectory("/" + container.getProject().getName() + "/src");
        
        // Model, edit and editor code all go to the same project's src folder, e.g. /p/src for
        // project p.
        genModel.setEditDirectory("/" + container.getProject().getName() + "/src");
        genModel.setEditorDirectory("/" + container.getProject().getName() + "/src");
        
        genModel.setModelPluginID(container.getProject().getName());
        Generator.setSDODefaults(genModel);
        // Records the saved .ecore file as the model this genmodel was made from.
        genModel.getForeignModel().add(ecoreModelURI.toString());
        // Initialize from the merged root package
        genModel.initialize(Collections.singleton(rootPackage));
        // initialize creates the GenPackage for the root package passed in, so index 0 is the
        // root's, and its prefix becomes name2name.
        GenPackage genPackage = genModel.getGenPackages().get(0);
        genPackage.setPrefix(name2name);
        // The model name is the file name without extension, e.g. /p/model/a2b.genmodel gives a2b.
        genModel.setModelName(genModelURI.trimFileExtension().lastSegment());
        genModel.setCanGenerate(true);
        // A failed genmodel save is only printed; generation still runs from the in-memory model.
        try {
       	 genModelResource.save(Collections.emptyMap());
        } catch (IOException e) {
       	 e.printStackTrace();
        }

        // Generate the model, edit and editor code
        org.eclipse.emf.codegen.ecore.generator.Generator g = new org.eclipse.emf.codegen.ecore.generator.Generator();
        g.setInput(genModel);

        // Model, edit and editor projects are generated in that order, each reporting progress to
        // System.out.
        g.generate(genModel, "org.eclipse.emf.codegen.ecore.genmodel.generator.ModelProject", new BasicMonitor.Printing(System.out));
        g.generate(genModel, "org.eclipse.emf.codegen.ecore.genmodel.generator.EditProject", new BasicMonitor.Printing(System.out));
        g.generate(genModel, "org.eclipse.emf.codegen.ecore.genmodel.generator.EditorProject", new BasicMonitor.Printing(System.out));
		
	}
}
