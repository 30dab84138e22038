/*
 * Tracks which announcement locations the user has seen, keyed by GUID, in a single process-wide
 * instance backed by a private SharedPreferences file. update adds newly started announcements as
 * unseen. count and isUnseen read the in-memory map, and clearUnseen marks every entry as seen and
 * saves the map. Both update and clearUnseen post "HIAnnouncements" so that listeners can refresh.
 */
package com.syvito.clients;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvito.android.DAB;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.HashMap;
import java.util.Map;

public class HICountProvider {
	private static final String PREFERENCES_KEY = "HICountProvider_Announcements";
	private static HICountProvider instance = null;
	/**
	 * Maps each GUID to a seen flag: false means unseen, true means seen. A GUID missing from the
	 * map is neither.
	 */
	private HashMap<String, Boolean> _seen;
	private final SharedPreferences preferences;
	private final SharedPreferences.Editor prefsEditor;

	private HICountProvider() {
		_seen = new HashMap<String, Boolean>();
		preferences = DAB.context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		prefsEditor = preferences.edit();
		// The file is loaded once, when the instance is first created; within this class it is
		// never read again.
		_load();
	}

	public static HICountProvider instance() {
		if (instance == null) {
			instance = new HICountProvider();
		}
		return instance;
	}

	public boolean isUnseen(String guid) {
		LogHelper.debug(true, this, "isUnseen", "guid=", guid);
		boolean unseen = false;
		// An unknown GUID returns false, just like a seen one.
		if ((_seen.containsKey(guid)) && (!_seen.get(guid))) {
			unseen = true;
		}
		return unseen;
	}

	public int count() {
		int _count = 0;
		for (String k: _seen.keySet()) {
			if (!_seen.get(k)) {
				_count++;
			}
		}
		LogHelper.debug(true, this, "count", "_count=", _count);
		return _count;
	}

	public void clearUnseen() {
		LogHelper.debug(true, this, "clearUnseen", "called");
		for (String k: _seen.keySet()) {
			// Replacing the values of existing keys while iterating keySet leaves the map's
			// structure unchanged, so no ConcurrentModificationException is thrown.
			_seen.put(k, true);
		}
		_save();
		PostHelper.post(null, "HIAnnouncements");
	}

	public void update() {
		LogHelper.debug(true, this, "update", "called");
		Theme t = HIHelper.getThemeByTitle("Announcements");
		if (t == null) {
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Announcements");
			return;
		}
		// When eventStart uses the same ISO layout as now, string comparison orders the two by
		// time, so only events that start at or before now pass.
		String now = DateHelper.isoFormatDate(null);
		boolean posted = false;
		for (Location l: HIHelper.getLocationsForTheme(t)) {
			if (!(l instanceof LocationDB)) {
				continue;
			}
			String eventStart = l.getEventStart();
			if (StringHelper.isEmpty(eventStart)) {
				continue;
			}
			if (eventStart.compareTo(now) > 0) {
				continue;
			}
			String guid = l.getGUID();
			if (_seen.containsKey(guid)) {
				continue;
			}
			// New entries live only in memory. They reach the preferences file at the next
			// clearUnseen, and by then they are already marked as seen.
			_seen.put(guid, false);
			posted = true;
		}
		if (posted) {
			PostHelper.post(null, "HIAnnouncements");
		}
	}

	private void _load() {
		LogHelper.debug(true, this, "_load", "called");
		_seen.clear();
		Map<String, ?> all = preferences.getAll();
		for (String k: all.keySet()) {
			// Every stored value is cast to Boolean; _save only ever writes booleans.
			_seen.put(k, (Boolean)(all.get(k)));
		}
	}
	private void _save() {
		LogHelper.debug(true, this, "_save", "called");
		for (String k: _seen.keySet()) {
			prefsEditor.putBoolean(k, _seen.get(k));
		}
		// commit writes synchronously on the calling thread.
		prefsEditor.commit();
	}

}
