/*
 * Checks how a coupon-style tab builds its host tabs. The list tab's label comes from the tab's
 * ltype, and a map tab follows unless the ltype is page. The coupon list must also show its rows.
 */
package com.syvito.android;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class })
public class LocationsTabTest {

	// Joins the title text of every tab in the host's widget with commas, e.g. two tabs give
	// "Coupons,Map"; the host must be an ActivityLocationsTab or the cast fails.
	private static String labels(Activity host) {
		TabWidget w = ((ActivityLocationsTab) host).getTabHost().getTabWidget();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < w.getTabCount(); i++)
			b.append(i > 0 ? "," : "").append(((TextView) w.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		return b.toString();
	}

	@Test
	public void couponsTabShowsItsListAndMapTabsLabelledByLtype() throws Exception {
		Activity home = Generic.start();
		Activity host = Generic.openTab(home, "{\"id\":\"ThemesCouponTab\",\"title\":\"Coupons\",\"ltype\":\"coupon\"}");
		assertEquals("Coupons,Map", labels(host));
		Activity list = ((ActivityLocationsTab) host).getLocalActivityManager().getActivity("tab_list");
		// The message argument prints the actual activity when it is not the list screen.
		assertTrue(String.valueOf(list), list instanceof ActivityLocationsList);
		assertEquals(2, Generic.rows(list));
		assertEquals("10% Off Snorkel Trips", Generic.rowText(list, 0, R.id.title));

		// the label follows the tab's ltype; pages have no map
		assertEquals("Events,Map", labels(Generic.openTab(home, "{\"id\":\"ThemesCouponTab\",\"title\":\"E\",\"ltype\":\"event\"}")));
		// With no ltype the label falls back to Listings and the map tab is still added.
		assertEquals("Listings,Map", labels(Generic.openTab(home, "{\"id\":\"ThemesCouponTab\",\"title\":\"L\"}")));
		assertEquals("Listings", labels(Generic.openTab(home, "{\"id\":\"ThemesCouponTab\",\"title\":\"P\",\"ltype\":\"page\"}")));
	}
}
