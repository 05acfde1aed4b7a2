/*
 * Stand-in for the weaver's WovenModelDescriptor (no registry serves the weaver): a plain bean
 * with the values that MTBE's Reason job sets.
 */
package org.eclipse.weaver.core.data;

public class WovenModelDescriptor {
	private String id;
	private String nameProperty;
	private String panel;
	private String referenceName;
	private String wModelRef;
	private String modelFile;
	private String metamodelFile;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNameProperty() {
		return nameProperty;
	}
	public void setNameProperty(String nameProperty) {
		this.nameProperty = nameProperty;
	}
	public String getPanel() {
		return panel;
	}
	public void setPanel(String panel) {
		this.panel = panel;
	}
	public String getReferenceName() {
		return referenceName;
	}
	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}
	public String getWModelRef() {
		return wModelRef;
	}
	public void setWModelRef(String wModelRef) {
		this.wModelRef = wModelRef;
	}
	public String getModelFile() {
		return modelFile;
	}
	public void setModelFile(String modelFile) {
		this.modelFile = modelFile;
	}
	public String getMetamodelFile() {
		return metamodelFile;
	}
	public void setMetamodelFile(String metamodelFile) {
		this.metamodelFile = metamodelFile;
	}
}
