/*
 * Checks the events screen against the shipped event theme. Every event that has not expired must
 * be shown, the shown events must run in start order, and the first row must carry its date
 * header. Tapping a row must open that event's detail. A second events tab, built from JSON and
 * started from the home, must then show the same rows.
 */
package com.syvito.fk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityFKEvents;
import com.syvito.clients.ActivityFKHome;
import com.syvito.common.Location;
import com.syvito.common.ThemeManagerDB;
import com.syvito.host.Host;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events (the home's EventsTab, and an FKEventsTab) lists the running and coming events by date; a row opens it. */
@RunWith(RobolectricTestRunner.class)
public class FKEventsTest {

	@Test
	public void eventsListTheComingEventsByDate() throws Exception {
		ActivityFKHome home = (ActivityFKHome) Host.startLauncher();
		FK.tap(home.uiEvents);
		ActivityFKEvents events = Host.follow(home, ActivityFKEvents.class);
		// After the events screen is followed, the current tab is that screen's tab, and its
		// locations are the events on show.
		List<Location> shown = AbstractTab.getCurrentTab().getLocations();
		assertEquals(shown.size(), FK.rows(events).size());
		for (Location e : ThemeManagerDB.instance().theme_for_events().getLocations()) {
			// Each event of the theme is shown exactly when it has not expired, and the title
			// names the event when the check fails.
			assertEquals(e.getTitle(), !e.isExpired(), shown.contains(e));
		}
		for (int i = 1; i < shown.size(); i++) {
			// Neighbours are compared with compareTo <= 0, so events with equal starts may sit in
			// either order.
			assertTrue(shown.get(i - 1).getEventStartForSort().compareTo(shown.get(i).getEventStartForSort()) <= 0);
		}
		ListView list = events.findViewById(R.id.list);
		// Row 0 is drawn fresh, with a null convertView, so that its section header can be read.
		TextView header = list.getAdapter().getView(0, null, list).findViewById(R.id.sectionHeader);
		assertEquals(shown.get(0).getEventStartFormatted(), header.getText().toString()); // the first day's date heads the list
		FK.tapRow(events, 0);
		Host.follow(events, ActivityFKDetail.class);
		assertEquals(shown.get(0), AbstractTab.getCurrentTab().getLocation());

		// Built through createTab from JSON with the "FKEventsTab" id and started from the home,
		// this tab must reach the same ActivityFKEvents.
		AbstractTab fkEvents = AbstractTab.createTab(new org.jsonx.JSONObject("{\"id\":\"FKEventsTab\",\"title\":\"What's On\"}"));
		fkEvents.startActivity(home);
		ActivityFKEvents whatsOn = Host.follow(home, ActivityFKEvents.class);
		assertEquals(FK.rows(events), FK.rows(whatsOn));
		// Requiring the rows to be non-empty keeps the equality above from passing on two empty
		// lists.
		assertFalse(FK.rows(whatsOn).isEmpty());
	}
}
