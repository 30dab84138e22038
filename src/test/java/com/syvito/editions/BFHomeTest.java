/*
 * Starts the launcher, loads the bf edition and builds its home. Each image tile is clicked and
 * the intent it starts is checked. Then the Activities tile's list is opened, and each row's
 * detail screen is built and checked. Edition.started idles the looper and takes one started
 * intent per click, so each click is checked against its own intent.
 */
package com.syvito.editions;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.R;
import com.syvito.android.TabNearby;
import com.syvito.clients.ActivityBFDetail;
import com.syvito.clients.ActivityBFHome;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Battlefords: the home's tiles open their screens, and list rows open the place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class, RealTabs.RealParent.class })
public class BFHomeTest {

	@Test
	public void tilesOpenTheirScreensAndRowsOpenThePlace() throws Exception {
		Host.startLauncher();
		Edition.load("bf");
		ActivityBFHome home = Robolectric.buildActivity(ActivityBFHome.class).setup().get();

		// tiles and titles are parallel arrays. Each tile must start ActivityLocationsTab with the
		// matching title in its AbstractTab.title extra.
		View[] tiles = { home.uiMyTripImageButton, home.uiStayImageButton, home.uiRestaurantsImageButton, home.uiServicesImageButton };
		String[] titles = { "My Trip", "Stay", "Restaurants", "Services" };
		for (int i = 0; i < tiles.length; i++) {
			tiles[i].performClick();
			assertEquals(titles[i], Edition.started(ActivityLocationsTab.class).getStringExtra("AbstractTab.title"));
		}
		// After the loop, the current tab is the last one opened, and its first location must be
		// the visitor centre.
		assertEquals("Visitor Centre", AbstractTab.getCurrentTab().getLocations().get(0).getTitle());
		home.uiNearbyImageButton.performClick();
		Edition.started(ActivityLocationsTab.class);
		assertTrue(AbstractTab.getCurrentTab() instanceof TabNearby);
		home.uiEventsImageButton.performClick();
		Edition.started(ActivityLocationsList.class);
		home.uiContactImageButton.performClick();
		// The contact tile's dial intent is read from the application's started intents rather
		// than the home activity's.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:1-800-555-0100", dial.getDataString());
		// A single ACTION_DOWN on the search view is enough to start the locations tab with its
		// is_search extra set.
		home.uiSearchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(Edition.started(ActivityLocationsTab.class).getBooleanExtra("AbstractTab.is_search", false));

		// Activities lists "What to Do"; each row opens that place's detail
		home.uiActivitiesImageButton.performClick();
		ActivityLocationsTab activities = Edition.follow(ActivityLocationsTab.class);
		// The rows sit in the child activity that the tab's LocalActivityManager registers under
		// tab_list.
		ListView list = activities.getLocalActivityManager().getActivity("tab_list").findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		String[] rows = { "Chapel Gallery", "Fort Battleford" };
		for (int i = 0; i < rows.length; i++) {
			String title = rows[i];
			// Each row click must start ActivityBFDetail for that row's place. The about tab's web
			// view must then hold the row's title in its loaded HTML.
			list.performItemClick(null, i, i);
			ActivityBFDetail detail = Edition.follow(ActivityBFDetail.class);
			assertEquals(title, AbstractTab.getCurrentTab().getLocation().getTitle());
			WebView about = detail.getLocalActivityManager().getActivity("tab_about").findViewById(R.id.webview);
			assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains(title));
		}
	}
}
