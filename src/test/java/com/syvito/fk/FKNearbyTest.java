/*
 * Feeds a single GPS fix to the shadow LocationManager, then opens What's Nearby from the home. It
 * checks that the list starts at the place the fix sits on, runs by rising distance, and holds
 * only listings and events. The fix is delivered by idling the looper before the button is tapped.
 */
package com.syvito.fk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsList;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityFKHome;
import com.syvito.host.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** What's Nearby: the places and events nearest to the user's fix, nearest first. */
@RunWith(RobolectricTestRunner.class)
public class FKNearbyTest {

	@Test
	public void whatsNearbyListsTheNearestFirst() throws Exception {
		ActivityFKHome home = (ActivityFKHome) Host.startLauncher();
		// the user stands in Marathon, at the Seven Mile Grill House
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.7077);
		fix.setLongitude(-81.1134);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) Host.context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling runs the delivery of the simulated fix before the nearby list is built.
		ShadowLooper.idleMainLooper();

		FK.tap(home.uiWhatsNearby);
		ActivityLocationsList nearby = Host.follow(home, ActivityLocationsList.class);
		List<String> rows = FK.rows(nearby);
		// Row 0 must be the grill house, the place the fix sits on.
		assertEquals("Seven Mile Grill House", rows.get(0));
		List<com.syvito.common.Location> found = AbstractTab.getCurrentTab().getLocations();
		for (int i = 1; i < found.size(); i++) {
			// Distances must not decrease down the list, though equal distances are allowed.
			assertTrue(found.get(i - 1).getDistanceToUser() <= found.get(i).getDistanceToUser());
		}
		for (com.syvito.common.Location l : found) {
			// The location's type is the failure message, so a news item or coupon that slips in
			// shows its kind.
			assertTrue(l.ltype(), l.isLType("listing") || l.isLType("event")); // no news, no coupons
		}
		// The nearest row opens the ordinary FK detail.
		FK.tapRow(nearby, 0);
		Host.follow(nearby, ActivityFKDetail.class);
	}
}
