/* Stand-in for the developerWorks Android RSS sample (served nowhere): one RSS item's title, link
   and description. */
package org.developerworks.android;

import java.net.URL;

public class RSSMessage {

	String title;
	URL link;
	String description;

	public String getTitle() {
		return title;
	}

	public URL getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}
}
