/*
 * Unit checks on the rules behind the schedule lists. They cover which departures getEventSchedule
 * keeps and how it sets their sort key and started flag, how filterAndSortScheduleItems orders
 * location and schedule rows and filters them by title, and how the date slider's selection
 * follows the days it is given.
 */
package com.syvito.clients.hi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvito.android.RVAdapter;
import com.syvito.clients.HIScheduleItem;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.LocationJSON;
import com.syvito.helper.DateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the shuttle, ferry and what's on lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class HIScheduleRulesTest {

	/**
	 * Renders each schedule entry as times=sort/started. The defaults null, -1 and -1 make a
	 * missing key visible in the assertion.
	 */
	static List<String> departures(List<JSONObject> schedule) {
		List<String> r = new ArrayList<String>();
		for (JSONObject o : schedule) r.add(ItemJSON.getString(o, "event_times", null) + "=" + ItemJSON.getLong(o, "sort", -1L) + "/" + ItemJSON.getInt(o, "_started", -1));
		return r;
	}

	@Test
	public void nextDeparturesAreTodaysStillToComeAndLaterDaysWithTheirDayAndTime() throws Exception {
		HI2.awayFromMidnight();
		String yesterday = HI2.day(-1), tomorrow = HI2.day(1);
		// The expected sort key is the day key times 10000 plus event_time. A timed entry tomorrow
		// at 830 gives ymd1 * 10000 + 830, and an all-day entry gives just the day key times
		// 10000.
		long today = DateHelper.intizeYMD(new Date()), ymd1 = DateHelper.intizeYMD(DateHelper.addDays(null, 1));
		String json = "{\"guid\":\"s1\",\"title\":\"Stop\",\"event_schedule\":["
				+ "{\"title\":\"A\",\"event_time\":1,\"event_times\":\"gone\"},"
				+ "{\"title\":\"A\",\"event_time\":2359,\"event_times\":\"later\"},"
				+ "{\"title\":\"A\",\"event_start\":\"" + tomorrow + "\",\"event_time\":830,\"event_times\":\"tomorrow\"},"
				+ "{\"title\":\"A\",\"event_start\":\"" + yesterday + "\",\"event_times\":\"all day yesterday\"},"
				+ "{\"title\":\"A\",\"event_start\":\"" + tomorrow + "\",\"event_times\":\"all day tomorrow\"}]}";
		// With true, today's passed 0001 entry and yesterday's all-day entry drop out. With false,
		// only yesterday's entry drops, and the passed entry stays with _started set to 1.
		assertEquals(Arrays.asList("later=" + (today * 10000 + 2359) + "/0", "tomorrow=" + (ymd1 * 10000 + 830) + "/0", "all day tomorrow=" + ymd1 * 10000 + "/0"),
				departures(HIScheduleItem.getEventSchedule(new LocationJSON(new JSONObject(json)), true)));
		// the whole day, with what has gone marked as started
		assertEquals(Arrays.asList("gone=" + (today * 10000 + 1) + "/1", "later=" + (today * 10000 + 2359) + "/0", "tomorrow=" + (ymd1 * 10000 + 830) + "/0",
				"all day tomorrow=" + ymd1 * 10000 + "/0"), departures(HIScheduleItem.getEventSchedule(new LocationJSON(new JSONObject(json)), false)));
	}

	/**
	 * Builds a bare schedule row that holds only a title and an hhmm event_time.
	 */
	static HIScheduleItem at(String title, int time) {
		HIScheduleItem i = new HIScheduleItem(new JSONObject());
		i.setString("title", title);
		i.setInt("event_time", time);
		return i;
	}

	@Test
	public void scheduleOrderIsOtherRowsByTitleThenDeparturesByTimeThenTitleAndATitleKeepsOnlyItsOwn() throws Exception {
		List<AbstractItem> items = new ArrayList<AbstractItem>(Arrays.asList(at("b", 900), new LocationJSON("Stop B"), at("a", 1400), at("c", 900), new LocationJSON("Stop A")));
		HIScheduleItem.filterAndSortScheduleItems(items, null);
		List<String> order = new ArrayList<String>();
		for (AbstractItem i : items) order.add(i.getTitle());
		// Location rows come first, ordered by title. Schedule rows follow, ordered by event_time
		// with ties broken by title, so b and c at 900 come before a at 1400.
		assertEquals(Arrays.asList("Stop A", "Stop B", "b", "c", "a"), order);

		// A non-null title keeps every location row but only the schedule rows with that title.
		HIScheduleItem.filterAndSortScheduleItems(items, "c");
		order.clear();
		for (AbstractItem i : items) order.add(i.getTitle());
		assertEquals(Arrays.asList("Stop A", "Stop B", "c"), order);
	}

	@Test
	public void dateSliderStartsWithAllDaysAndKeepsThePickedDayOnlyWhileItIsOffered() {
		RVAdapter slider = new RVAdapter(d -> { });
		assertTrue(DateHelper.isToday(slider.selectedDate));
		List<Date> days = Arrays.asList(DateHelper.today(), DateHelper.addDays(null, 1));
		slider.setItems(days);
		// The count is one more than the number of days given; the extra cell is the leading
		// all-days cell.
		assertEquals(3, slider.getItemCount());
		assertTrue(DateHelper.isToday(slider.selectedDate));
		// When today is no longer among the days, the selection moves to the epoch date, which
		// isEpoch checks.
		slider.setItems(Arrays.asList(DateHelper.addDays(null, 1)));
		assertTrue(DateHelper.isEpoch(slider.selectedDate));
	}
}
