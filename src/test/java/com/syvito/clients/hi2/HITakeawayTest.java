/*
 * Follows the staff home's Announcements row to its fourth announcement. Because that announcement
 * links to the takeaway ordering site, the app opens the listings screen, which must show the two
 * takeaway places.
 */
package com.syvito.clients.hi2;

import static org.junit.Assert.assertEquals;

import com.syvito.clients.ActivityHIEAnnouncements;
import com.syvito.clients.ActivityHIEHome;
import com.syvito.clients.ActivityHIListings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HITakeawayTest {

	@Test
	public void theTakeawayOrderingLinkOpensTheTakeawayListings() throws Exception {
		HI2.start("hie");
		ActivityHIEHome home = Robolectric.buildActivity(ActivityHIEHome.class).setup().get();
		// Row 4 of the staff home is Announcements, following the menu order that the home test
		// checks.
		HI2.tap(home.uiListView, 4);
		ActivityHIEAnnouncements announcements = HI2.follow(home, ActivityHIEAnnouncements.class);
		HI2.tap(announcements.uiListView, 3); // its content_url is the takeaway ordering site
		ActivityHIListings takeaway = HI2.follow(announcements, ActivityHIListings.class);
		assertEquals(Arrays.asList("Island Pizza", "Noodle Box"), HI2.rows(takeaway.uiListView));
	}
}
