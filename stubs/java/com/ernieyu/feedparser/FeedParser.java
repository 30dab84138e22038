/* Stand-in for the ernieyu feedparser library (served nowhere): parses an RSS 2.0 or Atom document
   with the platform's DOM parser. */
package com.ernieyu.feedparser;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class FeedParser {

	/**
	 * Atom: the feed's entry elements; RSS: the channel's item elements.
	 */
	public Feed parse(InputStream stream) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = new Element(factory.newDocumentBuilder().parse(stream).getDocumentElement());

		boolean atom = root.getName().equals("feed");
		Element parent = atom ? root : root.getElement("channel");
		ArrayList<Item> items = new ArrayList<Item>();
		if (parent != null) {
			for (Element e : parent.getElementList(atom ? "entry" : "item")) {
				items.add(new Item(e.node, atom));
			}
		}
		return new Feed(items);
	}
}
