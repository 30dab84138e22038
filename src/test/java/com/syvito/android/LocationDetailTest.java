/*
 * Opens a hotel's detail screen the way a user would: the generic start, the themes tab, then a
 * tap on the first row. It then checks each of the four tabs: the About page text, the Details
 * text, the Photos URL and the Map marker and camera.
 */
package com.syvito.android;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.syvito.common.LL;
import com.syvito.common.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class })
public class LocationDetailTest {

	// Switches the tab host to a tag and idles the looper so the tab's activity is created before
	// the local activity manager is asked for it.
	private static Activity tab(ActivityLocationTab detail, String tag) {
		detail.getTabHost().setCurrentTabByTag(tag);
		ShadowLooper.idleMainLooper();
		return detail.getLocalActivityManager().getActivity(tag);
	}

	@Test
	public void detailShowsAboutDetailsPhotosAndMapOfTheLocation() throws Exception {
		Activity home = Generic.start();
		// A fixed user position keeps the distance order the same on every run, so row 0 is the
		// place read from the tab just below.
		LL.setUserLocation(new LL(24.5551, -81.78));
		Activity host = Generic.openTab(home, "{\"id\":\"ThemesNamedTab\",\"title\":\"Hotels\",\"theme\":\"Hotels + Resorts\"}");
		Location inn = AbstractTab.getCurrentTab().getLocations().get(0);
		// The inn is marked as having photos before its detail screen is built, so the Photos tab
		// checked below is expected among the four.
		inn.getD().put("nphotos", true);
		Generic.tapRow(((ActivityLocationsTab) host).getLocalActivityManager().getActivity("tab_list"), 0);
		ActivityLocationTab detail = (ActivityLocationTab) Generic.follow();

		TabWidget w = detail.getTabHost().getTabWidget();
		assertEquals(4, w.getTabCount());
		assertEquals("Photos", ((TextView) w.getChildTabViewAt(2).findViewById(android.R.id.title)).getText().toString());

		WebView about = (WebView) tab(detail, "tab_about").findViewById(R.id.webview);
		String page = shadowOf(about).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h1>Duval Street Inn</h1>"));
		assertTrue(page.contains("Eighteen rooms around a shaded pool garden"));

		String attrs = ((TextView) tab(detail, "tab_attr").findViewById(R.id.attrTextView)).getText().toString();
		assertTrue(attrs.contains("412 Duval Street"));
		assertTrue(attrs.contains("Phone:\n305-555-0101"));
		assertTrue(attrs.contains("Web:\nhttp://www.duvalstreetinn.example/"));

		WebView photos = (WebView) tab(detail, "tab_photos").findViewById(R.id.webview);
		assertTrue(inn.getPhotosURL().startsWith("http"));
		assertEquals(inn.getPhotosURL(), shadowOf(photos).getLastLoadedUrl());

		ActivityLocationGoogleMap map = (ActivityLocationGoogleMap) tab(detail, "tab_map");
		assertEquals("Duval Street Inn", map.uiGoogleMap.getMarkers().get(0).title);
		// The camera centres on the place's own latitude, 24.5558, not on the user's 24.5551.
		assertEquals(24.5558, map.uiGoogleMap.cameraTarget.latitude, 1e-6);
	}
}
