/*
 * Loads the oceanside edition and opens its first top-list row. It checks that each beach row, and
 * the first map marker, open ActivityOceansideDetail for the matching place. A marker click first
 * shows an alert dialog, and the detail screen is followed after that dialog's negative button is
 * clicked.
 */
package com.syvito.editions;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsGoogleMap;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.ActivityTopList;
import com.syvito.android.R;
import com.syvito.clients.ActivityOceansideDetail;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Oceanside: a list's rows and its map's markers open the place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class, RealTabs.RealParent.class })
public class OceansideDetailTest {

	@Test
	public void rowsAndMarkersOpenThePlace() throws Exception {
		Host.startLauncher();
		Edition.load("oceanside");
		ActivityTopList home = Robolectric.buildActivity(ActivityTopList.class).setup().get();
		((ListView) home.findViewById(R.id.list)).performItemClick(null, 0, 0);
		ActivityLocationsTab beaches = Edition.follow(ActivityLocationsTab.class);
		ListView list = beaches.getLocalActivityManager().getActivity("tab_list").findViewById(R.id.list);
		String[] rows = { "Harbor Beach", "Tyson Street Beach" };
		for (int i = 0; i < rows.length; i++) {
			list.performItemClick(null, i, i);
			ActivityOceansideDetail detail = Edition.follow(ActivityOceansideDetail.class);
			assertEquals(rows[i], AbstractTab.getCurrentTab().getLocation().getTitle());
			// Each detail screen must open on its about tab.
			assertEquals("tab_about", detail.getTabHost().getCurrentTabTag());
		}

		beaches.getTabHost().setCurrentTabByTag("tab_map");
		// Idling after switching to tab_map lets the map child activity set up its markers before
		// they are read.
		ShadowLooper.idleMainLooper();
		ActivityLocationsGoogleMap map = (ActivityLocationsGoogleMap) beaches.getLocalActivityManager().getActivity("tab_map");
		// The marker listener is called directly. Marker 0 belongs to the first beach, as the
		// final assertion checks.
		map.uiGoogleMap.onMarkerClickListener.onMarkerClick(map.uiGoogleMap.getMarkers().get(0));
		// getLatestAlertDialog returns the most recently shown dialog, which is the one raised by
		// the marker click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Edition.follow(ActivityOceansideDetail.class);
		assertEquals("Harbor Beach", AbstractTab.getCurrentTab().getLocation().getTitle());
	}
}
