/*
 * Defines the theme store operations that subclasses implement. The first subclass instance built
 * becomes the singleton that instance() returns; later instances do not replace it, and instance()
 * returns null until one exists. The convenience methods pass fixed ltype strings to the two
 * abstract ltype lookups.
 */
package com.syvito.common;

import java.util.List;

import org.jsonx.JSONObject;

abstract public class ThemeManager {
	static private ThemeManager singleton;

	static public ThemeManager instance() {
		return singleton;
	}

	public ThemeManager() {
		if (singleton == null) {
			singleton = this;
		}
	}

	public abstract void scrubMemory();

	abstract public void loadThemes();

	abstract public void addOrUpdateTheme(JSONObject etheme);

	abstract public void removeThemeByGUID(String guid);

	abstract public int nthemes();

	abstract public Theme getThemeByGUID(String guid);

	abstract public Theme getThemeByTitle(String title);

	public List<Theme> themes_for_listings(boolean includeSubthemes) {
		return this.themes_for_ltype("listing", includeSubthemes);
	}

	public Theme theme_for_events() {
		return this.theme_for_ltype("event");
	}

	public List<Theme> themes_for_tours() {
		return this.themes_for_ltype("tour");
	}

	public Theme theme_for_coupons() {
		return this.theme_for_ltype("coupon");
	}

	public List<Theme> themes_for_coupons() {
		return this.themes_for_ltype("coupon");
	}

	public List<Theme> themes_for_regions() {
		return this.themes_for_ltype("region");
	}

	/**
	 * Includes subthemes by default.
	 */
	public List<Theme> themes_for_ltype(String ltype) {
		return this.themes_for_ltype(ltype, true);
	}

	abstract public List<Theme> themes_for_ltype(String ltype, boolean includeSubthemes);

	abstract public Theme theme_for_ltype(String ltype);

}
