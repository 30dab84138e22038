/*
 * Opens a hotel's detail screen and taps each options-menu entry in turn, checking the result of
 * each. The entries start web, mail and dial intents, move the user's position, hand over to the
 * nearby or favourites tab, and add and remove a favourite. The favourites tab is then opened to
 * see that it lists the hotel, and the hotel is removed again from its own detail screen.
 */
package com.syvito.android;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.syvito.common.LL;
import com.syvito.common.Location;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class })
public class LocationMenuTest {

	// Builds the menu, finds the entry whose title matches and asserts that the screen handled it.
	// It returns the activity started next, or null for entries that start none.
	private static Intent pick(ActivityLocationTab detail, String title) {
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		MenuItem found = null;
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(menu.getItem(i).getTitle().toString())) found = menu.getItem(i);
		assertTrue(title, detail.onOptionsItemSelected(found));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eachMenuItemReachesItsResult() throws Exception {
		Activity home = Generic.start();
		// the home's tabs that the menu hands on to
		AbstractTab.createTab(new JSONObject("{\"id\":\"TabNearby\",\"title\":\"What's Nearby\"}"));
		AbstractTab favorites = AbstractTab.createTab(new JSONObject("{\"id\":\"FavoritesLocationTab\",\"title\":\"My Favorites\"}"));
		LL.setUserLocation(new LL(24.5551, -81.78));
		Activity host = Generic.openTab(home, "{\"id\":\"ThemesNamedTab\",\"title\":\"Hotels\",\"theme\":\"Hotels + Resorts\"}");
		Generic.tapRow(((ActivityLocationsTab) host).getLocalActivityManager().getActivity("tab_list"), 0);
		ActivityLocationTab detail = (ActivityLocationTab) Generic.follow();
		Location inn = AbstractTab.getCurrentTab().getLocation();

		Intent web = pick(detail, "Go to Web Page");
		assertEquals(ActivityExternalWeb.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.duvalstreetinn.example/", web.getStringExtra("AbstractTab.url"));
		Intent mail = pick(detail, "E-Mail");
		assertEquals("mailto:stay@duvalstreetinn.example", mail.getDataString());
		Intent dial = pick(detail, "Phone");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:3055550101", dial.getDataString());

		// Set Location: distances are measured from this place
		assertNull(pick(detail, "Set Location"));
		assertEquals(inn.getLL().latitude, LL.getUserLocation().latitude, 1e-9);

		// What's Nearby: the nearby tab, around this place, is next
		pick(detail, "What's Nearby");
		assertSame(AbstractTab.tabNearbyLocation, AbstractTab.getNavigateToTab());
		assertSame(inn, AbstractTab.tabNearbyLocation.getReferenceLocation());
		assertTrue(detail.isFinishing());
		// The pending tab is cleared so the favourites step that follows is checked on its own.
		AbstractTab.clearNavigateToTab();

		// Add to Favorites: the favourites tab is next, and lists it
		pick(detail, "Add to Favorites");
		assertTrue(inn.isFavorite());
		assertSame(favorites, AbstractTab.getNavigateToTab());
		AbstractTab.clearNavigateToTab();
		favorites.startActivity(home);
		Activity list = ((ActivityLocationsTab) Generic.follow()).getLocalActivityManager().getActivity("tab_list");
		// The favourites list shows exactly one row, because the inn is the only favourite added
		// in this test.
		assertEquals(1, Generic.rows(list));
		assertEquals("Duval Street Inn", Generic.rowText(list, 0, R.id.title));
		Generic.tapRow(list, 0);
		pick((ActivityLocationTab) Generic.follow(), "Remove from Favorites");
		assertFalse(inn.isFavorite());
	}
}
