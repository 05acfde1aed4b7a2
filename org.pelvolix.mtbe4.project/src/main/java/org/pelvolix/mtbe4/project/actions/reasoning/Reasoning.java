/*
 * Strategy contract for inferring meta-mappings from a model's simple mappings. found holds the
 * mappings consumed so far and grows as strategies run.
 */
package org.pelvolix.mtbe4.project.actions.reasoning;

import java.util.Vector;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.pelvolix.mtbe4.project.actions.MetaMapping;
import org.pelvolix.mtbe4.project.actions.ReasonHelper;

public interface Reasoning {
	Vector<MetaMapping> doReasoning(Resource model, ReasonHelper helper, Vector<EObject> found);
}
