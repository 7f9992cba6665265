/*
 * Parses a .clsx XML document with the platform DOM parser and turns its element tree recursively
 * into a Clustering. Each group becomes a ClusterSet and each item a ClusterItem, linked to the
 * set that encloses it. The two load variants differ only in the input source, and both wrap parse
 * and read failures in MinosException.
 */
package edu.rendanor.cs.rise.minos.cluster;

import edu.rendanor.cs.rise.minos.MinosException;
import edu.rendanor.cs.rise.tellus.cluster.ClusterItem;
import edu.rendanor.cs.rise.tellus.cluster.ClusterSet;
import edu.rendanor.cs.rise.tellus.cluster.Clustering;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a clustering from a .clsx file: an XML tree of <code>group</code> elements (a ClusterSet)
 * and <code>item</code> elements (a ClusterItem), each with a <code>name</code> attribute.
 */
public final class FileParser {

	/**
	 * The writer in this package uses these same names, so the two formats stay in step.
	 */
	static final String GROUP = "group";
	static final String ITEM = "item";
	static final String NAME = "name";

	private FileParser() {
	}

	public static Clustering load(File file) throws MinosException {
		try {
			// The root element has no enclosing set, hence the null parent.
			return toClustering(builder().parse(file).getDocumentElement(), null);
		} catch (SAXException e) {
			throw new MinosException("Cannot parse clsx file: " + file, e);
		} catch (IOException e) {
			throw new MinosException("Cannot read clsx file: " + file, e);
		}
	}

	public static Clustering load(Reader reader) throws MinosException {
		try {
			return toClustering(builder().parse(new InputSource(reader)).getDocumentElement(), null);
		} catch (SAXException e) {
			throw new MinosException("Cannot parse clsx input", e);
		} catch (IOException e) {
			throw new MinosException("Cannot read clsx input", e);
		}
	}

	private static DocumentBuilder builder() throws MinosException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new MinosException(e);
		}
	}

	private static Clustering toClustering(Element element, ClusterSet parent) throws MinosException {
		// An empty name attribute passes, since only its absence is checked.
		if (!element.hasAttribute(NAME))
			throw new MinosException("clsx element <" + element.getTagName() + "> has no name");
		String name = element.getAttribute(NAME);
		// Children of an item element are ignored.
		if (element.getTagName().equals(ITEM))
			return new ClusterItem(name, parent);
		if (!element.getTagName().equals(GROUP))
			throw new MinosException("Unknown clsx element <" + element.getTagName() + ">");

		ClusterSet set = new ClusterSet(name, parent);
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only element nodes recurse; whitespace text and comments between elements are
			// skipped, and children keep document order.
			if (child.getNodeType() == Node.ELEMENT_NODE)
				set.addCluster(toClustering((Element) child, set));
		}
		return set;
	}
}
