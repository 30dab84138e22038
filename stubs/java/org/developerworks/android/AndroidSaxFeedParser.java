/* Stand-in for the developerWorks Android RSS sample (served nowhere): reads the RSS 2.0 feed at a
   URL with the platform's SAX parser into RSSMessages. */
package org.developerworks.android;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AndroidSaxFeedParser {

	private final URL feedUrl;

	public AndroidSaxFeedParser(String feedUrl) throws MalformedURLException {
		this.feedUrl = new URL(feedUrl);
	}

	/**
	 * The feed's items in document order. Only the item's own title, link and description are read
	 * (prefixed names such as media:title are not theirs).
	 */
	public List<RSSMessage> parse() throws Exception {
		final List<RSSMessage> messages = new ArrayList<RSSMessage>();
		InputStream in = feedUrl.openConnection().getInputStream();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
				RSSMessage current;
				StringBuilder text = new StringBuilder();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if (qName.equals("item")) current = new RSSMessage();
					text.setLength(0);
				}

				@Override
				public void characters(char[] ch, int start, int length) {
					text.append(ch, start, length);
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					if (current == null) return;
					String s = text.toString().trim();
					if (qName.equals("item")) {
						messages.add(current);
						current = null;
					} else if (qName.equals("title")) {
						current.title = s;
					} else if (qName.equals("description")) {
						current.description = s;
					} else if (qName.equals("link")) {
						try {
							current.link = new URL(s);
						} catch (MalformedURLException x) {
							throw new SAXException(x);
						}
					}
				}
			});
		} finally {
			in.close();
		}
		return messages;
	}
}
