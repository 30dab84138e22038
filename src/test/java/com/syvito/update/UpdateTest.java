package com.syvito.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvito.common.AbstractDAB;
import com.syvito.common.DABIO;
import com.syvito.common.LocationManager;
import com.syvito.common.ThemeManagerDB;
import com.syvito.host.Host;
import com.syvito.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void theServersUpdateLandsAndTheHomeReloadsIt() throws Exception {
		new ContentServer(0).useAsProxy();
		Host.startLauncher();
		LocationManager lm = LocationManager.instance();
		assertTrue(Host.idleUntil(() -> lm.findLocationWithGUID("b000000000000017") != null, 60000));
		assertEquals(1, Posts.of("DatabaseUpdated").size());
		assertEquals("Conch Republic Coffee House", lm.findLocationWithGUID("b000000000000017").getTitle());
		assertEquals("Mallory Dock Seafood Grill + Raw Bar", lm.findLocationWithGUID("b000000000000002").getTitle());
		assertNull(lm.findLocationWithGUID("b000000000000007"));
		assertEquals(38, lm.nlocations());
		assertNull(ThemeManagerDB.instance().getThemeByTitle("Restaurants + Bars"));
		assertTrue(ThemeManagerDB.instance().getThemeByTitle("Restaurants, Bars + Cafes").getLocations().contains(lm.findLocationWithGUID("b000000000000017")));
		// the changed file and the new checksums are in place
		assertTrue(DABIO.loadStringFromFile(AbstractDAB.ORIGINAL_PATH + "/l/welcome/getting-here.html").contains("By bus"));
		assertEquals("2026-12-17T00:00:00", DABIO.loadJSONObjectFromFile(AbstractDAB.ORIGINAL_PATH + "/checksums.json").getString("created"));
	}
}
