/*
 * Covers the nearby screens. The nearby tab ranks listings and events by distance from a set user
 * position. The nearby-location tab puts a reference place first and shows the others' distance to
 * it. An empty favourites tab shows one placeholder row.
 */
package com.syvito.android;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;

import java.util.List;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class })
public class NearbyTest {

	// Returns the child list activity the host holds under tab_list; the host must be an
	// ActivityLocationsTab.
	private static Activity list(Activity host) {
		return ((ActivityLocationsTab) host).getLocalActivityManager().getActivity("tab_list");
	}

	@Test
	public void nearbyTabsListPlacesNearestFirstAndEmptyFavouritesSaySo() throws Exception {
		Activity home = Generic.start();
		// The tab is built straight from its JSON and started by hand below instead of through
		// Generic.openTab, so the user position can be set in between.
		AbstractTab nearby = AbstractTab.createTab(new JSONObject("{\"id\":\"TabNearby\",\"title\":\"What's Nearby\"}"));
		LL.setUserLocation(new LL(24.7108, -81.0893)); // Marathon

		// around the user: listings and events, nearest first, each with its distance
		nearby.startActivity(home);
		Activity list = list(Generic.follow());
		List<Location> shown = AbstractTab.getCurrentTab().getLocations();
		assertTrue(shown.size() > 10);
		assertEquals("Marathon Reef + Flats Charters", Generic.rowText(list, 0, R.id.title));
		for (int i = 1; i < shown.size(); i++) {
			assertTrue(shown.get(i - 1).getDistanceToUser() <= shown.get(i).getDistanceToUser());
			assertTrue(shown.get(i).isLType("listing") || shown.get(i).isLType("event"));
		}
		assertTrue(Generic.rowText(list, 1, R.id.distance).length() > 0);

		// around a place: the place itself first, the others with their distance to it
		Location museum = LocationManager.instance().findLocationWithGUID("b000000000000004");
		// tabNearbyLocation is a shared static tab; its reference is set before it starts, because
		// the order and distances below are measured from it.
		AbstractTab.tabNearbyLocation.setReferenceLocation(museum);
		AbstractTab.tabNearbyLocation.startActivity(home);
		list = list(Generic.follow());
		shown = AbstractTab.getCurrentTab().getLocations();
		assertSame(museum, shown.get(0));
		// The reference place itself has an empty distance, while the others carry a "+ " prefix.
		assertEquals("", Generic.rowText(list, 0, R.id.distance));
		assertTrue(Generic.rowText(list, 1, R.id.distance).startsWith("+ "));
		// Here the order is by distance to the reference location, not to the user.
		for (int i = 1; i < shown.size(); i++)
			assertTrue(shown.get(i - 1).getDistanceToLocation() <= shown.get(i).getDistanceToLocation());

		// no favourites yet: the list says so
		list = list(Generic.openTab(home, "{\"id\":\"FavoritesLocationTab\",\"title\":\"My Favorites\"}"));
		// With no favourites the list still has exactly one row, the placeholder, not zero.
		assertEquals(1, Generic.rows(list));
		assertEquals("No Favorites Added", Generic.rowText(list, 0, R.id.title));
	}
}
