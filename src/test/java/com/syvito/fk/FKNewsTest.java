/*
 * Opens News from the home, checks the order of the stories and opens the second one. It then
 * calls the story page's WebViewClient directly with four URLs. The tel, mailto and http links
 * must each be taken by the app and start an outside intent, read off the story's queue straight
 * away. A file: URL must be left for the web view to load.
 */
package com.syvito.fk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityFKHome;
import com.syvito.clients.ActivityFKNews;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News lists its stories by date; a story's tel/mailto links dial and mail, others go out. */
@RunWith(RobolectricTestRunner.class)
public class FKNewsTest {

	@Test
	public void newsByDateAndAStorysLinks() throws Exception {
		ActivityFKHome home = (ActivityFKHome) Host.startLauncher();
		FK.tap(home.uiNews);
		ActivityFKNews news = Host.follow(home, ActivityFKNews.class);
		// The expected list fixes the exact order of the three shipped stories.
		assertEquals("[Seven Mile Bridge Run Registration Opens, Coral Restoration Volunteer Days Announced, Holiday Lighted Boat Parades Return]",
				FK.rows(news).toString());
		// Row 1, the coral restoration story, holds the tel link that is checked below.
		FK.tapRow(news, 1);
		ActivityFKDetail story = Host.follow(news, ActivityFKDetail.class);
		String html = shadowOf(story.uiWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<a href='tel:+13055550140'>"));

		WebViewClient links = shadowOf(story.uiWebView).getWebViewClient();
		// Returning true means the app took the URL itself, and each taken link leaves one started
		// intent to read next.
		assertTrue(links.shouldOverrideUrlLoading(story.uiWebView, "tel:+13055550140"));
		Intent dial = shadowOf(story).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent drops the link's plus sign, so "tel:+13055550140" becomes
		// "tel:13055550140".
		assertEquals("tel:13055550140", dial.getDataString());
		assertTrue(links.shouldOverrideUrlLoading(story.uiWebView, "mailto:reef@floridakeys.cityguide.example"));
		// The mailto address is passed on unchanged.
		assertEquals("mailto:reef@floridakeys.cityguide.example", shadowOf(story).getNextStartedActivity().getDataString());
		assertTrue(links.shouldOverrideUrlLoading(story.uiWebView, "http://floridakeys.cityguide.example/reef/"));
		Intent out = shadowOf(story).getNextStartedActivity();
		// An http link leaves the app as a VIEW of the same address.
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://floridakeys.cityguide.example/reef/", out.getDataString());
		assertFalse(links.shouldOverrideUrlLoading(story.uiWebView, "file:///l/media/key-west.jpg")); // loads in place
	}
}
