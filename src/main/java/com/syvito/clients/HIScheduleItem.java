/*
 * Wraps a schedule entry's JSON so list views can ask for derived keys: a time annotation, a route
 * colour for bus items and a section header set from outside, while every other key falls through
 * to the JSON. A static builder reads a location's "event_schedule" array, drops entries that are
 * over, stamps each kept object with "sort", "_started" and "event_time", and caches the list on
 * the location. A comparator and a filter-and-sort helper then order mixed item lists, putting
 * non-schedule items first and schedule items by time, then title.
 */
package com.syvito.clients;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

public class HIScheduleItem extends ItemJSON {
	protected String sectionHeader = null;
	protected boolean isBus = false;
	
	public HIScheduleItem(JSONObject d) {
		super(d);
	}

	public HIScheduleItem(JSONObject d, boolean isBus) {
		super(d);
		this.isBus = isBus;
	}

	@Override
	public String getString(String key, String defaultValue) {
		// Builds a display label: no "event_times" gives the translated all-day text, times
		// without ends give the times alone, and with an end the first line becomes the translated
		// "Now" once "_started" is positive, so "10:00\n-11:00" turns into "Now\n-11:00".
		if (StringHelper.isSame(key, "_annotation")) {			
			String event_times = getString("event_times", null);
			String event_ends = getString("event_ends", null);

			if (event_times == null) {
				return(Translations.translate("All Day", "lHIAllDay"));
			} else {
				if (event_ends == null) {
					return(event_times);
				} else {
					int started = getInt("_started", 0);

					if (started > 0) {
						return(Translations.translate("Now", "lHIWhatsOnNow") + "\n-" + event_ends );
					} else {
						return(event_times + "\n-" + event_ends );
					}
				}
			}
		}

		// Only bus items get a colour here; the blue route matches by prefix so suffixed titles
		// still match, and an unmatched title returns null rather than defaultValue.
		if (StringHelper.isSame(key, "_annotationColor")) {
			if (this.isBus == true) {
				String color = null;
				String name = getTitle();

				if (StringHelper.isSame(name, "Green Shuttle Route")) color = "#408000";
				else if (StringHelper.isSame(name, "Orange Shuttle Route")) color = "#FF8C00"; // darkorange
				else if (StringHelper.isSame(name, "Purple Shuttle Route")) color = "#800080"; // purple
				else if (StringHelper.startsWith(name, "Blue Shuttle Route")) color = "#005EB8";

				return color;
			}
		}

		if (StringHelper.isSame(key, "_sectionHeader")) {
			return(sectionHeader);
		}

		// Reached for any other key, and for "_annotationColor" on non-bus items, so those read
		// straight from the wrapped JSON.
		return getString(getD(), key, defaultValue);
	}

	public void setSectionHeader(String sectionHeader) {
		this.sectionHeader = sectionHeader;
	}

	public static List<JSONObject> getEventSchedule(Location l, boolean forward) {
		return(getEventSchedule(l, forward, 0));
	}
	
	/**
	 * Returns the cached list when present, otherwise builds it from the schedule array; the
	 * returned objects are the array's own JSON objects, changed in place.
	 */
	public static List<JSONObject> getEventSchedule(Location l, boolean forward, int minutes) {
		List<JSONObject> events = new ArrayList<JSONObject>();

		// minutes is part of the key, so each minutes value gets its own cached list.
		String cacheKey = "event_schedule:" + (forward == true ? "forward" : "all") + ":" + minutes;
		Object cache = l.cache(cacheKey);
		if (cache != null) {
			return(List.class.cast(cache));
		}

		JSONArray schedule = getJSONArray(l.getD(), "event_schedule");

		if (schedule == null) {
			// This empty result is returned before the cache step, so a location with no schedule
			// is rechecked on every call.
			return(events);
		}

		long today_ymd = -1;
		long now_hm = -1; 
		long now = -1; // minutes since the epoch
		Date today = new Date();

		today_ymd = DateHelper.intizeYMD(today);				
		now_hm = DateHelper.intizeHM(today);
		// Minutes since the epoch, the same unit as each event's start below, so the two can be
		// compared directly.
		now = today.getTime() / 1000 / 60;

		for (JSONObject o : iterateJSONObject(schedule)) {
			long date_ymd = -1;
			Date date = null;
			long start = -1;

			String event_start = getString(o, "event_start", null);

			// Entries without "event_start" are treated as happening today.
			if (event_start == null) {
				date_ymd = DateHelper.intizeYMD(today);
				date = DateHelper.today();
			} else {
				date_ymd = DateHelper.intizeYMD(DateHelper.parseIsoDate(event_start));
				date = DateHelper.parseIsoDate(event_start);
			}
			start = date.getTime() / 1000 / 60;

			long sort = -1;
			int event_time = getInt(o, "event_time", 0);
			int started = 0;

			// handle all day events (will be base 0) v.s. events which start at set hours
			if (event_time == 0) {
				if (date_ymd < today_ymd) {
					continue;
				}
				sort = date_ymd * 10000;
			} else {
				sort = date_ymd * 10000 + event_time;
				int duration = getInt(o, "event_duration", 0);
				// Adds event_time read as HHMM to the date's minutes: 1430 adds 14*60+30 = 870.
				long end = start + (event_time / 100) * 60 + event_time % 100;

				// skip events that are already over, allowing the longer of minutes and duration
				long plus = Math.max(minutes, duration);
				if ((end + plus) < now) {
					if (forward == true) {
						continue; // only project for the future
					}
				}

				// Marks the entry started as soon as end has passed, without the margin.
				if (end < now) {
					started = 1; //started
				}				
			}

			// Written back into the shared JSON objects, so later readers of the schedule see
			// these values.
			setLong(o, "sort", sort);
			setInt(o, "_started", started);
			setInt(o, "event_time", event_time);

			events.add(o);
		}

		l.cache(cacheKey, events, 60 * 5); // cache for 5 minutes
		return(events);
	}

	/**
	 * Puts non-schedule items before schedule items, sorts non-schedule items by title, and sorts
	 * schedule items by "event_time", then title.
	 */
	public static class ScheduleItemComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			if (o1 instanceof HIScheduleItem) {
				if (o2 instanceof HIScheduleItem == false) {
					return(1);
				}
			} else {
				if (o2 instanceof HIScheduleItem) {
					return(-1);
				}
				// neither item is schedule; compare by title
				AbstractItem i1 = (AbstractItem) o1;
				AbstractItem i2 = (AbstractItem) o2;

				return(StringHelper.compareToIgnoreCase(i1.getTitle(), i2.getTitle()));
			}

			HIScheduleItem hi1 = (HIScheduleItem) o1;
			HIScheduleItem hi2 = (HIScheduleItem) o2;
			int hi1_time = hi1.getInt("event_time", 0);
			int hi2_time = hi2.getInt("event_time", 0);

			if (hi1_time != hi2_time) {
				// HHMM values subtract into the right order: 930 against 1415 gives -485, so the
				// earlier one comes first; items with no time count as 0.
				return(hi1_time - hi2_time);
			}

			// by title
			AbstractItem i1 = (AbstractItem) o1;
			AbstractItem i2 = (AbstractItem) o2;

			return(StringHelper.compareToIgnoreCase(i1.getTitle(), i2.getTitle()));
		}
		public boolean equals(Object o) {
			return(super.equals(o));
		}		
	}

	/**
	 * Current local time as HHMM, e.g. 9:05 gives 905.
	 */
	static int comparatorTime() {
		Date today = new Date();
		int time = today.getHours() * 100 + today.getMinutes();
		
		return(time);
	}
	
	/**
	 * A null list is left alone; with an empty event_title nothing is removed but the list is
	 * still sorted. Matches are collected first and removed afterwards so the iteration never
	 * changes the list it walks.
	 */
	public static void filterAndSortScheduleItems(List<AbstractItem> items, String event_title) {
		if (items == null) {
			return;
		}
		
		List<AbstractItem> filtered = new ArrayList<AbstractItem>();
		AbstractItem i;

		// collect scheduled items belonging to other events
		for (Iterator<AbstractItem> it = items.iterator(); it.hasNext(); ) {
			i = it.next();
			if (i instanceof HIScheduleItem == false) continue; // not a scheduled item
			if (StringHelper.isNotEmpty(event_title) == false) continue; // nothing to do
	
			if (StringHelper.isSame(event_title, i.getTitle()) == false) {
				filtered.add(i);
			}
		}

		// remove them
		items.removeAll(filtered);

		// sort by time
		Collections.sort(items, new HIScheduleItem.ScheduleItemComparator());
	}	
}
