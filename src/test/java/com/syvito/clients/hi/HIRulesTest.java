package com.syvito.clients.hi;

import com.syvito.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHIListings;
import com.syvito.clients.ActivityHISpecialOffers;
import com.syvito.clients.HICountProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the resort screens rest on, with the extra places of hi/rules.json. */
@RunWith(RobolectricTestRunner.class)
public class HIRulesTest {

	@Test
	public void datesAndContentUrls() throws Exception {
		HIData.start("/hi/rules.json");
		ActivityHIHome2019 home = Robolectric.buildActivity(ActivityHIHome2019.class).setup().get();

		// an announcement that starts in three days is not counted yet
		assertEquals(2, HICountProvider.instance().count());

		// an offer ending today is still current
		HIData.tap(home.uiDrawerListView, "Special Offers");
		ActivityHISpecialOffers offers = Host.follow(home, ActivityHISpecialOffers.class);
		assertEquals("[Last Day Cocktail Offer, Spa Twilight Offer]", HIData.titles(offers.uiListView).stream().sorted().toList().toString());

		// a place with a content url opens that page in the browser, not its detail
		home.uiStayImageButton.performClick();
		ActivityHIListings sleep = Host.follow(home, ActivityHIListings.class);
		HIData.tap(sleep.uiListView, "Island Webcam");
		Intent web = shadowOf(sleep).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.resort.example/webcam", web.getDataString());
	}
}
