/*
 * Collects up to 25 listing or event locations closest to a given location, skipping events that
 * are far in the future, and orders them by distance to that location. orderLocations is
 * overridden as a no-op so that this distance order is kept.
 */
package com.syvito.common;

public class ThemeNearbyLocation extends Theme {
	public ThemeNearbyLocation(Location location) {
		this.setup(location);
	}

	private void setup(Location location) {
		for (Location l : LocationManager.instance().getLocations()) {
			if (!(l.isLType("listing") || l.isLType("event"))) {
				continue;
			}
			if (l.isEvent() && l.isFarFuture()) {
				continue;
			}

			// The distance has to be computed here, before the hasDistanceToLocation check and
			// before the sort that reads it.
			l.updateDistanceLocation(location);
			if (l.hasDistanceToLocation()) {
				this.addLocation(l);
			}
		}

		this.orderLocationsByDistanceToLocation();

		this.truncateLocations(25);
	}

	@Override
	public void orderLocations() {
		return;
	}

}
