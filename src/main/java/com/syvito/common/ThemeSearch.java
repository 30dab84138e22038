/*
 * Fills a theme with the results of a text search over all locations and runs the search again on
 * each setSearch call. Results are filtered by the optional ltype and by hasUsefulInfo, and title
 * matches can be moved to the front. A search shorter than three characters gives an empty list.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

import java.util.List;

public class ThemeSearch extends Theme {
	String search = "";
	boolean titleFirst;
	/**
	 * Null or empty means any ltype. Setting it does not rerun the search; it applies from the
	 * next setSearch.
	 */
	String ltype = null;

	public ThemeSearch() {
		titleFirst = false;
		setup();
	}

	public ThemeSearch(boolean titleFirst) {
		this.titleFirst = titleFirst;
		setup();
	}

	private void setup() {
		// Clears the previous results in place before searching.
		this.truncateLocations(0);
		if (StringHelper.isEmpty(search))
			return;

		if (search.length() < 3)
			return;

		int featured = 0;
		String sl = search.toLowerCase();
		List<Location> s = LocationManager.instance().findLocationsMatching(search);
		for (Location location : s) {
			if (StringHelper.isNotEmpty(ltype)) {
				if (!StringHelper.isSame(location.ltype(), ltype))
					continue;
			}

			if (!location.hasUsefulInfo())
				continue;

			// title matches go to the front, in the order found
			if (titleFirst && location.getTitle().toLowerCase().indexOf(sl) > -1) {
				// Inserting at the featured count keeps title matches in the order found. For
				// example, with results A (match), B (no match) and C (match), the list becomes A,
				// C, B.
				this.locationds.add(featured, location);
				featured++;
			} else {
				this.locationds.add(location);
			}
		}

	}

	public void setSearch(String text) {
		// The text is lowercased here, so the length check and the title comparison in setup both
		// use lowercase.
		this.search = StringHelper.unnulled(text).toLowerCase();
		this.setup();
	}

	public void setLtype(String ltype) {
		this.ltype = ltype;
	}
}
