/*
 * Checks the resort map end to end under Robolectric: with location permission granted and a
 * simulated GPS fix, it opens the map from the home screen and compares marker titles under the
 * All, Sleep and Services filters. It then taps a marker and follows its dialog to the place's
 * detail page. From there it opens the detail map and checks the walking-directions link it
 * starts. Each screen is reached with Host.follow from the one before it, so the steps must run in
 * this order.
 */
package com.syvito.clients.hi;

import com.syvito.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.maps.model.Marker;
import com.syvito.android.DAB;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIDetailMap;
import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHIMap;
import com.syvito.clients.HIHelper;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIMapTest {

	/**
	 * Collects marker titles into a TreeSet, so the asserted strings are in alphabetical order and
	 * never depend on the order markers were added. Two markers with the same title would show
	 * once.
	 */
	static TreeSet<String> titles(List<Marker> markers) {
		TreeSet<String> t = new TreeSet<>();
		for (Marker m : markers) t.add(m.title);
		return t;
	}

	@Test
	public void islandMapFiltersMarkersYouAreHereAndTheDetailMap() throws Exception {
		// The permission is granted before the home activity is built. The "You are here" marker
		// asserted below comes from the fix simulated next.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		HIData.start();
		ActivityHIHome2019 home = Robolectric.buildActivity(ActivityHIHome2019.class).setup().get();
		// the device's fix: on the island
		LocationManager lm = (LocationManager) DAB.context.getSystemService(Context.LOCATION_SERVICE);
		// This fix becomes the origin in the directions link checked at the end. There, -20.3480
		// and 148.9570 print as -20.348 and 148.957.
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-20.3480);
		fix.setLongitude(148.9570);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// Running the main looper delivers the simulated location before the button is clicked.
		ShadowLooper.idleMainLooper();

		home.uiWhereAmIImageButton.performClick();
		ActivityHIMap map = Host.follow(home, ActivityHIMap.class);
		// the first filter is picked once the map is laid out
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(map.uiAllImageButton.isSelected());
		// All: play, sleep, food and points of interest, and the user
		assertEquals("[Beach Club Resort, Bommie Restaurant, Catseye Beach, Hamilton Island Golf Club, Marina Tavern, One Tree Hill, Passage Peak, Reef View Hotel, You are here]",
				titles(map.uiGoogleMap.getMarkers()).toString());

		// Only the two hotels remain under Sleep. "You are here" stays under every filter asserted
		// here.
		map.uiSleepImageButton.performClick();
		assertEquals("[Beach Club Resort, Reef View Hotel, You are here]", titles(map.uiGoogleMap.getMarkers()).toString());
		assertTrue(map.uiSleepImageButton.isSelected());
		// Island Medical Centre is missing from the All list above and shows only under Services.
		map.uiServicesImageButton.performClick();
		assertEquals("[Island Medical Centre, You are here]", titles(map.uiGoogleMap.getMarkers()).toString());

		// a marker's dialog leads to the place
		Marker medical = map.uiGoogleMap.getMarkers().get(0);
		// Calling onMarkerClick directly stands in for a tap. get(0) takes the map's first marker,
		// and the dialog-title check confirms that it is the medical centre.
		map.onMarkerClick(medical);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Island Medical Centre", shadowOf(dialog).getTitle().toString());
		// The dialog's negative button leads to the place. The looper is idled so its start
		// request is recorded before it is followed.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		ActivityHIDetail detail = Host.follow(map, ActivityHIDetail.class);
		assertEquals("h200000000000015", detail.guid);

		// the detail map: the place's marker and walking directions from the user
		shadowOf(detail.uiWebView).getWebViewClient().shouldOverrideUrlLoading(detail.uiWebView, "damhamiltonisland2014://go/map/h200000000000015/");
		ActivityHIDetailMap detailMap = Host.follow(detail, ActivityHIDetailMap.class);
		assertNotNull(detailMap.uiGoogleMap);
		assertEquals("[Island Medical Centre]", titles(detailMap.uiGoogleMap.getMarkers()).toString());
		detailMap.uiRightButton.performClick();
		Intent directions = shadowOf(detailMap).getNextStartedActivity();
		// The destination digits after -20.348 and 148.956 are left open by \d*, while the origin
		// must equal the simulated fix. The question mark is escaped because matches() takes a
		// regex.
		assertTrue(directions.getDataString().matches("https://www.google.com/maps/dir/\\?api=1&travelmode=walking&destination=-20.348\\d*,148.956\\d*&origin=-20.348,148.957"));
		assertEquals("h200000000000015", detailMap.getIntent().getStringExtra(HIHelper.IKEY_LOCATION_GUID));
	}
}
