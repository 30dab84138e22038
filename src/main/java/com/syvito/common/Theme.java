/*
 * Wraps a theme's JSON record, held in the inherited d object, and keeps a changeable list of
 * Location objects attached to it. Callers fill that list and then order it with one of several
 * location comparators; orderLocations picks the comparator from whether a user position exists
 * (LL.hasUserLL) and whether the theme's ltype is event. Subthemes and the supertheme are stored
 * as GUIDs and resolved through ThemeManagerDB, so those lookups return nothing until its theme
 * table is loaded. The region and subtheme queries return copies made with the copy constructor,
 * each with its own location list, so the shared themes' lists are left as they were. The hint
 * theme GUID is one static value shared by every instance.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class Theme extends ItemJSON {
	protected static final boolean IS_DEBUG = false;

	/**
	 * Each instance starts with its own empty list. clearLocations swaps in a new list instead of
	 * clearing this one, so a list handed out earlier by getLocations keeps its old contents,
	 * while scrubMemory clears the list in place.
	 */
	protected ArrayList<Location> locationds = new ArrayList<Location>();
	/**
	 * Built on the first getSubthemes call and cached after that; null means it has not been built
	 * yet.
	 */
	private ArrayList<Theme> subthemes;
	/**
	 * Set only by the copy constructor and the GUID constructor; the JSON constructor leaves it
	 * null.
	 */
	public String titleID;
	static private String hintThemeGUID;
	/**
	 * Becomes true once any location is added through addLocation or addLocations, and is never
	 * reset, not even by clearLocations.
	 */
	private boolean used = false;

	public Theme() {
	}

	/**
	 * The copy starts with an empty location list, because the field initializer runs and
	 * locations are not copied; callers add locations afterwards.
	 */
	public Theme(Theme other) throws JSONException {
		super(new JSONObject(other.d));

		this.titleID = other.titleID;
		LogHelper.debug(IS_DEBUG, this, "Theme", "d=", this.d, "other.d=", other.d);
	}

	/**
	 * Builds a placeholder theme whose guid and title are both the given string; if put throws,
	 * the exception is swallowed and those keys stay unset.
	 */
	public Theme(String guid) {
		super();

		try {
			d.put("guid", guid);
			d.put("title", guid);
			this.titleID = guid;
		} catch (JSONException e) {
			// ignore
		}
	}

	public Theme(JSONObject theme) throws JSONException {
		super(theme);
	}

	public void scrubMemory() {
		if (this.locationds != null) {
			LogHelper.debug(IS_DEBUG, this, "scrubMemory", "this=", this);
			this.locationds.clear();
		}
	}

	@Override
	public int getSort() {
		// A missing sort key counts as 0, and any negative value becomes Integer.MAX_VALUE so that
		// theme sorts last; for example, -1 sorts after 500.
		int sort = this.getInt("sort", 0);
		if (sort < 0)
			return Integer.MAX_VALUE;
		return sort;
	}

	public int getDepth() {
		return this.getInt("depth", 0);
	}

	public void clearLocations() {
		this.locationds = new ArrayList<Location>();
	}

	public void addLocation(Location location) {
		this.locationds.add(location);
		this.used = true;
	}

	public void addLocations(List<Location> locations) {
		for (Location location : locations) {
			this.locationds.add(location);
			this.used = true;
		}
	}

	/**
	 * Keeps the first n locations in place. If n is at least the size, nothing changes, n = 0
	 * empties the list, and a negative n makes subList throw.
	 */
	public void truncateLocations(int n) {
		if (this.locationds.size() > n) {
			this.locationds.subList(n, this.locationds.size()).clear();
		}
	}

	public boolean isUsed() {
		return this.used;
	}

	/**
	 * Returns the live list, so sorting or adding through it changes this theme.
	 */
	public List<Location> getLocations() {
		return this.locationds;
	}

	/**
	 * With no user position, locations are sorted by title only. Otherwise each location's user
	 * distance is refreshed first, because the comparators read it; events are then sorted by
	 * start and all others by plain distance.
	 */
	public void orderLocationsIgnoreFeatured() {
		if (!LL.hasUserLL()) {
			this.orderLocationsByTitle();
		} else {
			for (Location location : this.locationds) {
				location.updateDistanceUser();
			}

			if (this.isEvent()) {
				this.orderLocationsByEventStart();
			} else {
				this.orderLocationsByDistanceIgnoreFeatured();
			}
		}
	}

	/**
	 * Differs from orderLocationsIgnoreFeatured in two ways: with no position, events still sort
	 * by start and other themes sort featured first and then by title, and with a position the
	 * featured-distance comparator is used.
	 */
	public void orderLocations() {
		LogHelper.debug(true, this, "JUL16: orderLocations");
		if (!LL.hasUserLL()) {
			LogHelper.debug(true, this, "JUL16: orderLocations - no LL");
			if (this.isEvent()) {
				this.orderLocationsByEventStart();
			} else {
				this.orderLocationsByFeaturedTitle();
			}
		} else {
			LogHelper.debug(true, this, "JUL16: orderLocations - have LL");
			for (Location location : this.locationds) {
				location.updateDistanceUser();
			}

			if (this.isEvent()) {
				this.orderLocationsByEventStart();
			} else {
				this.orderLocationsByDistance(); 
			}
		}
	}

	public void orderLocationsByDistanceIgnoreFeatured() {
		LogHelper.debug(true, this, "JUL16: orderLocationsByDistance");
		Collections.sort(this.locationds, new LocationHelper.DistanceComparator());
	}

	public void orderLocationsByDistance() {
		LogHelper.debug(true, this, "JUL16: orderLocationsByDistance");
		Collections.sort(this.locationds, new LocationHelper.FeaturedDistanceComparator());
	}

	public void orderLocationsByDistanceToLocation() {
		Collections.sort(this.locationds, new LocationHelper.DistanceToLocationComparator());
	}

	public void orderLocationsByFeaturedTitle() {
		Collections.sort(this.locationds, new LocationHelper.FeaturedTitleComparator());
	}

	public void orderLocationsByTitle() {
		Collections.sort(this.locationds, new LocationHelper.TitleComparator());
	}

	public void orderLocationsByEventStart() {
		Collections.sort(this.locationds, new LocationHelper.StartComparator());
	}

	/**
	 * Reads the "subthemes" array of GUIDs and skips entries that are empty or not found in
	 * ThemeManagerDB. The list is cached but sorted again on each call, and the cached list itself
	 * is returned.
	 */
	public List<Theme> getSubthemes() {
		if (this.subthemes == null) {
			this.subthemes = new ArrayList<Theme>();

			JSONArray subthemes = this.getJSONArray("subthemes");
			if (subthemes != null) {
				for (int isubtheme = 0; isubtheme < subthemes.length(); isubtheme++) {
					String subtheme = ItemJSON.getString(subthemes, isubtheme, null);
					if (StringHelper.isEmpty(subtheme)) {
						continue;
					}
					Theme asubtheme = ThemeManagerDB.instance().getThemeByGUID(subtheme);
					if (asubtheme == null) {
						continue;
					}
					this.subthemes.add(asubtheme);
				}
			}
		}

		Collections.sort(this.subthemes, new Theme.ThemeOrderComparator());

		return this.subthemes;
	}

	public boolean hasSubthemes() {
		return !this.getSubthemes().isEmpty();
	}

	public boolean hasSupertheme() {
		String supertheme = this.getString("supertheme", "");
		return !StringHelper.isEmpty(supertheme);
	}

	/**
	 * Returns null when the key is absent, and also when the GUID is not in the loaded table.
	 */
	public Theme getSupertheme() {
		String supertheme = this.getString("supertheme", "");
		if (StringHelper.isEmpty(supertheme)) {
			return null;
		}
		return ThemeManagerDB.instance().getThemeByGUID(supertheme);
	}

	/**
	 * Without a filter, the cached subthemes are returned. Otherwise a subtheme is kept only if,
	 * for each given supertheme, at least one of its locations carries that supertheme. For
	 * example, with superthemes A and B, a subtheme with L1 (A) and L2 (B) passes, but one whose
	 * locations carry only A is dropped. Each kept subtheme is a copy holding the locations found
	 * for the superthemes plus that subtheme.
	 */
	public List<Theme> getSubthemesUsingSuperthemes(List<Theme> superthemes) {
		if (superthemes == null || superthemes.isEmpty()) {
			LogHelper.debug(true, this, "getSubthemesUsingSuperthemes", "this=", this, "subthemes=", this.getSubthemes());
			return this.getSubthemes();
		}

		ArrayList<Theme> subthemes = new ArrayList<Theme>();

		// keep only subthemes whose locations touch every supertheme
		stheme: for (Theme subtheme : this.getSubthemes()) {
			List<Location> locationsForSubtheme = LocationManager.instance().findLocationsWithTheme(subtheme);
			superthemes: for (Theme supertheme : superthemes) {

				for (Location location : locationsForSubtheme) {
					LogHelper.debug(true, this, "AUG9: getSubthemesUsingSuperthemes", "supert=", supertheme, "l=", location);
					if (location.hasTheme(supertheme)) {
						continue superthemes;
					}
				}
				// Reached only when none of the subtheme's locations has this supertheme, so the
				// subtheme is skipped.
				continue stheme;
			}

			List<Theme> allT = new ArrayList<Theme>();
			allT.addAll(superthemes);
			allT.add(subtheme);
			List<Location> locations = LocationManager.instance().findLocationsWithThemes(allT);

			try {
				// A copy is used so the cached theme's own location list stays untouched.
				Theme theme = new Theme(subtheme);
				theme.clearLocations();
				theme.addLocations(locations);

				theme.orderLocations();

				subthemes.add(theme);
			} catch (JSONException exception) {
				LogHelper.error(this, "getThemesInThisRegion - no idea how this exception could be thrown -- ignoring theme & exception", exception);
			}
		}

		return subthemes;
	}

	/**
	 * Groups every location that has this theme under each listing-type theme it also carries. If
	 * any grouped theme has subthemes, themes that have a supertheme are dropped. Each result is a
	 * copy holding only these locations, sorted by depth, then sort, then title.
	 */
	public List<Theme> getThemesInThisRegion() {
		Hashtable<Theme, List<Location>> theme2locations = new Hashtable<Theme, List<Location>>();
		for (Location location : LocationManager.instance().findLocationsWithTheme(this)) {
			for (Theme theme : location.getThemes()) {
				// Null themes and themes whose ltype is not listing (for example event or region)
				// are never grouped.
				if (theme == null || !theme.isListing()) {
					continue;
				}

				List<Location> locations = theme2locations.get(theme);
				if (locations == null) {
					locations = new ArrayList<Location>();
					theme2locations.put(theme, locations);
				}
				locations.add(location);
			}
		}

		// One grouped theme with subthemes is enough to drop every theme that has a supertheme,
		// even one whose supertheme is not in this region.
		boolean hasSubthemes = false;
		for (Theme theme : theme2locations.keySet()) {
			if (theme.hasSubthemes()) {
				hasSubthemes = true;
				break;
			}
		}

		ArrayList<Theme> themes = new ArrayList<Theme>();
		for (Theme theme : theme2locations.keySet()) {
			if (hasSubthemes) {
				if (theme.hasSupertheme()) {
					continue;
				}
			}

			try {
				Theme themeClone = new Theme(theme);
				themeClone.clearLocations();
				themeClone.addLocations(theme2locations.get(theme));

				themes.add(themeClone);
			} catch (JSONException exception) {
				LogHelper.error(this, "getThemesInThisRegion - no idea how this exception could be thrown -- ignoring theme & exception", exception);
			}
		}

		Collections.sort(themes, new Theme.ThemeOrderComparator());

		return themes;
	}

	public String ltype() {
		// A theme with no ltype counts as a listing.
		return this.getString("ltype", "listing");
	}

	public boolean isListing() {
		return StringHelper.isSame(this.ltype(), "listing");
	}

	public boolean isEvent() {
		return StringHelper.isSame(this.ltype(), "event");
	}

	public boolean isRegion() {
		return StringHelper.isSame(this.ltype(), "region");
	}

	public int depth() {
		return this.getInt("depth", 0);
	}

	@Override
	public String getSummary() {
		// For example, 0 gives "No listings", 1 gives "1 listing", and 3 gives "3 listings".
		if (this.locationds != null) {
			if (this.locationds.size() == 0) {
				return "No listings";
			}
			if (this.locationds.size() == 1) {
				return "1 listing";
			}
			return this.locationds.size() + " listings";
		}
		return "No listings";
	}

	@Override
	public LL getLL() {
		// Themes carry no coordinates.
		return null;
	}

	@Override
	public Object getIconBitmap() {
		// The icon URL is a fixed base followed by the destination ID and this theme's GUID;
		// fetching is left to ImageManager.
		String url = "http://d.images.example/t/";
		url = url + AbstractApp.instance.getDestinationID() + "/" + this.getGUID();
		return ImageManager.getImageBitmapForURL(url);
	}

	/**
	 * Sorts by depth ascending, then sort ascending, then title ignoring case. For example, depth
	 * 0 comes before depth 1, and at equal depth sort 2 minus 5 gives -3, so sort 2 comes first.
	 * The raw Comparator casts to Theme, so a non-Theme element throws ClassCastException.
	 */
	public static class ThemeOrderComparator implements java.util.Comparator {
		@Override
		public boolean equals(Object o) {
			// The comparator has no state, so any two instances are equal.
			return (o instanceof Theme.ThemeOrderComparator);
		}

		@Override
		public int compare(Object o1, Object o2) {
			Theme t1 = (Theme) o1;
			Theme t2 = (Theme) o2;

			int depth = t1.getDepth() - t2.getDepth();
			if (depth != 0) {
				return depth;
			}

			int sort = t1.getSort() - t2.getSort();
			if (sort != 0) {
				return sort;
			}

			return StringHelper.compareToIgnoreCase(t1.getTitle(), t2.getTitle());
		}
	}

	/**
	 * Static and shared by all themes; it is only stored and returned here.
	 */
	public static void setHintThemeGUID(String guid) {
		Theme.hintThemeGUID = guid;
	}

	public static String getHintThemeGUID() {
		return Theme.hintThemeGUID;
	}

}
