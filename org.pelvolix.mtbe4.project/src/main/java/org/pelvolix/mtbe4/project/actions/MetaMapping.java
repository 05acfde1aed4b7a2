/*
 * Value object describing how one metamodel class maps to another, tagged with one of three
 * integer kinds. Every member is a plain accessor except setType. For the feature-difference kind,
 * setType creates fresh set and unset feature lists. For the other kinds those lists remain null
 * unless assigned through their setters.
 */
package org.pelvolix.mtbe4.project.actions;

import java.util.Vector;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * mapping between two meta classes
 * 
 */
public class MetaMapping {
	private EClass from;
	private EClass to;
	
	private EClass containingClass;
	
	/* Only created for MAPPING_FEATURE_DIFFERENCE.*/
	private Vector<EStructuralFeature> setFeatures;
	private Vector<EStructuralFeature> unsetFeatures;
	
	/**
	 * kind of mapping, one of MAPPING_MATCH_ALWAYS, MAPPING_CONTAINING_CLASS
	 * or MAPPING_FEATURE_DIFFERENCE
	 */
	private int type;
	public static final int MAPPING_MATCH_ALWAYS = 1;
	public static final int MAPPING_CONTAINING_CLASS = 2;
	public static final int MAPPING_FEATURE_DIFFERENCE = 3;

	
	
	public EClass getFrom() {
		return from;
	}
	public void setFrom(EClass from) {
		this.from = from;
	}
	public EClass getTo() {
		return to;
	}
	public void setTo(EClass to) {
		this.to = to;
	}
	public int getType() {
		return type;
	}
	/**
	 * Calling this again with MAPPING_FEATURE_DIFFERENCE replaces both lists with empty ones and
	 * drops features added earlier, so set the type before filling them.
	 */
	public void setType(int type) {
		if (type==MetaMapping.MAPPING_FEATURE_DIFFERENCE)
		{
			this.setFeatures = new Vector<EStructuralFeature>();
			this.unsetFeatures = new Vector<EStructuralFeature>();
		}
		this.type = type;
	}
	public EClass getContainingClass() {
		return containingClass;
	}
	public void setContainingClass(EClass containingClass) {
		this.containingClass = containingClass;
	}
	public Vector<EStructuralFeature> getSetFeatures() {
		return setFeatures;
	}
	public void setSetFeatures(Vector<EStructuralFeature> setFeatures) {
		this.setFeatures = setFeatures;
	}
	public Vector<EStructuralFeature> getUnsetFeatures() {
		return unsetFeatures;
	}
	public void setUnsetFeatures(Vector<EStructuralFeature> unsetFeatures) {
		this.unsetFeatures = unsetFeatures;
	}
}
