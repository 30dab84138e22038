/*
 * Serves three feed tabs through a local ContentServer set up as proxy: one feed is empty, one has
 * items and one file is absent. The test checks that only the tab with items is listed and that
 * its rows open their links with ACTION_VIEW. It then starts a FeedTask directly on the current
 * tab with the server down and checks that the open list empties.
 */
package com.syvito.generic;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.syvito.android.*;
import com.syvito.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void feedRowListsTheItemsNewestFirstAndOpensTheirLinks() throws Exception {
		ContentServer server = new ContentServer(0).useAsProxy();
		ActivityTopList top = Generic.startTopList("[{\"id\":\"FeedTab\",\"title\":\"Empty\",\"feed\":\"http://news.keys.example/empty.xml\"},"
			+ "{\"id\":\"FeedTab\",\"title\":\"Keys News\",\"feed\":\"http://news.keys.example/rss.xml\"},"
			+ "{\"id\":\"FeedTab\",\"title\":\"Gone\",\"feed\":\"http://news.keys.example/missing.xml\"}]");
		// the tab shows once its feed has items; the empty and the failing feed stay hidden
		assertTrue(Generic.until(() -> Generic.rows(top) == 1));
		Generic.tap(top, 0);
		ActivityFeedList feed = Generic.follow(top);
		ListView list = Generic.list(feed);
		// Three items, newest first: index 0 is the newest and index 2 the oldest.
		assertEquals(3, Generic.rows(feed));
		FeedItem first = (FeedItem) list.getAdapter().getItem(0);
		assertEquals("Sunset celebration moves", first.getTitle());
		assertEquals("Seven Mile Bridge run & walk", ((FeedItem) list.getAdapter().getItem(2)).getTitle());
		Generic.tap(feed, 0);
		Intent open = Shadows.shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://news.keys.example/sunset", open.getDataString());

		// the timed re-fetch finds the server failing: the open list empties without a crash
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		server.setDown(true);
		TabFeed tab = (TabFeed) AbstractTab.getCurrentTab();
		new FeedItem.FeedTask(tab).execute("http://news.keys.example/rss.xml");
		// Waits until the tab's items are empty, then runs the main looper and lays the list out
		// again so its children follow the empty adapter.
		assertTrue(Generic.until(() -> tab.getItems().isEmpty()));
		Generic.idle(100);
		list.layout(0, 0, 480, 800);
		assertEquals(0, Generic.rows(feed));
		// Even with no rows counted, a child view could still hold the old first item's text; none
		// may.
		for (int i = 0; i < list.getChildCount(); i++) {
			android.widget.TextView t = list.getChildAt(i).findViewById(R.id.title);
			assertFalse(t.getText().toString(), t.getText().toString().contains("Sunset"));
		}
	}
}
