/*
 * Walks the theme navigation: root themes of the listings tab lead to subthemes and then to a
 * location tab for the picked theme. Regions, a named region, tours and a mobile tab of included
 * themes each list their rows. Each step opens a screen with Generic.openTab, or with a row tap
 * followed by Generic.follow. The current tab read from AbstractTab shows which theme was picked.
 */
package com.syvito.android;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class })
public class ThemesListTest {

	@Test
	public void themeTabsListThemesAndAPickGoesDownToSubthemesThenLocations() throws Exception {
		Activity home = Generic.start();

		// the listings tab: root themes; "Stay" has subthemes
		Activity themes = Generic.openTab(home, "{\"id\":\"ThemesListingTab\",\"title\":\"Listings\"}");
		assertTrue(themes instanceof ActivityThemesList);
		assertTrue(Generic.rows(themes) > 1);
		assertEquals("Stay", Generic.rowText(themes, 0, R.id.title));
		// Tapping a theme that has subthemes opens another theme list rather than locations.
		Generic.tapRow(themes, 0);
		Activity sub = Generic.follow();
		assertTrue(sub instanceof ActivityThemesList);
		assertEquals("Hotels + Resorts", Generic.rowText(sub, 0, R.id.title));
		assertEquals("Campgrounds + RV Parks", Generic.rowText(sub, 1, R.id.title));
		// A theme without subthemes opens the location tab, whose current tab carries the picked
		// theme.
		Generic.tapRow(sub, 0);
		Activity locations = Generic.follow();
		assertTrue(locations instanceof ActivityLocationsTab);
		assertEquals("Hotels + Resorts", AbstractTab.getCurrentTab().getTheme().getTitle());
		assertTrue(AbstractTab.getCurrentTab().getLocations().size() > 1);

		// regions: a region lists its themes, narrowed to the region
		Activity regions = Generic.openTab(home, "{\"id\":\"ThemesRegionTab\",\"title\":\"Regions\"}");
		assertEquals(5, Generic.rows(regions));
		assertEquals("Key West", Generic.rowText(regions, 0, R.id.title));

		// a named region, a tour with stops, a mobile tab of several themes
		Activity named = Generic.openTab(home, "{\"id\":\"ThemesNamedTab\",\"title\":\"Key West\",\"theme\":\"Key West\"}");
		// A named tab whose theme is a region shows that region's themes, not its locations.
		assertTrue(named instanceof ActivityThemesList);
		assertTrue(Generic.rows(named) > 1);
		Activity tours = Generic.openTab(home, "{\"id\":\"ThemesTourTab\",\"title\":\"Driving Tours\"}");
		assertEquals("Upper Keys Drive", Generic.rowText(tours, 0, R.id.title));
		// Row 1 is tapped, so the title check proves the tap follows the row's position.
		Generic.tapRow(tours, 1);
		assertTrue(Generic.follow() instanceof ActivityLocationsTab);
		assertEquals("Lower Keys Drive", AbstractTab.getCurrentTab().getTheme().getTitle());
		Activity mobile = Generic.openTab(home, "{\"id\":\"MobileTab\",\"title\":\"Mine\",\"includes\":[\"Fish\",\"Coupons\"]}");
		// There is one row per entry in includes, so two names give two rows.
		assertEquals(2, Generic.rows(mobile));
	}
}
