/*
 * Parses the RSS and Atom files in the stub server's data folder into FeedItem lists and checks
 * the title, summary and link each item gives. It also checks how FeedItem.isSame compares two
 * such lists. Each call to items parses its file anew, so two lists of the same file hold separate
 * FeedItem objects.
 */
package com.syvito.generic;

import static org.junit.Assert.*;

import com.ernieyu.feedparser.FeedParserFactory;
import com.ernieyu.feedparser.Item;
import com.syvito.android.FeedItem;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feed items as the lists show them: RSS and Atom alike, newest first, text without markup. */
@RunWith(RobolectricTestRunner.class)
public class FeedItemRulesTest {

	/**
	 * Wraps each parsed Item in a FeedItem and then sorts the whole list with
	 * FeedItem.ItemComparitor, so index 0 is the newest item of the file.
	 */
	static ArrayList<FeedItem> items(String file) throws Exception {
		ArrayList<FeedItem> list = new ArrayList<>();
		try (FileInputStream in = new FileInputStream("stubs/server/data/news.keys.example/" + file)) {
			for (Item i : FeedParserFactory.newParser().parse(in).getItemList()) list.add(new FeedItem(i));
		}
		Collections.sort(list, new FeedItem.ItemComparitor());
		return list;
	}

	@Test
	public void rssAndAtomItemsSortNewestFirstWithPlainText() throws Exception {
		ArrayList<FeedItem> rss = items("rss.xml");
		assertEquals("Lobster season opens", rss.get(1).getTitle());
		assertEquals("Divers head out early.", rss.get(1).getSummary());
		assertEquals("http://news.keys.example/lobster", rss.get(1).getURL());

		ArrayList<FeedItem> atom = items("atom.xml");
		assertEquals("Fantasy Fest", atom.get(0).getTitle());
		// the alternate link is the one opened; html content loses its markup
		assertEquals("http://news.keys.example/hemingway-days", atom.get(1).getURL());
		assertEquals("Look-alike contest.", atom.get(1).getSummary());
	}

	@Test
	public void aFeedIsUnchangedWhenItsTitlesAreTheSame() throws Exception {
		// Two separate parses of one file count as the same feed, so isSame compares content, not
		// object identity. Lists with other titles count as different, and so does an empty list.
		assertTrue(FeedItem.isSame(items("rss.xml"), items("rss.xml")));
		assertFalse(FeedItem.isSame(items("rss.xml"), items("atom.xml")));
		assertFalse(FeedItem.isSame(items("rss.xml"), new ArrayList<FeedItem>()));
	}
}
