/*
 * Checks the web page screens. A bundled welcome page is loaded from a file path with its title in
 * the nav bar. Its web view client hands tel: and mailto: links to other apps while leaving http
 * links to the view. An HTML tab and a Twitter tab load their pages. The external web screen sends
 * pdf links through an embedded document viewer and keeps further links inside itself.
 */
package com.syvito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * Pops the next intent the application started, so each call returns the one launched after
	 * the previous call.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void webPagesShowTheirPageAndHandLinksOn() throws Exception {
		Activity home = Generic.start();

		// a welcome page from the bundle, in the generic layout; tel: and mailto: go to the dialer and mail
		Activity welcome = Generic.openTab(home, "{\"id\":\"WelcomeTab\",\"title\":\"Which Key?\",\"index\":\"which-key.html\"}");
		assertEquals("Which Key?", ((TextView) welcome.findViewById(R.id.uiNavTitle)).getText().toString().trim());
		WebView view = (WebView) welcome.findViewById(R.id.webview);
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/welcome/which-key.html") && new File(url.substring(7)).isFile());
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Returning true means the client took the link; the dial intent's number keeps only the
		// digits, with spaces, dashes and the plus sign dropped.
		assertTrue(client.shouldOverrideUrlLoading(view, "tel:+1 305-555-0140"));
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13055550140", dial.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:reef@floridakeys.cityguide.example"));
		assertEquals(Intent.ACTION_SENDTO, started().getAction());
		// with no mail app the link is still handled
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:reef@floridakeys.cityguide.example"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// A plain http link returns false, which leaves the web view to load it itself.
		assertFalse(client.shouldOverrideUrlLoading(view, "http://floridakeys.cityguide.example/"));

		// HTML tab: a bundled page on white; Twitter: the user's page
		Activity html = Generic.openTab(home, "{\"id\":\"HTMLTab\",\"title\":\"Webcams\",\"content_path\":\"l/welcome/webcams.html\"}");
		assertTrue(shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/l/welcome/webcams.html"));
		Activity twitter = Generic.openTab(home, "{\"id\":\"TwitterTab\",\"title\":\"Twitter\",\"userid\":\"flakeys\"}");
		assertEquals("https://mobile.twitter.com/flakeys", shadowOf((WebView) twitter.findViewById(R.id.webview)).getLastLoadedUrl());

		// outside pages stay in the app; a pdf goes through the viewer
		ActivityExternalWeb.startActivityExternalWeb(home, "http://floridakeys.cityguide.example/guide.pdf");
		Activity web = Generic.follow();
		view = (WebView) web.findViewById(R.id.webview);
		// The pdf URL goes to the viewer as its url parameter.
		assertEquals("http://docs.google.com/gview?embedded=true&url=http://floridakeys.cityguide.example/guide.pdf", shadowOf(view).getLastLoadedUrl());
		ActivityExternalWeb.startActivityExternalWeb(home, "http://floridakeys.cityguide.example/guide.pdf?v=2&lang=en");
		// A query string in the pdf URL is percent-encoded (? = & become %3F %3D %26), so it stays
		// inside the url parameter instead of splitting the viewer's own query.
		assertEquals("http://docs.google.com/gview?embedded=true&url=http://floridakeys.cityguide.example/guide.pdf%3Fv%3D2%26lang%3Den",
				shadowOf((WebView) Generic.follow().findViewById(R.id.webview)).getLastLoadedUrl());
		// view is still the first external web screen's view; returning true and then loading the
		// link in that same view keeps outside pages in the app.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://floridakeys.cityguide.example/next"));
		assertEquals("http://floridakeys.cityguide.example/next", shadowOf(view).getLastLoadedUrl());
	}
}
