package org.pelvolix.mtbe4.project.actions;

import java.util.Vector;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Shortcode stuff for manipulating ecore files.
 * 
 */
public class EcoreHelper {

	/**
	 * Returns a EPackage-object which matches the name.
	 * 
	 * @param name
	 * name to match
	 * @param r
	 * metamodel to search in (rootobjects)
	 * @return
	 * EPackage or null
	 */
	public EPackage getPackage(String name, Resource r) {

		// Only root-level packages are searched, and the first match in content order wins.
		for (EObject eo : r.getContents()) {
			if (eo instanceof EPackage) {
				EPackage ep = (EPackage) eo;
				EPackage temp = getPackage(name, ep);
				if (temp != null)
					return temp;
			}
		}
		return null;

	}

	/**
	 * Searches recursively for an EPackage with the given name.
	 * 
	 * @param name
	 * name to match
	 * @param ep
	 * EPackage
	 * @return
	 * EPackage or null
	 */
	public EPackage getPackage(String name, EPackage ep) {
		// Every visited package needs a non-null name, or this comparison throws.
		if (ep.getName().equals(name))
			return ep;

		// check sub-packages
		for (EPackage kid : ep.getESubpackages()) {
			if (kid.getName().equals(name))
				return kid;
			EPackage kidSub = this.getPackage(name, kid);
			if (kidSub != null && kidSub.getName().equals(name))
				return kidSub;
		}

		return null;
	}

	/**
	 * return a EClass-object with matching name.
	 * 
	 * @param name
	 * the name to match
	 * @param ep
	 * the package to search in (non-recursive)
	 * @return
	 * EClass or null
	 */
	public EClass getClass(String name, EPackage ep) {
		// Only direct contents are searched. Nested packages are not.
		for (EObject eo : ep.eContents()) {
			EClass ec;
			try{
				// Contents that are not EClasses, such as data types or annotations, fail the cast
				// and are skipped.
				ec = (EClass) eo;
				if (!ec.getName().equals(name))
					continue;
				return ec;
			}
			catch(ClassCastException e)
			{
				//no eclass, so probably EAnnotation
			}
		}
		return null;
	}

	/**
	 * Returns a supertype of the class of any object in the resource
	 * starting with "Super" and ending with 'name'
	 * @param name
	 * suffix to match
	 * @param r
	 * resource to search in
	 * @param out
	 * for debugging
	 * @return
	 * eclass or null
	 */
	public EClass getSuperClass(String name, Resource r,
			MessageConsoleStream out) {
		TreeIterator<EObject> ti = r.getAllContents();
		EClass ec;
		while (ti.hasNext()) {
			EObject eo = ti.next();
			try {
				ec = eo.eClass();

			} catch (ClassCastException e) {
				continue;
			}
			// Returns the first match, walking objects in tree order and then each object's direct
			// and indirect supertypes.
			for (EClass superType : ec.getEAllSuperTypes()) {
				if (superType.getName().startsWith("Super") && superType.getName().endsWith(name))
					return superType;
			}
		}
		return null;
	}

	/**
	 * Returns a EAttribute-object of the EClass (including inherited ones) which matches the name, ignoring case.
	 * 
	 * @param name
	 * name to match
	 * @param ec
	 * EClass
	 * @return
	 * EAttribute or null
	 */
	public EAttribute getAttribute(String name, EClass ec) {
		// Includes inherited attributes, and the first match in that order wins.
		for (EAttribute ea : ec.getEAllAttributes()) {
			if (ea.getName().equalsIgnoreCase(name))
				return ea;
		}
		return null;

	}

	public Vector<EAttribute> getAttributesOfType(EClass type, EClass ec) {
		Vector<EAttribute> toReturn = new Vector<EAttribute>();
		for (EAttribute att : ec.getEAllAttributes()) {
			// Compares types by identity, so subtypes of the given type do not match.
			if (att.getEType() == type)
				toReturn.add(att);
		}
		return toReturn;
	}

	public EReference getReference(String name, EClass ec) {
		// Only references declared on this class are searched, unlike getReferencesOfType, which
		// includes inherited ones.
		for (EReference er : ec.getEReferences()) {
			if (er.getName().equalsIgnoreCase(name))
				return er;
		}
		return null;
	}
	
	public Vector<EReference> getReferencesOfType(EClass type, EClass ec) {
		Vector<EReference> toReturn = new Vector<EReference>();
		// Includes inherited references but matches the exact type only, not subtypes.
		for (EReference er : ec.getEAllReferences()) {
			if (er.getEType() == type)
				toReturn.add(er);
		}
		return toReturn;
	}

}
