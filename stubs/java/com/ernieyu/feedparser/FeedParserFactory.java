/* Stand-in for the ernieyu feedparser library (served nowhere): hands out the RSS 2.0 / Atom parser below. */
package com.ernieyu.feedparser;

public class FeedParserFactory {

	public static FeedParser newParser() {
		return new FeedParser();
	}
}
