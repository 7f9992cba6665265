/*
 * Builds a DOM tree from a clustering by recursing through its children, then serialises it to the
 * file with the platform XML transformer, indented and UTF-8 encoded. Parser configuration and
 * transform failures are wrapped in MinosException.
 */
package edu.rendanor.cs.rise.minos.cluster;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a clustering as a .clsx file, the format FileParser reads: each ClusterSet a
 * <code>group</code> element holding its children in order, each ClusterItem an
 * <code>item</code> element, both named by a <code>name</code> attribute.
 */
public final class FileWriter {

	private FileWriter() {
	}

	public static void save(Clustering clustering, File file) throws MinosException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(toElement(document, clustering));

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets two spaces per indent level where the transformer supports this property key.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (ParserConfigurationException e) {
			throw new MinosException(e);
		} catch (TransformerException e) {
			throw new MinosException("Cannot write clsx file: " + file, e);
		}
	}

	private static Element toElement(Document document, Clustering clustering) {
		// Anything that is not a ClusterItem is written as a group, and its children are iterated.
		boolean item = clustering instanceof ClusterItem;
		Element element = document.createElement(item ? FileParser.ITEM : FileParser.GROUP);
		// A null name is written as an empty attribute, which the parser reads back as an empty
		// string, not null.
		element.setAttribute(FileParser.NAME, clustering.getName() == null ? "" : clustering.getName());
		if (!item)
			for (Clustering child : clustering)
				element.appendChild(toElement(document, child));
		return element;
	}
}
