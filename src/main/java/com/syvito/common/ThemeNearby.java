package com.syvito.common;

public class ThemeNearby extends Theme {
	public ThemeNearby() {
		this.setup();
	}

	/**
	 * Collects listing and event locations that have a distance to the user, skipping those
	 * flagged to be ignored in nearby and far-future events. The user's position is the last
	 * known fix (LLProvider sets it for DABLL and LL alike). They are sorted nearest first and
	 * only the 25 nearest are kept.
	 */
	private void setup() {
		for (Location l : LocationManager.instance().getLocations()) {
			if (!(l.isLType("listing") || l.isLType("event"))) {
				continue;
			}
			if (l.isIgnoreInNearby()) {
				continue;
			}
			if (l.isEvent() && l.isFarFuture()) {
				continue;
			}

			l.updateDistanceUser();
			if (l.hasDistanceToUser()) {
				this.addLocation(l);
			}
		}

		this.orderLocationsByDistanceIgnoreFeatured();

		this.truncateLocations(25);
	}

	/**
	 * This is a no-op so a later call cannot replace the distance order.
	 */
	@Override
	public void orderLocations() {
		return;
	}

}
