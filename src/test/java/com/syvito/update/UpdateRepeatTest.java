/*
 * Lets the first content update finish, then runs the update check again with nothing new on the
 * server. The repeat must request only checksums.json, post no second DatabaseUpdated, and leave
 * the stored checksums and the 38 locations as they were.
 */
package com.syvito.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvito.android.DAB;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractDABUpdate;
import com.syvito.common.DABIO;
import com.syvito.common.LocationManager;
import com.syvito.host.Host;
import com.syvito.server.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateRepeatTest {

	/**
	 * Entry format of server.requests: method, then host and path without scheme.
	 */
	static final String CHECKSUMS = "GET floridakeys.updates.appvendor.example/floridakeys/D/0/checksums.json";

	@Test
	public void aRunWithNothingNewChangesNothing() throws Exception {
		ContentServer server = new ContentServer(0).useAsProxy();
		Host.startLauncher();
		// Location b000000000000017 appears only once the server's update has been applied, so its
		// presence marks the first update as done.
		assertTrue(Host.idleUntil(() -> LocationManager.instance().findLocationWithGUID("b000000000000017") != null
				&& !AbstractDABUpdate.running && DAB.instance.isReady(), 60000));
		String checksums = DABIO.loadStringFromFile(AbstractDAB.ORIGINAL_PATH + "/checksums.json");
		// Cleared so the final comparison sees only the repeat's requests.
		server.requests.clear();
		// what the screens' onResume does
		AbstractDAB.recheckForUpdates();
		assertTrue(Host.idleUntil(() -> server.requests.contains(CHECKSUMS) && !AbstractDABUpdate.running, 30000));
		// The condition never holds, so this just runs the looper for 500 ms to catch late
		// requests.
		Host.idleUntil(() -> false, 500);
		assertEquals(List.of(CHECKSUMS), new ArrayList<String>(server.requests));
		// That single post is the first update's; the repeat adds none.
		assertEquals(1, Posts.of("DatabaseUpdated").size());
		assertTrue(DAB.instance.isReady());
		assertEquals(checksums, DABIO.loadStringFromFile(AbstractDAB.ORIGINAL_PATH + "/checksums.json"));
		assertEquals(38, LocationManager.instance().nlocations());
	}
}
