/*
 * Infers containment meta-mappings from the simple mappings that earlier strategies have not
 * consumed. For each distinct EClass among them, ReasonHelper splits that class's mappings into
 * groups. The class qualifies only when each group's part1 objects share one container class and
 * no two groups share a container class. A qualifying class yields one MAPPING_CONTAINING_CLASS
 * per group, built from the group's first mapping, and all of its simple mappings are appended to
 * the caller's found list.
 */
package org.pelvolix.mtbe4.project.actions.reasoning;

import java.io.IOException;
import java.util.Vector;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.pelvolix.mtbe4.project.actions.MetaMapping;
import org.pelvolix.mtbe4.project.actions.ReasonHelper;

/**
 * Containment Reasoning
 */
public class ContainmentReasoning implements Reasoning {

	@Override
	public Vector<MetaMapping> doReasoning(Resource model, ReasonHelper helper,
			Vector<EObject> found) {

		try {
			findConsole("abiConsole").newMessageStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Vector<MetaMapping> toReturn = new Vector<MetaMapping>();
		//remove mappings already handled by earlier reasoning
		Vector<EObject> mappings = helper.getAllSimpleMappings();
		// Drops the mappings already listed in found.
		mappings.removeAll(found);
		
		Vector<EClass> uniqueClasses = helper.getUniqueEclassesFrom(mappings);
		
		for (EClass ecl : uniqueClasses) {
			// Starts false, so a class whose split yields no groups produces no mapping.
			boolean allContainingSame = false;
			
			Vector<Vector<EObject>> splitted = helper.getAllSimpleMappingSplittedFrom(ecl);
			
			Vector<EClass> containingClasses = new Vector<EClass>();
			
			for (Vector<EObject> veo : splitted) {
				
				// Each group must be non-empty and its first part1 object must have a container.
				// That container's class is the group's reference.
				EObject eobj = (EObject) veo.elementAt(0).eGet(veo.elementAt(0).eClass().getEStructuralFeature("part1"));
				EClass container = eobj.eContainer().eClass();
				
				// A container class already used by an earlier group rejects the whole class; e.g.
				// two groups both under a Package class reject it.
				if(containingClasses.contains(container)){
					allContainingSame = false;
					break;
				}else{
					containingClasses.add(container);
				}
				
				boolean allInSameContainerClass = true;
				for (EObject eo : veo) {					
					// Compares EClasses by identity. One part1 under a different container class
					// rejects the class.
					if(container != ((EObject) eo.eGet(eo.eClass().getEStructuralFeature("part1"))).eContainer().eClass()){
						allInSameContainerClass = false;
						break;
					}
				}
				allContainingSame = allInSameContainerClass;
				if(!allContainingSame){
					break;
				}
			}			
			
			//create metamapping if all containing same
			if(allContainingSame){
				
				for (Vector<EObject> veo : splitted) {
					EObject from = (EObject) veo.elementAt(0).eGet(veo.elementAt(0).eClass().getEStructuralFeature("part1"));
					EObject to = (EObject) veo.elementAt(0).eGet(veo.elementAt(0).eClass().getEStructuralFeature("part2"));
					
					EClass container = from.eContainer().eClass();
					
					MetaMapping mm = new MetaMapping();
					mm.setType(MetaMapping.MAPPING_CONTAINING_CLASS);
					mm.setContainingClass(container);
					mm.setFrom(from.eClass());
					mm.setTo(to.eClass());
					toReturn.add(mm);
				}
				
				//set eclasses to consumed
				found.addAll(helper.getAllSimpleMappingFrom(ecl));
			}
		}
		
		return toReturn;
	}
	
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
