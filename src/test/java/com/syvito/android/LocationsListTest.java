/*
 * Drives the location list screens under Robolectric with the real tab classes shadowed in. A
 * theme listing is sorted by distance from a fixed user position, and a tap on its row opens the
 * detail. An events listing shows each start time as a section header only once.
 */
package com.syvito.android;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvito.common.LL;
import com.syvito.common.Location;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class })
public class LocationsListTest {

	@Test
	public void listsShowRowsByDistanceAndEventsUnderTheirStart() throws Exception {
		Activity home = Generic.start();
		// The user position is set before the tab opens, so the distances and the nearest-first
		// order checked below are measured from it.
		LL.setUserLocation(new LL(24.5551, -81.78)); // Key West

		// a listing theme: title, summary and distance, nearest first; a row opens the detail
		Activity host = Generic.openTab(home, "{\"id\":\"ThemesNamedTab\",\"title\":\"Hotels\",\"theme\":\"Hotels + Resorts\"}");
		// The host keeps its list screen as a child activity under the tag tab_list, so rows are
		// read from that child and not from the host.
		Activity list = ((ActivityLocationsTab) host).getLocalActivityManager().getActivity("tab_list");
		List<Location> shown = AbstractTab.getCurrentTab().getLocations();
		assertTrue(shown.size() > 1);
		assertEquals("Duval Street Inn", Generic.rowText(list, 0, R.id.title));
		assertTrue(Generic.rowText(list, 0, R.id.summary).contains("412 Duval Street"));
		assertFalse(Generic.rowText(list, 0, R.id.distance).isEmpty());
		for (int i = 1; i < shown.size(); i++)
			assertTrue(shown.get(i - 1).getDistanceToUser() <= shown.get(i).getDistanceToUser());
		// Tapping row 1 rather than row 0 checks that the detail follows the tapped position.
		Generic.tapRow(list, 1);
		assertTrue(Generic.follow() instanceof ActivityLocationTab);
		assertEquals(shown.get(1), AbstractTab.getCurrentTab().getLocation());

		// events: only the first event of each start shows the start as its section header
		list = Generic.openTab(home, "{\"id\":\"EventsTab\",\"title\":\"Events\"}");
		assertTrue(list instanceof ActivityLocationsList);
		shown = AbstractTab.getCurrentTab().getLocations();
		assertTrue(shown.size() > 1);
		String previous = null;
		for (int i = 0; i < shown.size(); i++) {
			String start = shown.get(i).getEventStartFormatted();
			// previous starts as null, so row 0 always shows its start; a later row shows an empty
			// header when its start equals the one above, e.g. starts A, A, B give headers A, "",
			// B.
			assertEquals(start.equals(previous) ? "" : start, Generic.rowText(list, i, R.id.sectionHeader));
			previous = start;
		}
	}
}
