/*
 * Keeps an SQLite-backed theme store that loads the current locale's theme rows into two in-memory
 * tables: one maps both otitle and GUID to a theme, the other maps each ltype to its themes.
 * Loading and writes synchronize on the DB instance. Writes go straight to the database and leave
 * the in-memory tables unchanged, so changes appear only after loadThemes runs again. Lookups
 * return null or an empty list while the tables are null, that is, before a load or after
 * scrubMemory.
 */
package com.syvito.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ThemeManagerDB extends ThemeManager {
	private static ThemeManagerDB singleton;

	/**
	 * Created on first call; because the base constructor runs, this also becomes ThemeManager's
	 * singleton if none was set.
	 */
	static public ThemeManagerDB instance() {
		if (singleton == null) {
			singleton = new ThemeManagerDB();
		}
		return singleton;
	}

	/**
	 * Holds each theme twice, under its otitle and under its GUID; a later row with the same
	 * otitle or GUID replaces the earlier entry.
	 */
	private Hashtable<String, Theme> text2theme;
	/**
	 * Keeps themes in row order for each ltype; an ltype with no entry has no themes.
	 */
	private Hashtable<String, ArrayList<Theme>> ltype2themes;
	/**
	 * Set to true when any load finishes, including one that threw.
	 */
	private boolean loaded = false;
	private int loading = 0;

	private ThemeManagerDB() {
	}

	/**
	 * Clears each theme's locations and drops both tables to null. loaded stays true, so
	 * checkLoaded will not reload, and lookups return nothing until loadThemes is called again.
	 * System.gc only asks the VM to collect.
	 */
	public void scrubMemory() {
		if (this.text2theme != null) {
			for (Theme theme : this.text2theme.values()) {
				theme.scrubMemory();
			}
			this.text2theme.clear();
			this.text2theme = null;
		}

		if (this.ltype2themes != null) {
			this.ltype2themes.clear();
			this.ltype2themes = null;
		}

		System.gc();
	}

	/**
	 * Loads only if no load has finished yet; it holds the same DB lock as loadThemes, and Java
	 * locks are reentrant, so the nested call does not block.
	 */
	private void checkLoaded() {
		DB db = DB.instance();
		synchronized (db) {
			if (!this.loaded) {
				this.loadThemes();
			}
		}
	}

	public void loadThemes() {
		LogHelper.debug(true, this, "loadThemes", "started");
		DB db = DB.instance();
		synchronized (db) {
			try {
				this.loaded = false;
				this.loading++;

				// The tables are replaced before querying, and the getters do not take this lock,
				// so a lookup made during a load sees the new, partly filled tables.
				this.ltype2themes = new Hashtable<String, ArrayList<Theme>>();
				this.text2theme = new Hashtable<String, Theme>();

				SQLiteDatabase dbr = db.getReadableDatabase();

				DateHelper.isoFormatDate(new Date());
				// Each locale has its own lcore table, named with the locale as a suffix.
				String locale = db.getCurrentLocale();

				// itype 1 marks theme rows
				String query = "SELECT d FROM lcore_" + locale + " WHERE itype = 1";
				String[] selectionArgs = new String[0];

				Cursor cursor = dbr.rawQuery(query, selectionArgs);
				LogHelper.marker(true);
				if (cursor.moveToFirst()) {
					do {
						try {
							// A null column is read as "{}", which has no otitle, so the row is
							// skipped below.
							String dIndex = StringHelper.unnulled(cursor.getString(0), "{}");
							JSONObject dJSON = new JSONObject(dIndex);
							String otitle = ItemJSON.getString(dJSON, "otitle", null);
							if (StringHelper.isEmpty(otitle)) {
								LogHelper.error(true, this, "theme had no otitle?", "d=", dJSON);
								continue;
							}

							Theme theme = new Theme(dJSON);

							// Themes with no locations are not stored at all, so GUID and title
							// lookups for them return null.
							List<Location> locations = LocationManager.instance().findLocationsWithTheme(theme);
							if (locations.size() == 0) {
								continue;
							}

							theme.addLocations(locations);

							this.text2theme.put(otitle, theme);
							this.text2theme.put(theme.getGUID(), theme);

							String ltype = theme.ltype();
							ArrayList<Theme> themes = this.ltype2themes.get(ltype);
							if (themes == null) {
								themes = new ArrayList<Theme>();
								this.ltype2themes.put(ltype, themes);
							}
							themes.add(theme);
						} catch (JSONException e) {
							LogHelper.error(true, this, "ignoring UNEXPECTED exception", e);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			} finally {
				this.loading--;
				this.loaded = true;

				LogHelper.debug(true, this, "loadThemes", "finished");
			}
		}
	}

	/**
	 * The title is read before localizeJSONObject runs and is saved as otitle, the key loadThemes
	 * indexes by. A missing title is logged, but the theme is still saved, and any exception is
	 * logged and swallowed.
	 */
	public void addOrUpdateTheme(JSONObject etheme) {
		DB db = DB.instance();
		synchronized (db) {
			try {
				SQLiteDatabase sqlitedb = db.getWritableDatabase();

				String locale = db.getCurrentLocale();

				String title = ItemJSON.getString(etheme, "title", null);
				ItemJSON.localizeJSONObject(etheme, locale);

				if (StringHelper.isEmpty(title)) {
					LogHelper.error(true, this, "addOrUpdateTheme", "SERIOUS ERROR", "title=", title);
				}

				etheme.put("otitle", StringHelper.unnulled(title));

				db.addOrUpdateTheme(sqlitedb, etheme, locale);

				LogHelper.debug(true, this, "theme.ld=", etheme);
			} catch (Exception e) {
				LogHelper.error(true, this, "addOrUpdateTheme", "ignoring unexpected exception=", e);
			}
		}
	}

	/**
	 * Deletes only from the database; the loaded theme stays findable until the next loadThemes.
	 */
	public void removeThemeByGUID(String guid) {
		DB db = DB.instance();
		LogHelper.debug(true, this, "removeThemeByGUID", "guid=", guid);
		synchronized (db) {
			try {
				SQLiteDatabase sqlitedb = db.getWritableDatabase();
				String locale = DB.instance().getCurrentLocale();

				db.removeThemeByGUID(sqlitedb, guid, locale);
			} catch (Exception e) {
				LogHelper.error(true, this, "removeLocationByGUID", "ignoring unexpected exception=", e);
			}
		}
	}

	public int nthemes() {
		if (this.text2theme == null) {
			return 0;
		}

		// Each theme is stored under two keys, its otitle and its guid, so themes are counted once each.
		return new java.util.HashSet<Theme>(this.text2theme.values()).size();
	}

	public Theme getThemeByGUID(String guid) {
		if (this.text2theme == null) {
			LogHelper.error(true, this, "getThemeByGUID", "this.text2theme is NULL - timing error?");
			return null;
		}
		// unnulled keeps a null argument from reaching Hashtable.get, which throws on null keys.
		return this.text2theme.get(StringHelper.unnulled(guid));
	}

	public Theme getThemeByTitle(String title) {
		if (this.text2theme == null) {
			LogHelper.error(true, this, "getThemeByTitle", "this.text2theme is NULL - timing error?");
			return null;
		}
		return this.text2theme.get(StringHelper.unnulled(title));
	}

	/**
	 * Returns a new list in row order: either every theme of this ltype, or, when includeSubthemes
	 * is false, only those with no supertheme. The empty result is Collections.emptyList, which
	 * cannot be modified.
	 */
	public List<Theme> themes_for_ltype(String ltype, boolean includeSubthemes) {
		if (this.ltype2themes == null) {
			LogHelper.error(true, this, "themes_for_ltype", "ltype2themes is NULL - timing error?");
			return Collections.emptyList();
		}
		List<Theme> themes = this.ltype2themes.get(ltype);
		if (themes == null) {
			return Collections.emptyList();
		}

		if (includeSubthemes) {
			return new ArrayList<Theme>(themes);
		}

		List<Theme> superthemes = new ArrayList<Theme>();

		for (Theme theme : themes) {
			if (theme.hasSupertheme()) {
				continue;
			}
			superthemes.add(theme);
		}

		return superthemes;
	}

	/**
	 * For "event", the theme whose otitle is "Events" is preferred; for other ltypes, the first
	 * theme with no supertheme is chosen. In either case it falls back to the first theme in row
	 * order.
	 */
	public Theme theme_for_ltype(String ltype) {
		if (this.ltype2themes == null) {
			LogHelper.error(true, this, "theme_for_ltype", "theme_for_ltype is NULL - timing error?");
			return null;
		}
		List<Theme> themes = this.ltype2themes.get(ltype);
		if (themes == null) {
			return null;
		}
		if (themes.isEmpty()) {
			return null;
		}
		if (StringHelper.isSame(ltype, "event")) {
			for (Theme theme : themes) {
				String otitle = theme.getString("otitle", null);
				if (StringHelper.isSame(otitle, "Events")) {
					return theme;
				}
			}
			return themes.get(0);
		} else {
			for (Theme theme : themes) {
				if (theme.hasSupertheme()) {
					continue;
				}
				return theme;
			}
			return themes.get(0);
		}
	}

}
