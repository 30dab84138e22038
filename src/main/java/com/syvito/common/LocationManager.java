package com.syvito.common;

import com.syvito.helper.LogHelper;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * The first instance constructed becomes the shared instance. Later instances are still built, but
 * they are only logged and never registered.
 */
public abstract class LocationManager {

	private int 	loading;
	private boolean isMetric;

	/**
	 * Returns null until a subclass has been constructed.
	 */
	public static LocationManager instance() {
		return singleton;
	}

	public LocationManager() {

		if (singleton == null) {
			singleton = this;
		} else {
			LogHelper.error(true, this, "SERIOUS ERROR - already been created");
		}
	}

	/**
	 * Only stores the flag; the class itself does not read it.
	 */
	public void setMetric(boolean isMetric) {
		this.isMetric = isMetric;
	}

	public boolean isMetric() {
		return isMetric;
	}

	private static LocationManager singleton;

	public abstract void loadLocations();

	public abstract int nlocations();

	/**
	 * add a new one, robust; ignore errors/Exceptions (localization must not crash the world, even though it should)
	 * 
	 * @param json
	 */
	public abstract void addOrUpdateLocation(JSONObject json);

	public abstract Location findLocationWithGUID(String guid);

	public abstract Location findLocationWithTitle(String title);

	public abstract List<Location> findLocationsWithThemes(List<Theme> themes);

	public abstract List<Location> findLocationsWithTheme(Theme theme);

	public abstract List<Location> findLocationsMatching(String key);

	/**
	 * flush/remove the location object; warning, this may jeopardize some other
	 * arrays/collections so be carefull
	 * 
	 * @param guid
	 */
	public abstract void removeLocationByGUID(String guid);

	private List<Location> locations;
	public abstract List<Location> getLocations();

	public abstract Iterable<Location> iterateLocations();


	///////////////
	// memory
	//////////////

	public abstract void scrubMemory();

	/////////////
	// searching/full-text operations
	////////////////

	public void requestFullTextUpdate() {

	}

	public void fullTextUpdate() {

	}

	public boolean isFullTextUpdating() {
		return false;
	}
}
