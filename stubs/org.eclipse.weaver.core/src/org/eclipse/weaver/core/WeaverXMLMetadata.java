/*
 * Stand-in for the weaver's WeaverXMLMetadata (no registry serves the weaver): writes the
 * metadata of a weaving model as an XML file, every value taken from the arguments.
 */
package org.eclipse.weaver.core;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.weaver.core.data.WovenModelDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WeaverXMLMetadata {
	private File file;

	public WeaverXMLMetadata(File file) {
		this.file = file;
	}

	/**
	 * Writes one element per woven model, then the weaving model, its panel extension, root
	 * element name, both extension lists and the weaving metamodel.
	 */
	public void createXMLConfigFile(List<WovenModelDescriptor> models, String weavingModel,
			String panelExtension, String rootElement, List<String> metamodelExtensions,
			List<String> modelExtensions, String weavingMetamodel)
			throws IOException, ParserConfigurationException, TransformerException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("weaving");
		doc.appendChild(root);
		Element models_ = doc.createElement("wovenModels");
		root.appendChild(models_);
		for (WovenModelDescriptor d : models) {
			Element m = doc.createElement("wovenModel");
			m.setAttribute("id", d.getId());
			m.setAttribute("nameProperty", d.getNameProperty());
			m.setAttribute("panel", d.getPanel());
			m.setAttribute("referenceName", d.getReferenceName());
			m.setAttribute("wModelRef", d.getWModelRef());
			m.setAttribute("modelFile", d.getModelFile());
			m.setAttribute("metamodelFile", d.getMetamodelFile());
			models_.appendChild(m);
		}
		Element w = doc.createElement("weavingModel");
		w.setAttribute("path", weavingModel);
		w.setAttribute("panelExtension", panelExtension);
		w.setAttribute("rootElement", rootElement);
		w.setAttribute("metamodel", weavingMetamodel);
		root.appendChild(w);
		addList(doc, root, "metamodelExtensions", metamodelExtensions);
		addList(doc, root, "modelExtensions", modelExtensions);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(file));
	}

	private void addList(Document doc, Element root, String name, List<String> values) {
		Element list = doc.createElement(name);
		for (String v : values) {
			Element e = doc.createElement("extension");
			e.setTextContent(v);
			list.appendChild(e);
		}
		root.appendChild(list);
	}
}
