/*
 * Launches against the content server and waits for the update's new location. It then walks home,
 * regions and the locations list for Eat + Drink in Key West. The list must show the new and the
 * changed location. Finally it checks the replaced HTML file and the newer checksums on disk.
 */
package com.syvito.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.syvito.android.ActivityLocationsList;
import com.syvito.android.R;
import com.syvito.clients.ActivityFKHome;
import com.syvito.clients.ActivityFKRegions;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.DABIO;
import com.syvito.common.LocationManager;
import com.syvito.host.Host;
import com.syvito.server.ContentServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void theServersUpdateLandsAndTheHomeReloadsIt() throws Exception {
		// The server instance is not kept: this test reads only what the app stored and displays.
		new ContentServer(0).useAsProxy();
		ActivityFKHome home = (ActivityFKHome) Host.startLauncher();
		LocationManager lm = LocationManager.instance();
		assertTrue(Host.idleUntil(() -> lm.findLocationWithGUID("b000000000000017") != null, 60000));
		assertEquals(1, Posts.of("DatabaseUpdated").size());
		// The count is still 38 as before the update, with b000000000000007 gone and
		// b000000000000017 added.
		assertNull(lm.findLocationWithGUID("b000000000000007"));
		assertEquals(38, lm.nlocations());
		// Eat + Drink, Key West: the changed theme with the new and the changed location
		home.uiEatDrink.performClick();
		// A click only starts an intent; follow builds that activity so the next screen's fields
		// can be used.
		ActivityFKRegions regions = (ActivityFKRegions) follow(home);
		regions.uiKeyWest.performClick();
		ActivityLocationsList list = (ActivityLocationsList) follow(regions);
		assertEquals("Restaurants, Bars + Cafes", list.uiNavTitle.getText().toString());
		ListView lv = list.findViewById(R.id.list);
		List<String> titles = new ArrayList<String>();
		// The adapter's items are AbstractItems; titles are sorted because the list order is not
		// under test.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) titles.add(((AbstractItem) lv.getAdapter().getItem(i)).getTitle());
		Collections.sort(titles);
		// The longer Mallory Dock title is the changed location's new one, and the coffee house is
		// the added one.
		assertEquals(List.of("Conch Republic Coffee House", "Mallory Dock Seafood Grill + Raw Bar"), titles);
		// the changed file and the new checksums are in place
		assertTrue(DABIO.loadStringFromFile(AbstractDAB.ORIGINAL_PATH + "/l/welcome/getting-here.html").contains("By bus"));
		assertEquals("2026-12-17T00:00:00", DABIO.loadJSONObjectFromFile(AbstractDAB.ORIGINAL_PATH + "/checksums.json").getString("created"));
	}

	/**
	 * Idles so the click's start is recorded, then builds and sets up whatever activity was
	 * started, with no expected class given.
	 */
	static Activity follow(Activity from) throws Exception {
		ShadowLooper.idleMainLooper();
		Intent i = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}
}
