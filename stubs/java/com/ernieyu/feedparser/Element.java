/* Stand-in for the ernieyu feedparser library (served nowhere): one XML element of a feed, its
   children looked up by local name (namespace prefix ignored). */
package com.ernieyu.feedparser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class Element {

	final org.w3c.dom.Element node;

	Element(org.w3c.dom.Element node) {
		this.node = node;
	}

	public String getName() {
		return name(node);
	}

	/**
	 * The element's text, entities decoded, trimmed.
	 */
	public String getContent() {
		return node.getTextContent().trim();
	}

	public Attributes getAttributes() {
		AttributesImpl a = new AttributesImpl();
		NamedNodeMap map = node.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Attr at = (Attr) map.item(i);
			a.addAttribute(at.getNamespaceURI() == null ? "" : at.getNamespaceURI(), name(at), at.getName(), "CDATA", at.getValue());
		}
		return a;
	}

	/**
	 * The first child element with this name, or null.
	 */
	public Element getElement(String name) {
		List<Element> list = getElementList(name);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<Element> getElementList(String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof org.w3c.dom.Element && name(n).equals(name)) list.add(new Element((org.w3c.dom.Element) n));
		}
		return list;
	}

	public Set<String> getElementKeys() {
		LinkedHashSet<String> keys = new LinkedHashSet<String>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof org.w3c.dom.Element) keys.add(name(n));
		}
		return keys;
	}

	static String name(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}
}
