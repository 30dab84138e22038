/*
 * Checks the order and headers of an events list with no screen involved. A TabEvents subclass is
 * built from a bare tab description and fed a Theme of six hand-made events, all dated relative to
 * today. Each listed event is rendered as its title followed by the section header the list
 * adapter gives it.
 */
package com.syvito.fk;

import static org.junit.Assert.assertEquals;

import com.syvito.android.TabEvents;
import com.syvito.common.Location;
import com.syvito.common.LocationJSON;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events list's rules: ended events drop out, the rest go by start, and a date header opens each new start day. */
@RunWith(RobolectricTestRunner.class)
public class FKEventDatesTest {

	/**
	 * Exposes TabEvents's event filtering and its list adapter to the test; the JSON gives the tab
	 * nothing but an id and a title.
	 */
	static class Events extends TabEvents {
		Events() throws Exception {
			super(new org.jsonx.JSONObject("{\"id\":\"EventsTab\",\"title\":\"Events\"}"));
		}

		List<String> listed(Theme t) {
			List<String> rows = new ArrayList<String>();
			for (Location l : getLocationsForEventTheme(t)) {
				// Rows are adapted one at a time in list order, and a row that gets no header
				// reads as null.
				rows.add(l.getTitle() + " | " + getLocationsListItemAdpater().adaptItem(l).getString("_sectionHeader", null));
			}
			return rows;
		}
	}

	@Test
	public void endedEventsDropOutAndTheRestGoByStartUnderDateHeaders() throws Exception {
		Host.startLauncher();
		Theme theme = new Theme();
		// The events are added out of order; start and end are day offsets from today, and a null
		// end means the event has no end date.
		theme.addLocation(event("next week", 7, null));
		theme.addLocation(event("ended yesterday", -10, -1));
		theme.addLocation(event("tomorrow B", 1, 1));
		theme.addLocation(event("ends today", -3, 0));
		theme.addLocation(event("tomorrow A", 1, 2));
		theme.addLocation(event("running", -5, null));
		String tomorrow = day(1);
		// Worked case: "ended yesterday" (end -1) drops out, while "ends today" (end 0) stays. The
		// two running events, which started at -5 and -3, lead in start order under one "Today"
		// header. The two that start tomorrow share one dated header on the first of them, with A
		// before B. "next week" gets its own date.
		assertEquals("[running | Today, ends today | null, tomorrow A | " + tomorrow + ", tomorrow B | null, next week | " + day(7) + "]",
				new Events().listed(theme).toString());
	}

	private static String day(int fromToday) {
		// Gives the date fromToday days away as ISO text, the form used both for event_start and
		// event_end and for the expected headers.
		return DateHelper.isoFormatDate(DateHelper.addDays(null, fromToday));
	}

	private static Location event(String title, int start, Integer end) throws Exception {
		// guid and title both take the title, so every event is distinct; when end is null,
		// event_end is left out altogether.
		org.jsonx.JSONObject d = new org.jsonx.JSONObject();
		d.put("guid", title);
		d.put("title", title);
		d.put("ltype", "event");
		d.put("event_start", day(start));
		if (end != null) d.put("event_end", day(end));
		return new LocationJSON(d);
	}
}
