/*
 * Walks the theme screens for food, play and points of interest from the home buttons, and one
 * themes screen made from an app-tab entry. It checks each list's row order and what a tap starts.
 * A web add-on starts a view intent, a subtheme opens the listings, a place opens its detail, and
 * a tour subtheme opens the tours screen.
 */
package com.syvito.clients.hi;

import com.syvito.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHIListings;
import com.syvito.clients.ActivityHIThemes;
import com.syvito.clients.ActivityHIThemesFood;
import com.syvito.clients.ActivityHIThemesPOI;
import com.syvito.clients.ActivityHIThemesPlay;
import com.syvito.clients.ActivityHITours;
import com.syvito.clients.HIHelper;
import com.syvito.common.ItemJSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HIThemesTest {

	@Test
	public void themeScreensListSubthemesAndAddonsAndAPickGoesDownOrToThePlace() throws Exception {
		HIData.start();
		ActivityHIHome2019 home = Robolectric.buildActivity(ActivityHIHome2019.class).setup().get();

		home.uiFoodAndWineImageButton.performClick();
		ActivityHIThemesFood food = Host.follow(home, ActivityHIThemesFood.class);
		// Titles are compared in list order, not sorted: the add-on row comes before the
		// subthemes.
		assertEquals("[Pizza Delivery, Cafes and Bars, Restaurants]", HIData.titles(food.uiListView).toString());
		HIData.tap(food.uiListView, "Pizza Delivery");
		// A row that carries a web address starts an intent for that address instead of another
		// screen.
		assertEquals("https://ondemand-pizzeria.resort.example", shadowOf(food).getNextStartedActivity().getDataString());
		HIData.tap(food.uiListView, "Cafes and Bars");
		ActivityHIListings cafes = Host.follow(food, ActivityHIListings.class);
		assertEquals("[Marina Tavern]", HIData.titles(cafes.uiListView).toString());

		home.uiPlayImageButton.performClick();
		ActivityHIThemesPlay play = Host.follow(home, ActivityHIThemesPlay.class);
		// One list can mix subthemes, a single place and an add-on. Golf Club is a place, so
		// tapping it opens a detail page.
		assertEquals("[Golf, Hamilton Island Golf Club, Water Sports, Book a Reef Trip]", HIData.titles(play.uiListView).toString());
		HIData.tap(play.uiListView, "Hamilton Island Golf Club");
		assertEquals("h200000000000008", Host.follow(play, ActivityHIDetail.class).guid);

		home.uiPointsOfInterestImageButton.performClick();
		ActivityHIThemesPOI poi = Host.follow(home, ActivityHIThemesPOI.class);
		assertEquals("[Island Walking Map, Lookouts]", HIData.titles(poi.uiListView).toString());
		HIData.tap(poi.uiListView, "Island Walking Map");
		assertEquals("https://www.resort.example/walking-map", shadowOf(poi).getNextStartedActivity().getDataString());
		HIData.tap(poi.uiListView, "Lookouts");
		// Lookouts is checked through its raw intent rather than followed. The intent names the
		// listings activity and carries the subtheme's guid as the theme extra.
		Intent lookouts = shadowOf(poi).getNextStartedActivity();
		assertEquals(ActivityHIListings.class.getName(), lookouts.getComponent().getClassName());
		assertEquals("h100000000000041", lookouts.getStringExtra(HIHelper.IKEY_THEME_GUID));

		// any other theme with subthemes, as an app tab names it; a tour subtheme opens the tours
		ItemJSON tours = new ItemJSON();
		// The entry is built the way an app tab is declared, with an id and a theme. createTab
		// turns it into a tab that starts its activity from the home.
		tours.setString("id", "HIListingsTab");
		tours.setString("theme", "Self Guided Tours");
		AbstractTab.createTab(tours.getD()).startActivity(home);
		ActivityHIThemes themes = Host.follow(home, ActivityHIThemes.class);
		assertEquals("[Island Walk]", HIData.titles(themes.uiListView).toString());
		HIData.tap(themes.uiListView, "Island Walk");
		assertEquals(ActivityHITours.class.getName(), shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
	}
}
