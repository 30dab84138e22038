/*
 * Reaches a restaurant's detail screen by tapping through the resort home, the food theme and the
 * restaurants list. It then checks the HTML the screen loads and the links the page hands to its
 * web view client. Each link is fed straight to shouldOverrideUrlLoading, and the started intent
 * is read back with getNextStartedActivity, which removes it, so each check sees only the intent
 * of the link just passed. Links under both the damhamiltonisland2014 and damhamiltonisland2015
 * schemes are handled.
 */
package com.syvito.clients.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.DAB;
import com.syvito.clients.ActivityHIBus;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIDetailMap;
import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHIListings;
import com.syvito.clients.ActivityHIThemesFood;
import com.syvito.clients.HIHelper;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HIDetailTest {

	@Test
	public void aPlaceShowsItsContentHoursWhatsOnAndActions() throws Exception {
		HIData.start();
		ActivityHIHome2019 home = Robolectric.buildActivity(ActivityHIHome2019.class).setup().get();
		home.uiFoodAndWineImageButton.performClick();
		ActivityHIThemesFood food = Host.follow(home, ActivityHIThemesFood.class);
		HIData.tap(food.uiListView, "Restaurants");
		ActivityHIListings restaurants = Host.follow(food, ActivityHIListings.class);
		HIData.tap(restaurants.uiListView, "Bommie Restaurant");
		ActivityHIDetail detail = Host.follow(restaurants, ActivityHIDetail.class);

		WebView web = detail.uiWebView;
		// The page is loaded as a string with a base URL rather than from a URL, so its text is
		// read from the last loadDataWithBaseURL call.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Modern Australian menu"));
		// HIData.read writes @today and @today+N in the test data as real dates, so today's hours
		// and tomorrow's event hold on any day the test runs.
		assertTrue(html.contains("6pm - 10pm")); // opening hours, today
		assertTrue(html.contains("Seafood Buffet Night")); // what's on here, tomorrow
		assertTrue(html.contains("href='tel:07-5550-1001'"));
		assertTrue(html.contains("href='mailto:bommie@resort.example'"));
		assertTrue(html.contains("damhamiltonisland2014://go/map/h200000000000001/"));
		assertEquals("Bommie Restaurant", detail.uiNavTitle.getText().toString());

		// the links as the page hands them to its client
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "damhamiltonisland2014://go/map/h200000000000001/");
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityHIDetailMap.class.getName(), map.getComponent().getClassName());
		assertEquals("h200000000000001", map.getStringExtra(HIHelper.IKEY_LOCATION_GUID));

		client.shouldOverrideUrlLoading(web, "damhamiltonisland2015://go/fadd/h200000000000001/");
		// fadd and fremove set and clear the place's stored favourite flag, which is read back
		// through HIHelper.
		assertTrue(HIHelper.getLocationByGUID("h200000000000001").isFavorite());
		client.shouldOverrideUrlLoading(web, "damhamiltonisland2015://go/fremove/h200000000000001/");
		assertFalse(HIHelper.getLocationByGUID("h200000000000001").isFavorite());

		client.shouldOverrideUrlLoading(web, "damhamiltonisland2015://go/shuttle/");
		assertEquals(ActivityHIBus.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		client.shouldOverrideUrlLoading(web, "damhamiltonisland2014://go/share/h200000000000001/");
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("Bommie Restaurant"));

		client.shouldOverrideUrlLoading(web, "tel:07-5550-1001");
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the number with its dashes stripped: tel:07-5550-1001 becomes
		// tel:0755501001.
		assertEquals("tel:0755501001", dial.getDataString());
		client.shouldOverrideUrlLoading(web, "mailto:bommie@resort.example");
		assertEquals("mailto:bommie@resort.example", shadowOf(detail).getNextStartedActivity().getDataString());

		// audio plays through the media player task
		String audio = "http://audio.hi.example/tours/passage-peak.mp3";
		// The shadow media player needs media info registered for this source: 60000 is the
		// duration in ms and 0 the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DAB.context, Uri.parse(audio)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		client.shouldOverrideUrlLoading(web, audio);
		// The toast comes from the media player task, so the test polls for it with 5000 as the
		// wait limit instead of idling once.
		assertTrue(Host.idleUntil(() -> "Starting stream".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}
}
