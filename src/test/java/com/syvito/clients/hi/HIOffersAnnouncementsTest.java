/*
 * Checks the Special Offers and Announcements screens opened from the home drawer. Only the
 * current offer is listed, and it opens its detail page. The unread count from HICountProvider
 * falls to zero once the announcements have been opened and the home has paused and resumed. The
 * seen state is checked in shared preferences.
 */
package com.syvito.clients.hi;

import com.syvito.host.Host;
import static org.junit.Assert.assertEquals;

import com.syvito.clients.ActivityHIAnnouncements;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHISpecialOffers;
import com.syvito.clients.HICountProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIOffersAnnouncementsTest {

	@Test
	public void currentOffersOnlyAndAnnouncementsMarkedReadWhenOpened() throws Exception {
		HIData.start();
		ActivityController<ActivityHIHome2019> c = Robolectric.buildActivity(ActivityHIHome2019.class).setup();
		ActivityHIHome2019 home = c.get();

		HIData.tap(home.uiDrawerListView, "Special Offers");
		ActivityHISpecialOffers offers = Host.follow(home, ActivityHISpecialOffers.class);
		assertEquals("[Spa Twilight Offer]", HIData.titles(offers.uiListView).toString());
		HIData.tap(offers.uiListView, "Spa Twilight Offer");
		assertEquals("h200000000000011", Host.follow(offers, ActivityHIDetail.class).guid);

		// Before any announcement is opened the count is 2, which matches the two announcements
		// listed below.
		assertEquals(2, HICountProvider.instance().count());
		HIData.tap(home.uiDrawerListView, "Announcements");
		ActivityHIAnnouncements announcements = Host.follow(home, ActivityHIAnnouncements.class);
		// The titles are sorted so the check does not depend on the list's order.
		assertEquals("[Main Pool Closed, New Marina Hours]", HIData.titles(announcements.uiListView).stream().sorted().toList().toString());
		HIData.tap(announcements.uiListView, "New Marina Hours");
		assertEquals("h200000000000010", Host.follow(announcements, ActivityHIDetail.class).guid);
		// The home is paused and resumed, and the looper idled, before the count is read again.
		// The count drops from 2 to 0 although only New Marina Hours was opened.
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(0, HICountProvider.instance().count());
		// seen stays seen in the stored preferences
		assertEquals(true, home.getSharedPreferences("HICountProvider_Announcements", 0).getBoolean("h200000000000010", false));
	}
}
