/*
 * Marks the content server down before launch and checks that the shipped data stays in place.
 * Only checksums.json is requested and no DatabaseUpdated is posted. The locations, their titles
 * and the checksums file's created stamp are the pre-update ones.
 */
package com.syvito.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractDABUpdate;
import com.syvito.common.DABIO;
import com.syvito.common.LocationManager;
import com.syvito.host.Host;
import com.syvito.server.ContentServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateServerDownTest {

	@Test
	public void aServerThatIsDownLeavesTheDataAsItWas() throws Exception {
		ContentServer server = new ContentServer(0).useAsProxy();
		server.setDown(true);
		Host.startLauncher();
		assertTrue(Host.idleUntil(() -> !server.requests.isEmpty() && !AbstractDABUpdate.running, 30000));
		Host.idleUntil(() -> false, 500);
		// Compared as a set, so repeats of the checksums request don't fail the test; any other
		// path would.
		assertEquals(Set.of(UpdateRepeatTest.CHECKSUMS), new HashSet<String>(new ArrayList<String>(server.requests)));
		assertTrue(Posts.of("DatabaseUpdated").isEmpty());
		LocationManager lm = LocationManager.instance();
		assertEquals(38, lm.nlocations());
		// Both locations keep their pre-update titles and b000000000000017 is absent, the opposite
		// of what UpdateTest sees once the update lands.
		assertEquals("Sugarloaf Fish House", lm.findLocationWithGUID("b000000000000007").getTitle());
		assertEquals("Mallory Dock Seafood Grill", lm.findLocationWithGUID("b000000000000002").getTitle());
		assertNull(lm.findLocationWithGUID("b000000000000017"));
		assertEquals("2026-12-16T00:00:00", DABIO.loadJSONObjectFromFile(AbstractDAB.ORIGINAL_PATH + "/checksums.json").getString("created"));
	}
}
