/*
 * Infers one-to-one class mappings from the simple mappings not yet in found. Each mapping is
 * turned so that its from side is the part whose class directly extends helper.getSuper1(), and
 * from-classes are paired with to-classes in a table. A from-class seen with more than one
 * to-class is dropped for good. Each surviving pair becomes a MAPPING_MATCH_ALWAYS, and the simple
 * mappings of its from-class join found.
 */
package org.pelvolix.mtbe4.project.actions.reasoning;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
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
 * Simple Reasoning Strategy
 * Assumes n eObjects mapping to n eObjects
 *
 */
public class SimpleReasoning implements Reasoning {
	@Override
	public Vector<MetaMapping> doReasoning(Resource model, ReasonHelper helper, Vector<EObject> found) {
		
		try {
			findConsole("abiConsole").newMessageStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Vector<EObject> mappings = helper.getAllSimpleMappings();
		
		//remove found mappings
		mappings.removeAll(found);
		
		Vector<MetaMapping> toReturn = new Vector<MetaMapping>();
		
		Hashtable<EClass, EClass> match = new Hashtable<EClass, EClass>();
		Vector<EClass> removed = new Vector<EClass>();
		
		for (EObject eo : mappings) {
			
			EObject part1 = (EObject) eo.eGet(eo.eClass().getEStructuralFeature("part1"));
			EObject part2 = (EObject) eo.eGet(eo.eClass().getEStructuralFeature("part2"));
			
			EObject from;
			EObject to;
			
			// getESuperTypes holds only direct supertypes, so a part1 that extends getSuper1()
			// only indirectly is treated as the to side.
			if(part1.eClass().getESuperTypes().contains(helper.getSuper1())){
				from = part1;
				to = part2;
			}else{
				to = part1;
				from = part2;
			}
			
			// Example: A→X, A→X, A→Y, A→X. The first puts A→X, the second matches by identity and
			// changes nothing, the third removes A and adds it to removed, and the fourth is
			// ignored, so A gets no mapping.
			if(match.get(from.eClass())!=null){
				//evtl element in hash ... dann löschen und zu removed-hash adden
				if(match.get(from.eClass())!=to.eClass()){
					match.remove(from.eClass());
					removed.add(from.eClass());
				}
			}else{
				//evtl. element in removed-hash ... dann nicht hinzufügen
				if(!removed.contains(from.eClass())){
					match.put(from.eClass(), to.eClass());
				}
			}
		}
		
		//add simple mappings found to list of mappings to return (toReturn)
		Enumeration<EClass> keys = match.keys();
		while(keys.hasMoreElements()){
			EClass fr = keys.nextElement();
			MetaMapping mm = new MetaMapping();
			mm.setType(MetaMapping.MAPPING_MATCH_ALWAYS);
			mm.setFrom(fr);
			found.addAll(helper.getAllSimpleMappingFrom(fr));
			mm.setTo(match.get(fr));
			toReturn.add(mm);
			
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
