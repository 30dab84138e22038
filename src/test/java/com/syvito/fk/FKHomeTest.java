/*
 * Taps every button of the Florida Keys home in one pass, using the bundled data, and checks where
 * each one leads. Nine buttons open the regions picker and five open a welcome page loaded from a
 * local file. The other eight open tours, social, news, events, favourites, nearby, the coupons
 * tabs and a feedback mail. The private tap helper looks each button up by field name and checks
 * its picture before tapping, so every name listed must be a public field of ActivityFKHome.
 */
package com.syvito.fk;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TabWidget;
import android.widget.TextView;

import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.ActivityWelcome;
import com.syvito.android.R;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityFKEvents;
import com.syvito.clients.ActivityFKHome;
import com.syvito.clients.ActivityFKNews;
import com.syvito.clients.ActivityFKRegions;
import com.syvito.clients.ActivityFKSocialMedia;
import com.syvito.clients.ActivityFKTours;
import com.syvito.host.Host;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each of the home's 22 buttons shows its picture and opens its screen with the shipped data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class })
public class FKHomeTest {

	@Test
	public void everyHomeButtonOpensItsScreen() throws Exception {
		ActivityFKHome home = (ActivityFKHome) Host.startLauncher();
		// Nine region buttons here, plus the five page buttons and eight single taps below,
		// account for all of the home's buttons.
		String[] regions = { "uiStay", "uiDiveSnorkel", "uiFish", "uiEatDrink", "uiArtsCulture", "uiGreenTravel",
				"uiHangLikeALocal", "uiEcoExperience", "uiLobsterSeason" };
		for (String b : regions) {
			ActivityFKRegions r = Host.follow(tap(home, b), ActivityFKRegions.class);
			// Each regions picker must show its Key Largo picture, and b names the button whose
			// check fails.
			assertTrue(b, r.uiKeyLargo.getDrawable() instanceof BitmapDrawable);
		}
		String[] pages = { "uiWhichKeyIsForMe", "uiWebcams", "ui360Video", "uiWeather", "uiGettingHere" };
		for (String b : pages) {
			ActivityWelcome w = Host.follow(tap(home, b), ActivityWelcome.class);
			String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
			// The page must be a file: URL, because File(URI) throws on anything but an absolute
			// file: URI; isFile then confirms that the bundled file exists.
			assertTrue(b + " " + url, new File(new URI(url)).isFile());
		}
		// The shipped data gives 2 tours and 3 news stories, while events only has to have at
		// least one row.
		assertEquals(2, FK.rows(Host.follow(tap(home, "uiTours"), ActivityFKTours.class)).size());
		ActivityFKSocialMedia social = Host.follow(tap(home, "uiLetsGetSocial"), ActivityFKSocialMedia.class);
		// Let's Get Social loads its page into the web view by URL.
		assertEquals("http://floridakeys.cityguide.example/social/", shadowOf(social.webview).getLastLoadedUrl());
		assertEquals(3, FK.rows(Host.follow(tap(home, "uiNews"), ActivityFKNews.class)).size());
		assertTrue(FK.rows(Host.follow(tap(home, "uiEvents"), ActivityFKEvents.class)).size() > 0);
		// No favourite has been added yet, so the list holds only its placeholder.
		assertEquals("[No Favorites Added]", FK.rows(Host.follow(tap(home, "uiFavorites"), ActivityLocationsList.class)).toString());
		// For What's Nearby the test only checks that the list screen opens.
		Host.follow(tap(home, "uiWhatsNearby"), ActivityLocationsList.class);
		ActivityLocationsTab couponTabs = Host.follow(tap(home, "uiCoupons"), ActivityLocationsTab.class);
		TabWidget labels = couponTabs.getTabHost().getTabWidget();
		// The coupons screen has two tabs, labelled "Coupons" at index 0 and "Map" at index 1.
		assertEquals("Coupons", ((TextView) labels.getChildTabViewAt(0).findViewById(android.R.id.title)).getText().toString());
		assertEquals("Map", ((TextView) labels.getChildTabViewAt(1).findViewById(android.R.id.title)).getText().toString());
		// currentTab idles the looper before reading the tab's activity, so the coupons list
		// exists when its rows are read.
		Activity coupons = FK.currentTab(couponTabs);
		assertEquals("[10% Off Snorkel Trips, Free Key Lime Pie with Dinner]", FK.rows(coupons).toString());
		// Row 1, the pie coupon, opens the detail just as a place does.
		FK.tapRow(coupons, 1);
		Host.follow(coupons, ActivityFKDetail.class);
		// tap returns the home, so the feedback mail is read from the home's queue; it must be a
		// SENDTO to a mailto address.
		Intent mail = shadowOf(tap(home, "uiFeedback")).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@floridakeys.cityguide.example", mail.getDataString());
		// Nothing else is left in the home's queue of started activities.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** Taps the named home button; every button shows a picture from the bundle. */
	private static Activity tap(ActivityFKHome home, String button) throws Exception {
		// getField finds only public fields, so an unknown name fails with NoSuchFieldException
		// rather than with an assertion.
		ImageButton b = (ImageButton) ActivityFKHome.class.getField(button).get(home);
		assertTrue(button, b.getDrawable() instanceof BitmapDrawable);
		FK.tap(b);
		return home;
	}
}
