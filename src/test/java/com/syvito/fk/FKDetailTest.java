/*
 * Follows one path from the Florida Keys home, through Arts & Culture and Key West, to the first
 * place's detail. It then checks that detail's title bar, HTML, map marker and camera zoom. Each
 * icon is tapped and the intent or screen it starts is checked, with the home and the detail kept
 * alive side by side. The trip icon is tapped twice, each time followed by a look at My Favorites,
 * so the test depends on the order of those taps.
 */
package com.syvito.fk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.Marker;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityLocationPhotos;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.R;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityFKHome;
import com.syvito.clients.ActivityFKRegions;
import com.syvito.host.Host;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail shows the place's text, its icons and map marker; the favourite lands in My Favorites. */
@RunWith(RobolectricTestRunner.class)
public class FKDetailTest {

	@Test
	public void detailShowsThePlaceAndItsFavouriteLandsInMyFavorites() throws Exception {
		// startLauncher returns the launched activity, and the cast fails if a screen other than
		// the FK home launches.
		ActivityFKHome home = (ActivityFKHome) Host.startLauncher();
		FK.tap(home.uiArtsCulture);
		ActivityFKRegions regions = Host.follow(home, ActivityFKRegions.class);
		FK.tap(regions.uiKeyWest);
		ActivityLocationsList list = Host.follow(regions, ActivityLocationsList.class);
		// Row 0 of Key West's Arts & Culture list is the Old Town Art Museum, whose text and
		// marker are checked below.
		FK.tapRow(list, 0);
		ActivityFKDetail detail = Host.follow(list, ActivityFKDetail.class);

		assertEquals("Old Town Art Museum", ((TextView) detail.findViewById(R.id.uiNavTitle)).getText().toString());
		// The page is loaded as data with a base URL, so its HTML is read from the shadow web view
		// rather than fetched from an address.
		String html = shadowOf(detail.uiWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1>Old Town Art Museum</h1>"));
		assertTrue(html.contains("Rotating exhibits of Keys artists"));
		Marker marker = detail.uiGoogleMap.getMarkers().get(0);
		assertEquals("Old Town Art Museum", marker.title);
		// Coordinates must match to within 1e-4 degrees, while the zoom must be exactly 15 because
		// its delta is zero.
		assertEquals(24.5583, marker.position.latitude, 1e-4);
		assertEquals(-81.8053, marker.position.longitude, 1e-4);
		assertEquals(15f, detail.uiGoogleMap.cameraZoom, 0f);

		// All five icons are shown for this place, and each must be visible and carry a bitmap.
		ImageButton[] icons = { detail.uiPhotoImageButton, detail.uiTripImageButton, detail.uiMailImageButton,
				detail.uiPhoneImageButton, detail.uiWebImageButton };
		for (ImageButton icon : icons) {
			assertEquals(View.VISIBLE, icon.getVisibility());
			assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		}
		FK.tap(detail.uiPhoneImageButton);
		// The phone icon starts a tel: intent with the place's number written as digits only.
		assertEquals("tel:3055550104", shadowOf(detail).getNextStartedActivity().getDataString());
		FK.tap(detail.uiMailImageButton);
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals("mailto:info@oldtownartmuseum.example", mail.getDataString());
		// The mail intent's subject is the place's title.
		assertEquals("Old Town Art Museum", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		FK.tap(detail.uiWebImageButton);
		// The web icon opens the in-app ActivityExternalWeb with the site in the "AbstractTab.url"
		// extra, not an outside browser.
		assertEquals("http://www.oldtownartmuseum.example/", Host.follow(detail, ActivityExternalWeb.class).getIntent().getStringExtra("AbstractTab.url"));
		FK.tap(detail.uiPhotoImageButton);
		Host.follow(detail, ActivityLocationPhotos.class);

		// The trip icon toggles the favourite: this first tap adds the place, and the home's
		// Favorites button then lists it as the only row.
		FK.tap(detail.uiTripImageButton);
		FK.tap(home.uiFavorites);
		assertEquals("[Old Town Art Museum]", FK.rows(Host.follow(home, ActivityLocationsList.class)).toString());
		// A second tap removes the place again, which leaves only the list's placeholder row.
		FK.tap(detail.uiTripImageButton);
		FK.tap(home.uiFavorites);
		assertEquals("[No Favorites Added]", FK.rows(Host.follow(home, ActivityLocationsList.class)).toString());
	}
}
