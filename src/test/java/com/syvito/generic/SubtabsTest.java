/*
 * Opens a grouped row of the top list into its subtabs screen and checks the group's title and its
 * two tabs. It checks that a tab there acts as it would on the top list. It then destroys that
 * screen and opens the group again. After moving the clock past a banner tick, it checks that the
 * destroyed screen can be garbage-collected.
 */
package com.syvito.generic;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.syvito.android.*;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SubtabsTest {

	@Test
	public void aGroupRowOpensTheGroupsTabs() throws Exception {
		ActivityTopList top = Generic.startTopList("[{\"id\":\"PhoneTab\",\"title\":\"Front desk\",\"phone\":\"305-555-0100\",\"group\":\"Contact\"},"
			+ "{\"id\":\"PhoneTab\",\"title\":\"Alone\",\"phone\":\"1\"},"
			+ "{\"id\":\"EMailTab\",\"title\":\"Write to us\",\"email\":\"desk@keys.example\",\"group\":\"Contact\"}]");
		Generic.tap(top, 0);
		// Built from the started intent instead of through Generic.follow, so the test keeps the
		// controller and can destroy the screen later.
		ActivityController<ActivitySubtabs> subC = Robolectric.buildActivity(ActivitySubtabs.class, Shadows.shadowOf(top).getNextStartedActivity()).setup();
		ActivitySubtabs sub = subC.get();
		assertEquals("  Contact", sub.getTitle().toString());
		ListView list = Generic.list(sub);
		// The ungrouped Alone tab is left out; only the two Contact tabs are listed, in their data
		// order.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Write to us", ((AbstractTab) list.getAdapter().getItem(1)).getTitle());
		Generic.tap(sub, 1);
		Intent mail = Shadows.shadowOf(sub).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:desk@keys.example", mail.getDataString());

		// back, and the group again: once its banner's last tick is past, the closed screen is let go
		WeakReference<ActivitySubtabs> closed = new WeakReference<ActivitySubtabs>(sub);
		// After destroy, every strong reference the test holds is cleared, so only references held
		// inside the app could keep the screen reachable.
		subC.pause().stop().destroy();
		subC = null;
		sub = null;
		list = null;
		Generic.tap(top, 0);
		Generic.follow(top);
		Generic.idle(16000);
		// Up to 50 garbage collections, 20 ms apart, give the collector time to clear the weak
		// reference.
		for (int i = 0; i < 50 && closed.get() != null; i++) { System.gc(); Thread.sleep(20); }
		assertNull(closed.get());
	}
}
