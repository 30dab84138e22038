package com.syvito.common;

public class ThemeFavorites extends Theme {
	public ThemeFavorites() {
		this.setup();
	}

	/**
	 * Collects the locations the user has marked as favorites.
	 */
	private void setup() {
		for (Location l : LocationManager.instance().getLocations()) {
			if (l.isFavorite()) {
				this.addLocation(l);
			}
		}
	}

}
