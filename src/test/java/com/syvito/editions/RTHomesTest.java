/*
 * Drives the rt edition end to end under Robolectric. A summer home and a winter home are built
 * with setup(), their blocks' texts are checked, and their buttons are tapped in turn. Each tap is
 * paired with an Edition.follow or Edition.started call naming the screen the tap must reach, and
 * AbstractTab.getCurrentTab() is then read to see which places, or which single place, that screen
 * was given. The York list opened early is used again later for a marker click, so the later steps
 * depend on the earlier ones.
 */
package com.syvito.editions;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.data.kml.KmlLayer;
import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.ActivityWelcome;
import com.syvito.android.R;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.clients.ActivityRTHome;
import com.syvito.clients.ActivityRTList;
import com.syvito.clients.ActivityRTWinterHome;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Central Counties: both homes show their tabs' blocks and open the list with its map; rows and markers open the place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class, RealTabs.RealParent.class })
public class RTHomesTest {

	@Test
	public void homesFillTheirBlocksAndOpenTheListMapAndDetail() throws Exception {
		// The launcher is started before the rt edition is loaded, and every assertion below
		// expects the rt edition's texts and places.
		Host.startLauncher();
		Edition.load("rt");
		// setup() runs create, start and resume and makes the activity visible, so the views hold
		// their text before it is read.
		ActivityRTHome home = Robolectric.buildActivity(ActivityRTHome.class).setup().get();
		assertEquals("York Story", home.uiYRKTitleTextView.getText().toString());
		assertEquals("Main streets and markets", home.uiYRKSubtitleTextView.getText().toString());
		assertEquals("From the lakeshore up into the Oak Ridges.", home.uiDHMSummaryTextView.getText().toString());
		assertEquals("Explore Headwaters", home.uiHOHGoButton.getText().toString());
		// The logo leads out of the app: the test expects a plain VIEW intent, read from the
		// application's queue of started activities.
		home.uiLogoCCTImageButton.performClick();
		Intent partner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, partner.getAction());
		assertEquals("http://tourism-partner.example/", partner.getDataString());

		// York: its places sorted by title, a marker each and the tab's KML route
		home.uiYRKGoButton.performClick();
		ActivityRTList york = Edition.follow(ActivityRTList.class);
		ListView list = york.findViewById(R.id.list);
		// Two places and two markers: each listed place gets one marker on the list's map.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, york.uiGoogleMap.getMarkers().size());
		// The first layer on the map is the tab's KML layer, and the route name is carried by its
		// first placemark.
		assertEquals("York Story route", ((KmlLayer) york.uiGoogleMap.layers.get(0)).placemarks.get(0).name);
		// Rows are sorted by title, so row 1 is Sharon Temple, which follows Kortright Hills at
		// row 0.
		list.performItemClick(null, 1, 1);
		ActivityRTDetail detail = Edition.follow(ActivityRTDetail.class);
		assertEquals("Sharon Temple", AbstractTab.getCurrentTab().getLocation().getTitle());
		// The detail is a tab activity, and its "tab_about" child holds the web view whose loaded
		// HTML carries the place's description.
		WebView about = detail.getLocalActivityManager().getActivity("tab_about").findViewById(R.id.webview);
		assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("Museum and gardens."));
		Marker kortright = york.uiGoogleMap.getMarkers().get(0);
		// A marker click brings up a dialog rather than opening the place at once, and the test
		// expects the dialog's negative button to open the detail.
		york.uiGoogleMap.onMarkerClickListener.onMarkerClick(kortright);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// started hands back an intent, not a running screen, yet the current tab already points
		// at Kortright Hills rather than at the Sharon Temple picked from the row.
		Edition.started(ActivityRTDetail.class);
		assertEquals("Kortright Hills", AbstractTab.getCurrentTab().getLocation().getTitle());

		// The home built at the start is still in use here, after the York list and its detail.
		home.uiDHMGoButton.performClick();
		Edition.follow(ActivityRTList.class);
		// The DHM block's list opens with Port Perry Main Street as its first place.
		assertEquals("Port Perry Main Street", AbstractTab.getCurrentTab().getLocations().get(0).getTitle());

		// the winter home: blocks with image and summary; themes, events, search and info open
		ActivityRTWinterHome winter = Robolectric.buildActivity(ActivityRTWinterHome.class).setup().get();
		// The winter home is built fresh with setup(), with blocks that carry a title, a summary
		// and a thumbnail.
		assertEquals("Culinary Hunters & Passionate Foodies", winter.uiCulinaryTitleTextView.getText().toString());
		assertEquals("Tubing, skating and snowshoes.", winter.uiThrillsSummaryTextView.getText().toString());
		// The thumbnail must be a decoded bitmap, and the test pins its width at 8 pixels.
		assertEquals(8, ((BitmapDrawable) winter.uiThrillsThumbImage.getDrawable()).getBitmap().getWidth());
		winter.uiThrillsImageButton.performClick();
		Edition.follow(ActivityRTList.class);
		// The Thrills list leads with Kortright Hills, the same place reached from York's markers.
		assertEquals("Kortright Hills", AbstractTab.getCurrentTab().getLocations().get(0).getTitle());
		winter.uiEventsImageButton.performClick();
		// Events opens the generic ActivityLocationsList rather than an RT list.
		Edition.follow(ActivityLocationsList.class);
		winter.uiSearchImageButton.performClick();
		// Search reuses ActivityLocationsTab, told apart by the "AbstractTab.is_search" extra; the
		// false default makes the check fail when the extra is absent.
		assertTrue(Edition.started(ActivityLocationsTab.class).getBooleanExtra("AbstractTab.is_search", false));
		winter.uiInfoImageButton.performClick();
		// Info opens the welcome screen on about.html, which is passed in the "AbstractTab.index"
		// extra.
		assertEquals("about.html", Edition.started(ActivityWelcome.class).getStringExtra("AbstractTab.index"));
	}
}
