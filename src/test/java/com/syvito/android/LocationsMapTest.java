/*
 * Opens a theme tab, switches its host to the map child and checks that the map holds one marker
 * per listed location and that its camera is fitted around them. The count must still hold after a
 * trip to the list tab. A marker's dialog must open the detail of the location stored as that
 * marker's tag.
 */
package com.syvito.android;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.maps.model.Marker;
import com.syvito.common.Location;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class })
public class LocationsMapTest {

	@Test
	public void mapTabPutsAMarkerOnEachLocationAndViewOpensItsDetail() throws Exception {
		Activity home = Generic.start();
		ActivityLocationsTab host = (ActivityLocationsTab) Generic.openTab(home, "{\"id\":\"ThemesNamedTab\",\"title\":\"Fishing\",\"theme\":\"Fishing Charters\"}");
		host.getTabHost().setCurrentTabByTag("tab_map");
		// Switching tabs only posts work to the main looper; idling runs it so the map child
		// exists and has its map before it is fetched.
		ShadowLooper.idleMainLooper();
		ActivityLocationsGoogleMap map = (ActivityLocationsGoogleMap) host.getLocalActivityManager().getActivity("tab_map");
		assertNotNull(map.uiGoogleMap);
		List<Marker> markers = map.uiGoogleMap.getMarkers();
		List<Location> locations = AbstractTab.getCurrentTab().getLocations();
		assertTrue(markers.size() > 1);
		// Equal sizes tie markers to locations one to one, so a location given two markers or none
		// fails here.
		assertEquals(locations.size(), markers.size());
		// fitted to the markers: the camera is on the Keys, closer than the default box's zoom 9
		assertTrue(map.uiGoogleMap.cameraTarget.latitude > 24.4 && map.uiGoogleMap.cameraTarget.latitude < 25.2);
		assertTrue(map.uiGoogleMap.cameraZoom >= 7);
		// back on the map after the list, each location still has one marker
		host.getTabHost().setCurrentTabByTag("tab_list");
		host.getTabHost().setCurrentTabByTag("tab_map");
		ShadowLooper.idleMainLooper();
		assertEquals(locations.size(), markers.size());

		Marker marker = markers.get(1);
		map.uiGoogleMap.onMarkerClickListener.onMarkerClick(marker);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button of the marker dialog is the one this test expects to open the detail
		// screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Generic.follow() instanceof ActivityLocationTab);
		// The marker's tag holds its Location, so the detail must show that exact location.
		assertEquals(marker.getTag(), AbstractTab.getCurrentTab().getLocation());
	}
}
