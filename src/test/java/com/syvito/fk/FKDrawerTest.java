/*
 * Opens and closes the drawer of the Florida Keys home by tapping its button and stepping the
 * slide frame by frame. It then uses the drawer's five items: Map, Events and Explore are picked
 * from the home, Search is picked from the Explore screen, and Home is picked from the search
 * list. pick reaches each screen's drawer through a public appDrawer field, so every screen passed
 * to it must expose one.
 */
package com.syvito.fk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.AppDrawer;
import com.syvito.clients.ActivityFKEvents;
import com.syvito.clients.ActivityFKHome;
import com.syvito.clients.ActivityFKRegions;
import com.syvito.host.Host;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The drawer opens and closes, and its items open their screens. */
@RunWith(RobolectricTestRunner.class)
public class FKDrawerTest {

	@Test
	public void drawerOpensClosesAndItsItemsOpenTheirScreens() throws Exception {
		ActivityFKHome home = (ActivityFKHome) Host.startLauncher();
		AppDrawer d = home.appDrawer;
		FK.tap(d.uiOpenCloseButton);
		slide(d);
		assertTrue(d.uiDrawerLayout.isDrawerOpen(d.uiDrawerListView));
		FK.tap(d.uiOpenCloseButton);
		slide(d);
		assertFalse(d.uiDrawerLayout.isDrawerOpen(d.uiDrawerListView));
		// There are five items, indexes 0 to 4; by the picks below they are Home, Map, Events,
		// Explore and Search.
		assertEquals(5, d.uiDrawerListView.getAdapter().getCount());

		pick(home, 1); // Map: the Keys in the browser
		Intent map = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// Map leaves the app as a VIEW of a Google Maps web address.
		assertTrue(map.getDataString().startsWith("https://www.google.com/maps/"));
		pick(home, 2);
		assertTrue(FK.rows(Host.follow(home, ActivityFKEvents.class)).size() > 0);
		pick(home, 3);
		ActivityFKRegions explore = Host.follow(home, ActivityFKRegions.class);
		// Explore opens the regions picker, and the current tab's "theme" string is set to "Things
		// to See and Do".
		assertEquals("Things to See and Do", AbstractTab.getCurrentTab().getString("theme", null));
		// the drawer of another FK screen: Search, then Home
		pick(explore, 4);
		ActivityLocationsList search = Host.follow(explore, ActivityLocationsList.class);
		assertTrue(search.getIntent().getBooleanExtra("AbstractTab.is_search", false));
		pick(search, 0);
		ActivityFKHome again = Host.follow(search, ActivityFKHome.class);
		// Returning Home puts FLAG_ACTIVITY_CLEAR_TASK on its intent; the bitwise AND is non-zero
		// only when that flag is among the intent's flags.
		assertTrue((again.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(again.uiStay.getDrawable() != null);
	}

	/** Runs the drawer's slide: the screen redraws every frame, and each redraw moves the drawer on. */
	private static void slide(AppDrawer d) {
		// Sixty frames of 16 ms each give about 0.96 s of main-looper time. computeScroll is
		// called by hand because nothing draws under Robolectric, and each call moves the drawer's
		// settle animation on.
		for (int frame = 0; frame < 60; frame++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			d.uiDrawerLayout.computeScroll();
		}
	}

	/**
	 * Clicks drawer item `item` on any screen with a public appDrawer field (getField also finds
	 * inherited public fields). It passes the row view from the adapter, then idles the looper so
	 * the work the click posts is run.
	 */
	private static void pick(Activity a, int item) throws Exception {
		ListView items = ((AppDrawer) a.getClass().getField("appDrawer").get(a)).uiDrawerListView;
		items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
		ShadowLooper.idleMainLooper();
	}
}
