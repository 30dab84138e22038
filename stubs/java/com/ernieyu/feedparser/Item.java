/* Stand-in for the ernieyu feedparser library (served nowhere): an RSS item or Atom entry, with the
   common fields read from the matching element of either format. */
package com.ernieyu.feedparser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Item extends Element {

	private final boolean atom;

	Item(org.w3c.dom.Element node, boolean atom) {
		super(node);
		this.atom = atom;
	}

	public String getTitle() {
		return text("title");
	}

	/**
	 * RSS: link text; Atom: href of the first link whose rel is absent or "alternate".
	 */
	public String getLink() {
		if (!atom) return text("link");
		for (Element e : getElementList("link")) {
			String rel = e.node.getAttribute("rel");
			if (rel.length() == 0 || rel.equals("alternate")) return e.node.getAttribute("href");
		}
		return null;
	}

	/**
	 * RSS: guid; Atom: id.
	 */
	public String getGuid() {
		return text(atom ? "id" : "guid");
	}

	/**
	 * RSS: description; Atom: content, else summary.
	 */
	public String getDescription() {
		if (!atom) return text("description");
		String s = text("content");
		return s != null ? s : text("summary");
	}

	/**
	 * RSS: pubDate (RFC 822); Atom: published, else updated (RFC 3339). null when absent or unreadable.
	 */
	public Date getPubDate() {
		String s = atom ? text("published") : text("pubDate");
		if (s == null && atom) s = text("updated");
		if (s == null) return null;
		s = s.replaceFirst("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1");
		String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssXXX", "EEE, dd MMM yyyy HH:mm:ss zzz", "dd MMM yyyy HH:mm:ss zzz"};
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.US).parse(s);
			} catch (ParseException x) {
				// try the next form
			}
		}
		return null;
	}

	private String text(String name) {
		Element e = getElement(name);
		return e == null ? null : e.getContent();
	}
}
