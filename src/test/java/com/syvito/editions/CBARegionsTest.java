/*
 * From the cba home, opens the first top-list row to reach the regions screen, then checks its
 * list tab, its map tab, and the region screens both lead to. A region's tab count depends on
 * whether it has photos. assertArtisans switches a region to its artisans tab and follows every
 * row in order. Map links are matched to regions by name, so a link that names no region must keep
 * the map and start nothing.
 */
package com.syvito.editions;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationTab;
import com.syvito.android.ActivityTopList;
import com.syvito.android.R;
import com.syvito.clients.ActivityCBARegion;
import com.syvito.clients.ActivityCBARegions;
import com.syvito.host.Host;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Cape Breton artisans: the regions tab of the home opens the region list and map, a region its artisans. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class, RealTabs.RealParent.class })
public class CBARegionsTest {

	@Test
	public void regionsListAndMapOpenTheRegionAndItsArtisans() throws Exception {
		Host.startLauncher();
		Edition.load("cba");
		ActivityTopList home = Robolectric.buildActivity(ActivityTopList.class).setup().get();
		ListView tabs = home.findViewById(R.id.list);
		tabs.performItemClick(null, 0, 0);
		ActivityCBARegions regions = Edition.follow(ActivityCBARegions.class);

		// the list shows the region themes; a pick opens that region, also after another region was seen
		ListView list = regions.getLocalActivityManager().getActivity("tab_list").findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is picked before row 0, so the second region opened shows that a new pick replaces
		// the region seen before.
		list.performItemClick(null, 1, 1);
		ActivityCBARegion region = Edition.follow(ActivityCBARegion.class);
		assertEquals("Bras d'Or Lakes", AbstractTab.getCurrentTab().getLocation().getTitle());
		assertEquals(2, region.getTabWidget().getTabCount()); // Detail, Artisans: no photos
		// The Detail tab is registered under the tab_list tag, so its web view is found through
		// that tag.
		WebView detail = region.getLocalActivityManager().getActivity("tab_list").findViewById(R.id.webview);
		assertTrue(shadowOf(detail).getLastLoadDataWithBaseURL().data.contains("Weavers and carvers"));
		assertArtisans(region, "Lakeside Weavers");

		list.performItemClick(null, 0, 0);
		region = Edition.follow(ActivityCBARegion.class);
		assertEquals("Cabot Trail", AbstractTab.getCurrentTab().getLocation().getTitle());
		assertEquals(3, region.getTabWidget().getTabCount()); // Detail, Photos, Artisans
		assertArtisans(region, "Highland Pottery", "Sea Glass Studio");

		// the map is the bundle's region map; its links pick a region by name
		regions.getTabHost().setCurrentTabByTag("tab_map");
		ShadowLooper.idleMainLooper();
		WebView map = regions.getLocalActivityManager().getActivity("tab_map").findViewById(R.id.webview);
		String url = shadowOf(map).getLastLoadedUrl();
		// The map must load from a real file inside the bundle that Edition.load copied, so both
		// the path suffix and the file's existence are checked.
		assertTrue(url, url.endsWith("/capebretonartisan/l/media/region-map.html") && new File(URI.create(url)).isFile());
		// a link naming no region keeps the map
		assertTrue(shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, url.replace("region-map.html", "Nowhere%20Artisans")));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Link names are URL-encoded region titles followed by Artisans. Decoded, this link names
		// Bras d'Or Lakes, which must start that region's screen and become the current CBA
		// region.
		shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, url.replace("region-map.html", "Bras%20d'Or%20Lakes%20Artisans"));
		Intent pick = Edition.started(ActivityCBARegion.class);
		assertEquals("Bras d'Or Lakes", pick.getStringExtra("AbstractTab.title"));
		assertEquals("Bras d'Or Lakes", AbstractTab.getCurrentTab().getCBARegion().getTitle());
	}

	/** The region's Artisans tab lists these places, and each row opens its place. */
	private static void assertArtisans(ActivityCBARegion region, String... titles) {
		// Idling after the tab switch lets the artisans child activity finish starting before its
		// list is read.
		region.getTabHost().setCurrentTabByTag("tab_artisans");
		ShadowLooper.idleMainLooper();
		Activity artisans = region.getLocalActivityManager().getActivity("tab_artisans");
		ListView list = artisans.findViewById(R.id.list);
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			// Each row click must start ActivityLocationTab and make that row's place the current
			// tab's location, in the order the titles are given.
			list.performItemClick(null, i, i);
			Edition.follow(ActivityLocationTab.class);
			assertEquals(titles[i], AbstractTab.getCurrentTab().getLocation().getTitle());
		}
	}
}
