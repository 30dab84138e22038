/*
 * Opens the Stay category and taps each of its five regions from the same picker. For each region
 * it checks whether the tap goes straight to a places list or first to a list of kinds. The picker
 * stays alive between taps, and each following call names the screen that tap must open.
 */
package com.syvito.fk;

import static org.junit.Assert.assertEquals;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityThemesList;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityFKHome;
import com.syvito.clients.ActivityFKRegions;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A category's region picker lists that region's places, or its subthemes there first. */
@RunWith(RobolectricTestRunner.class)
public class FKRegionsTest {

	@Test
	public void eachRegionListsItsPlacesOfTheCategory() throws Exception {
		ActivityFKHome home = (ActivityFKHome) Host.startLauncher();
		FK.tap(home.uiStay);
		ActivityFKRegions stay = Host.follow(home, ActivityFKRegions.class);

		FK.tap(stay.uiKeyWest); // one kind of stay there: straight to its places
		// Key West has one kind of stay with a single place, and so do Marathon and Islamorada.
		assertEquals("[Duval Street Inn]", FK.rows(Host.follow(stay, ActivityLocationsList.class)).toString());
		FK.tap(stay.uiMarathon);
		assertEquals("[Sombrero Beach Resort]", FK.rows(Host.follow(stay, ActivityLocationsList.class)).toString());
		FK.tap(stay.uiIslamorada);
		assertEquals("[Islamorada Bayside Cottages]", FK.rows(Host.follow(stay, ActivityLocationsList.class)).toString());
		FK.tap(stay.uiKeyLargo);
		// Key Largo, like the Lower Keys, has both kinds of stay, so it opens the kinds list
		// instead.
		assertEquals("[Hotels + Resorts, Campgrounds + RV Parks]", FK.rows(Host.follow(stay, ActivityThemesList.class)).toString());

		FK.tap(stay.uiLowerKeys); // two kinds: the kinds first, then the places of the one picked
		ActivityThemesList kinds = Host.follow(stay, ActivityThemesList.class);
		assertEquals("[Hotels + Resorts, Campgrounds + RV Parks]", FK.rows(kinds).toString());
		// Row 1 is Campgrounds + RV Parks, and its list holds the Lower Keys campground alone.
		FK.tapRow(kinds, 1);
		ActivityLocationsList camps = Host.follow(kinds, ActivityLocationsList.class);
		assertEquals("[Bahia Honda State Park Campground]", FK.rows(camps).toString());
		FK.tapRow(camps, 0);
		Host.follow(camps, ActivityFKDetail.class);
		// The detail's current tab holds the picked campground.
		assertEquals("Bahia Honda State Park Campground", AbstractTab.getCurrentTab().getLocation().getTitle());
	}
}
