/*
 * Wraps one contribution to the org.pelvolix.mtbe4.project.reasoning extension point. The
 * constructor reads the contribution's name, id and class attributes and creates an instance of
 * that class as a Reasoning. loadExtensions builds one wrapper per configuration element, and
 * callers reach each instance through getReasoning.
 */
package org.pelvolix.mtbe4.project;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.pelvolix.mtbe4.project.actions.reasoning.Reasoning;

public class ExtensionReasoning {
	protected Reasoning reasoning;
	protected IConfigurationElement element;
	protected String name;
	protected String reasoningType;
	protected String reasoningId;
	
	// parse configuration.
	public ExtensionReasoning(IConfigurationElement element) {
		try {
			this.name = element.getAttribute("name");
			this.reasoningId = element.getAttribute("id");
			this.reasoningType = element.getAttribute("class");
			// This creates an instance of the class named by the class attribute, which
			// reasoningType also holds as a string. On a CoreException, reasoning stays null while
			// the three attributes keep their values. If the instance is not a Reasoning, the cast
			// throws a ClassCastException, which is not caught here.
			this.reasoning = (Reasoning) element.createExecutableExtension("class");
		} catch (InvalidRegistryObjectException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	// load extensions.
	public static ExtensionReasoning[] loadExtensions() {
		// Stays null when the lookup fails before the array exists, for example when the extension
		// point is not registered. An exception inside the loop leaves the remaining slots null.
		ExtensionReasoning[] extensions = null;
		try {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint = registry.getExtensionPoint("org.pelvolix.mtbe4.project.reasoning");
			IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
			extensions = new ExtensionReasoning[elements.length];
			for (int i=0; i < elements.length; i++) {
				extensions[i] = new ExtensionReasoning(elements[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return extensions;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Reasoning getReasoning() {
		return this.reasoning;
	}
	
	public void setReasoning(Reasoning reasoning) {
		this.reasoning = reasoning;
	}
	
	public String getReasoningType() {
		return reasoningType;
	}
	public void setReasoningType(String reasoningType) {
		this.reasoningType = reasoningType;
	}
	public String getReasoningId() {
		return reasoningId;
	}
	public void setReasoningId(String reasoningId) {
		this.reasoningId = reasoningId;
	}
	
	
}
