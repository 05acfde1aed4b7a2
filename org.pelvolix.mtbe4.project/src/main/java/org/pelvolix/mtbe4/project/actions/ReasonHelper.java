package org.pelvolix.mtbe4.project.actions;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Helper
 * helps reading the mappings of diagram-files.
 * 
 */
public class ReasonHelper {
	private Resource model;
	private EPackage metaModel;
	private EObject diagram;
	
	private boolean validated;
	
	private MessageConsoleStream out;
	
	// shortcode
	private EClass superClass;
	private EClass superClass1;
	private EClass superClass2;
	private EClass metaSimpleMapping;
	
	/**
	 * init with resource of the diagram model.
	 * @param r
	 * model resource
	 */
	public ReasonHelper(Resource r)
	{
		// Validation is deferred: the metamodel is resolved on the first call that needs it.
		this.model = r;
		this.out = findConsole("abiConsole").newMessageStream();
		out.println("console (Helper) initialized");
	}
	
	public Vector<EObject> getAllSimpleMappings()
	{
		// Returns null when validation fails.
		if (!this.validated)
			if (!this.validate())
				return null;
		Vector<EObject> mappings = new Vector<EObject>();
		EList<EObject> contents = this.diagram.eContents();
		for (EObject eo : contents)
		{
			// Exact class match: only direct children of the diagram whose class is SimpleMapping
			// itself are returned.
			if (eo.eClass() == this.metaSimpleMapping)
			{
					// elist over all mappings
					EStructuralFeature left = eo.eClass().getEStructuralFeature("part1");
					EStructuralFeature right = eo.eClass().getEStructuralFeature("part2");
					// check if object on the left is the "super"-object. if not swap
					EObject leftObject = (EObject) eo.eGet(left);
					// Modifies the model: part1 and part2 are swapped in place so that part1 holds
					// the superClass1 side, and the change stays in the resource. A null part1
					// makes this throw.
					if (!this.superClass1.isSuperTypeOf(leftObject.eClass()))
					{
						EObject rightObject = (EObject) eo.eGet(right);
						eo.eSet(left, rightObject);
						eo.eSet(right, leftObject);
					}
					mappings.add(eo);
				}
		}
		return mappings;
	}
	
	/**
	 * Returns all mappings, where the class of 'part1' is equal to the passed eclass.
	 * @param from
	 * class to match
	 * @return
	 * matching mappings or null if validation fails
	 */
	public Vector<EObject> getAllSimpleMappingFrom(EClass from)
	{
		if (!this.validated)
			if (!this.validate())
				return null;
		// Relies on the swap done by getAllSimpleMappings, so part1 is the superClass1 side.
		Vector<EObject> mappings = this.getAllSimpleMappings();
		Vector<EObject> toReturn = new Vector<EObject>();
		for (EObject eo : mappings)
		{
			// Exact class comparison: mappings whose part1 is a subclass of from are not included.
			if (((EObject)eo.eGet(eo.eClass().getEStructuralFeature("part1"))).eClass() == from)
			{
				toReturn.add(eo);
			}
		}
		return toReturn;
	}
	
	public Vector<MetaMapping> getAllMetaMappingsFrom(EClass from, Vector<MetaMapping> all)
	{
		Vector<MetaMapping> toReturn = new Vector<MetaMapping>();
		if (all == null)
			return toReturn;
		for (MetaMapping mm : all)
		{
			if (mm.getFrom() == from)
				toReturn.add(mm);
		}
		return toReturn;
	}
	
	public Vector<MetaMapping> getAllMetaMappingsFrom(EClass from, Vector<MetaMapping> all, int type)
	{
		Vector<MetaMapping> toReturn = new Vector<MetaMapping>();
		if (all == null)
			return toReturn;
		for (MetaMapping mm : all)
		{
			if (mm.getFrom() == from && mm.getType()==type)
				toReturn.add(mm);
		}
		return toReturn;
	}
	
	
	/**
	 * Returns all mappings, where the class of 'part1' is equal to the passed eclass,
	 * split by the class of 'part2'.
	 * @param from
	 * class to match
	 * @return
	 * one list of mappings per class of 'part2'
	 */
	public Vector<Vector<EObject>> getAllSimpleMappingSplittedFrom(EClass from)
	{
		Vector<EObject> mappings = this.getAllSimpleMappingFrom(from);
		// Groups mappings by the exact class of part2.
		Hashtable<EClass, Vector<EObject>> splitting = new Hashtable<EClass, Vector<EObject>>();
		for (EObject eo : mappings)
		{
			if (splitting.get(((EObject)eo.eGet(eo.eClass().getEStructuralFeature("part2"))).eClass()) != null)
			{
				splitting.get(((EObject)eo.eGet(eo.eClass().getEStructuralFeature("part2"))).eClass()).add(eo);
			}
			else
			{
				Vector<EObject> group = new Vector<EObject>();
				group.add(eo);
				splitting.put(((EObject)eo.eGet(eo.eClass().getEStructuralFeature("part2"))).eClass(),group);
			}
		}
		Vector<Vector<EObject>> toReturn = new Vector<Vector<EObject>>();
		// Hashtable key order is unspecified, so the order of the groups is not stable.
		Enumeration<EClass> keys = splitting.keys();
		while (keys.hasMoreElements())
		{
			toReturn.add(splitting.get(keys.nextElement()));
		}
		return toReturn;
	}
	
	/**
	 * returns a list of unique types from part1
	 * @param mappings
	 * mappings to inspect
	 * @return
	 * unique classes of 'part1'
	 */
	public Vector<EClass> getUniqueEclassesFrom(Vector<EObject> mappings)
	{
		Vector<EClass> toReturn = new Vector<EClass>();
		for (EObject eo : mappings)
		{
			// EClass equality is identity, and first-seen order is kept.
			if (!toReturn.contains(((EObject)eo.eGet(eo.eClass().getEStructuralFeature("part1"))).eClass()))
				toReturn.add(((EObject)eo.eGet(eo.eClass().getEStructuralFeature("part1"))).eClass());
		}
		return toReturn;
	}
	
	/**
	 * retrieves the unique types of the given references
	 * @param references
	 * references to inspect
	 * @return
	 * unique types
	 */
	public Vector<EClassifier> getUniqueTypesOfReferences(EList<EReference> references)
	{
		Vector<EClassifier> toReturn = new Vector<EClassifier>();
		for (EReference er : references)
		{
			// Keeps first-seen order, and equal types appear once.
			if (!toReturn.contains(er.getEType()))
				toReturn.add(er.getEType());
		}
		return toReturn;
	}
	
	/**
	 * validate the xmi-document.
	 * get metamodel and create shortcode
	 * @return true if validation succeeded now or before, false if error
	 */
	public boolean validate() {
		// After one success the results are kept and later calls return at once. A failed run can
		// be retried.
		if (this.validated)
			return true;
		try {
			// initialize
			diagram = model.getContents().get(0);
			EClass ec = diagram.eClass();
			Resource metaR = ec.eResource();
			metaModel = (EPackage) metaR.getContents().get(0);
			
			/**
			 * search various important stuff
			 */
			for (EObject eo : metaModel.eContents())
			{
				if (eo instanceof EClass)
				{
					EClass ecl = (EClass)eo;
					// Top-level classes are sorted as follows. The diagram's own class is skipped,
					// and one named "Super" becomes superClass. The first other class becomes
					// superClass1, and each later one overwrites superClass2, so with more than
					// two classes the last one wins.
					if (this.diagram.eClass()==ecl)
						continue;
					else if (ecl.getName().equals("Super"))
						this.superClass = ecl;
					else
					{
						if (this.superClass1 == null)
							this.superClass1 = ecl;
						else
							this.superClass2 = ecl;
					}
				}
			}
			for (EPackage ep : this.metaModel.getESubpackages())
			{
				if (ep.getName().equals("mapping"))
				{
					for (EObject eo : ep.eContents())
					{
						// Every content of the "mapping" sub-package must be an EClass; otherwise
						// the cast throws and validate returns false.
						if(((EClass)eo).getName().equals("SimpleMapping"))
						{
							this.metaSimpleMapping = (EClass)eo;
						}
					}	
				}
			}
			validated = true;
		} catch (Exception e) {
			// Failures are reported only on the console.
			out.println("exc: "+e);
			return false;
		}

		return true;
	}
	
	private MessageConsole findConsole(String name) {
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		IConsole[] existing = conMan.getConsoles();
		for (int i = 0; i < existing.length; i++)
			if (name.equals(existing[i].getName()))
				return (MessageConsole) existing[i];
		// no console found, so create a new one
		MessageConsole myConsole = new MessageConsole(name, null);
		conMan.addConsoles(new IConsole[] { myConsole });
		return myConsole;
	}

	public EClass getSuper1() {
		return superClass1;
	}
	
	public EClass getSuper2() {
		return superClass2;
	}
}
