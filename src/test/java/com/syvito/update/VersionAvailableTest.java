/*
 * Checks that the update run finds a newer store version of the app: a VersionAvailable broadcast
 * carries its code, and DAB keeps the code, version name and store URL.
 */
package com.syvito.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvito.android.DAB;
import com.syvito.common.DABUpdateDB;
import com.syvito.common.PostHelper;
import com.syvito.host.Host;
import com.syvito.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionAvailableTest {

	@Test
	public void aNewerAppVersionIsPostedAndKept() throws Exception {
		new ContentServer(0).useAsProxy();
		Host.startLauncher();
		DAB dab = (DAB) DAB.instance;
		// Waits for both, the kept version and the post.
		assertTrue(Host.idleUntil(() -> dab.getAndroidMarketVersion() != null && !Posts.of("VersionAvailable").isEmpty(), 60000));
		assertEquals(70500, Posts.of("VersionAvailable").get(0).getIntExtra(PostHelper.IKEY_VALUE_INTEGER, 0));
		DABUpdateDB.AndroidMarketVersion v = dab.getAndroidMarketVersion();
		assertEquals(70500, v.code);
		assertEquals("7.5.0", v.version);
		assertEquals("market://details?id=ca.syvito.SyviTo.FloridaKeys2", v.url);
		// The offered code, 70500, is above the installed package's version code, which is what
		// makes it a newer version.
		assertTrue(v.code > dab.getPackageVersionCode());
	}
}
