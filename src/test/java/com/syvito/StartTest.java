/*
 * Starts the app through its launcher under Robolectric and checks that the home screen comes up
 * with its buttons bound. It also checks that the bundled data was loaded into the place and theme
 * managers, and that the database and media were copied into the bundle folder.
 */
package com.syvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvito.android.DAB;
import com.syvito.clients.ActivityFKHome;
import com.syvito.common.AbstractDAB;
import com.syvito.common.LocationManager;
import com.syvito.common.ThemeManagerDB;
import com.syvito.host.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherBringsUpTheHomeWithItsDataLoaded() throws Exception {
		Activity a = Host.startLauncher();
		assertTrue(a instanceof ActivityFKHome);
		for (String b : new String[] { "uiStay", "uiNews", "uiEvents", "uiCoupons", "uiFavorites", "uiLobsterSeason" }) {
			assertNotNull(b, ActivityFKHome.class.getField(b).get(a));
		}
		// These counts are those of the bundled test data, so they must change whenever that data
		// does.
		assertEquals(38, LocationManager.instance().nlocations());
		assertEquals(31, ThemeManagerDB.instance().nthemes());
		// the database was copied and the bundle unpacked
		assertTrue(new File(AbstractDAB.ORIGINAL_PATH, "checksums.json").isFile());
		assertTrue(new File(AbstractDAB.ORIGINAL_PATH, "l/media/stay.jpg").isFile());
		// Looking up a known GUID checks that places keep the fields read from the database, not
		// just their count.
		assertEquals("Duval Street Inn", LocationManager.instance().findLocationWithGUID("b000000000000001").getTitle());
		assertTrue(ThemeManagerDB.instance().getThemeByTitle("Hotels + Resorts").getLocations().size() > 1);
		assertTrue(DAB.instance.isUnpacked());
	}
}
