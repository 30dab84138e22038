/*
 * Marks two hotels as favourites from their detail pages, opens the drawer's Favourites list and
 * checks it. It then removes one hotel from its page and checks the list after returning. fav
 * feeds the page's client a favourite link built from the screen's GUID, so marking takes the same
 * path as a link on the page.
 */
package com.syvito.clients.hi;

import com.syvito.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIFavourites;
import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHIListings;
import com.syvito.clients.HIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIFavouritesTest {

	static void fav(ActivityHIDetail detail, String link) {
		WebView web = detail.uiWebView;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link + detail.guid + "/");
	}

	@Test
	public void theFavouritesListShowsThePlacesMarkedOnTheirPages() throws Exception {
		HIData.start();
		ActivityHIHome2019 home = Robolectric.buildActivity(ActivityHIHome2019.class).setup().get();
		home.uiStayImageButton.performClick();
		ActivityHIListings sleep = Host.follow(home, ActivityHIListings.class);
		HIData.tap(sleep.uiListView, "Reef View Hotel");
		fav(Host.follow(sleep, ActivityHIDetail.class), "damhamiltonisland2015://go/fadd/");
		HIData.tap(sleep.uiListView, "Beach Club Resort");
		fav(Host.follow(sleep, ActivityHIDetail.class), "damhamiltonisland2015://go/fadd/");

		HIData.tap(home.uiDrawerListView, "Favourites");
		ActivityController<ActivityHIFavourites> c = Robolectric.buildActivity(ActivityHIFavourites.class, shadowOf(home).getNextStartedActivity()).setup();
		ActivityHIFavourites favourites = c.get();
		// Beach Club Resort comes first although it was marked second, so the list's order is not
		// the marking order.
		assertEquals("[Beach Club Resort, Reef View Hotel]", HIData.titles(favourites.uiListView).toString());

		// a place opens its page; removed there, it is gone on return
		HIData.tap(favourites.uiListView, "Reef View Hotel");
		ActivityHIDetail reef = Host.follow(favourites, ActivityHIDetail.class);
		assertEquals("h200000000000004", reef.guid);
		// Pausing before the removal and resuming after it mimics leaving for the page and coming
		// back; the shorter list is only checked after the resume.
		c.pause();
		fav(reef, "damhamiltonisland2015://go/fremove/");
		c.resume();
		ShadowLooper.idleMainLooper();
		assertEquals("[Beach Club Resort]", HIData.titles(favourites.uiListView).toString());
		assertEquals(false, HIHelper.getLocationByGUID("h200000000000004").isFavorite());
	}
}
