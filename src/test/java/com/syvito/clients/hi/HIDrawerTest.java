/*
 * Starts the resort edition, opens the Getting Around menu from the home and checks two of its
 * rows. It then uses the drawer's Search from a place page and follows how that reaches the home.
 * Finally it opens a social-media menu built from an app-tab description. Each activity is built
 * from its launching intent because Robolectric starts none on its own, and pause followed by
 * resume stands in for the user returning to an activity lower in the stack.
 */
package com.syvito.clients.hi;

import com.syvito.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.clients.ActivityHIBus;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHIMain;
import com.syvito.clients.ActivityHISearch;
import com.syvito.clients.ActivityHIWeb;
import com.syvito.common.ItemJSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIDrawerTest {

	@Test
	public void menuItemsOpenScreensAndADrawerTapFromDeeperGoesThroughTheHome() throws Exception {
		HIData.start();
		ActivityController<ActivityHIHome2019> homeC = Robolectric.buildActivity(ActivityHIHome2019.class).setup();
		ActivityHIHome2019 home = homeC.get();

		// Getting Around: its menu items open their screens
		home.uiGettingAroundImageButton.performClick();
		Intent gettingAround = shadowOf(home).getNextStartedActivity();
		ActivityController<ActivityHIMain> mainC = Robolectric.buildActivity(ActivityHIMain.class, gettingAround).setup();
		ActivityHIMain main = mainC.get();
		assertEquals("Getting Around", main.uiNavTitle.getText().toString());
		HIData.tap(main.uiListView, "Island Shuttle Timetable");
		assertEquals(ActivityHIBus.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		HIData.tap(main.uiListView, "Example Resort Marina");
		ActivityHIDetail marina = Host.follow(main, ActivityHIDetail.class);
		assertEquals("h200000000000019", marina.guid);

		// the drawer's Search from the marina page: each screen down to the home closes, the home opens it
		HIData.tap(marina.uiDrawerListView, "Search");
		assertTrue(marina.isFinishing());
		// While the marina closes, the menu screen below it finishes once resumed; the home,
		// resumed next, starts Search instead of finishing.
		mainC.pause().resume();
		assertTrue(main.isFinishing());
		homeC.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(ActivityHISearch.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// a social media menu, as an app tab names it
		ItemJSON social = new ItemJSON();
		social.setString("id", "HIMainSocialMediaTab");
		// Only the id describes the menu; createTab builds the tab from it, and its startActivity
		// launches from the home.
		AbstractTab.createTab(social.getD()).startActivity(home);
		ActivityHIMain socialMain = Host.follow(home, ActivityHIMain.class);
		assertEquals("[Facebook, Twitter, Instagram]", HIData.titles(socialMain.uiListView).toString());
		HIData.tap(socialMain.uiListView, "Instagram");
		Intent web = shadowOf(socialMain).getNextStartedActivity();
		assertEquals(ActivityHIWeb.class.getName(), web.getComponent().getClassName());
		// The row's link travels in the IKEY_URL extra to the in-app web screen.
		assertEquals("http://instagram.com/exampleresort", web.getStringExtra("IKEY_URL"));
	}
}
