/*
 * Parses XML text with the JDK's DOM parser and reads direct child elements and their text. Both
 * parsing and lookups report absence with null or an empty list, never with an exception.
 */
package MITI.util;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Helpers to read XML with the JDK's DOM parser.
 */
public class XmlUtil {

	/**
	 * Parse the given XML text
	 * @return The root element of the document, or null if the text is not well-formed XML
	 */
	public static Element parseString(String text) {
		try {
			// Any parser or configuration error gives null, so callers cannot tell a parser fault
			// from bad input; the default factory is not namespace-aware, so names are matched
			// with any prefix they carry.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(text))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the first child element with the given name, or null if there is none
	 */
	public static Element getFirstElement(Element parent, String name) {
		ArrayList<Element> elements = getChildElements(parent, name);
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * Get the child elements with the given name, in document order
	 */
	public static ArrayList<Element> getChildElements(Element parent, String name) {
		ArrayList<Element> result = new ArrayList<Element>();
		NodeList children = parent.getChildNodes();
		// Only direct children are scanned; text, comment and deeper nodes are skipped.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && child.getNodeName().equals(name)) {
				result.add((Element) child);
			}
		}
		return result;
	}

	/**
	 * Get the text of the given element, or null for a null element
	 */
	public static String getElementValue(Element element) {
		// getTextContent joins the text of all descendants without trimming, so whitespace around
		// a value stays in it.
		return element == null ? null : element.getTextContent();
	}
}
