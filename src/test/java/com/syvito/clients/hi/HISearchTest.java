/*
 * Checks the search screen opened from the home drawer. A query of three or more letters lists
 * matching places, two letters list nothing, and tapping a result opens that place's detail with
 * its guid in the intent.
 */
package com.syvito.clients.hi;

import com.syvito.host.Host;
import static org.junit.Assert.assertEquals;

import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHISearch;
import com.syvito.clients.HIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HISearchTest {

	@Test
	public void threeLettersListTheMatchingPlacesTwoFindNothing() throws Exception {
		HIData.start();
		ActivityHIHome2019 home = Robolectric.buildActivity(ActivityHIHome2019.class).setup().get();
		HIData.tap(home.uiDrawerListView, "Search");
		ActivityHISearch search = Host.follow(home, ActivityHISearch.class);

		search.uiSearchEditText.setText("lookout");
		// The main looper is run after each setText so the list holds that query's results before
		// it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("[One Tree Hill, Passage Peak]", HIData.titles(search.uiListView).stream().sorted().toList().toString());

		// "ma" occurs in Marina Tavern and in Island Medical Centre, yet nothing is listed, so two
		// letters are too short to search.
		search.uiSearchEditText.setText("ma");
		ShadowLooper.idleMainLooper();
		assertEquals(0, HIData.titles(search.uiListView).size());

		search.uiSearchEditText.setText("bommie");
		ShadowLooper.idleMainLooper();
		HIData.tap(search.uiListView, "Bommie Restaurant");
		ActivityHIDetail detail = Host.follow(search, ActivityHIDetail.class);
		// The place reaches the detail screen as the HIHelper.IKEY_LOCATION_GUID intent extra.
		assertEquals("h200000000000001", detail.getIntent().getStringExtra(HIHelper.IKEY_LOCATION_GUID));
	}
}
