/*
 * Checks the staff edition's announcements. HI2.start("hie") loads the staff data, the home's
 * fifth row opens the announcements screen, the rows come newest first, and tapping one starts the
 * detail activity with that announcement's guid.
 */
package com.syvito.clients.hi2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIEAnnouncements;
import com.syvito.clients.ActivityHIEHome;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HIEAnnouncementsTest {

	@Test
	public void staffAnnouncementsListNewestFirstAndARowOpensItsDetail() throws Exception {
		HI2.start("hie");
		ActivityHIEHome home = Robolectric.buildActivity(ActivityHIEHome.class).setup().get();
		// The row is picked by position, so index 4 must stay the announcements entry in the staff
		// home's list.
		HI2.tap(home.uiListView, 4);
		ActivityHIEAnnouncements announcements = HI2.follow(home, ActivityHIEAnnouncements.class);
		assertEquals(Arrays.asList("Staff BBQ on Friday", "Pool closed for maintenance", "Uniform pick-up times", "Order takeaway to your room"),
				HI2.rows(announcements.uiListView));

		HI2.tap(announcements.uiListView, 1);
		// The intent is read directly instead of passed to HI2.follow, so only the target class
		// and extra are checked. The extra key is given as a literal string.
		Intent detail = Shadows.shadowOf(announcements).getNextStartedActivity();
		assertEquals(ActivityHIDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("h400000000000001", detail.getStringExtra("IKEY_LOCATION_GUID"));
	}
}
