/*
 * Opens the Stay tile's listings and checks the rows, where a tap on an add-on and on a place
 * leads, and the map mode with its markers and marker dialog. The add-on row comes first, then the
 * places, so the row indices used below are 0 Airport Transfers, 1 Beach Club Resort and 2 Reef
 * View Hotel.
 */
package com.syvito.clients.hi;

import com.syvito.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHIListings;
import com.syvito.clients.HIHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIListingsTest {

	@Test
	public void stayListsThePlacesWithCurrentAddonsInListAndMapMode() throws Exception {
		HIData.start();
		ActivityHIHome2019 home = Robolectric.buildActivity(ActivityHIHome2019.class).setup().get();
		home.uiStayImageButton.performClick();
		ActivityHIListings sleep = Host.follow(home, ActivityHIListings.class);

		// the places of the theme, with the current add-on (with its section) above them
		assertEquals("[Airport Transfers, Beach Club Resort, Reef View Hotel]", HIData.titles(sleep.uiListView).toString());

		// an add-on opens its page outside, a place its detail
		sleep.uiListView.performItemClick(null, 0, 0);
		Intent web = shadowOf(sleep).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.resort.example/airport", web.getDataString());
		sleep.uiListView.performItemClick(null, 2, 0);
		Intent detail = shadowOf(sleep).getNextStartedActivity();
		assertEquals(ActivityHIDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("h200000000000004", detail.getStringExtra(HIHelper.IKEY_LOCATION_GUID));

		// map mode: the list hides, the places get markers, a marker's dialog opens the place
		sleep.uiModeMapImageButton.performClick();
		// The clock is moved 600 ms ahead so that delayed work from the mode switch runs before
		// the views are checked.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, sleep.uiListView.getVisibility());
		assertEquals(View.VISIBLE, sleep.uiMapViewContainer.getVisibility());
		List<Marker> markers = sleep.uiGoogleMap.getMarkers();
		// Two markers for the two places; the add-on gets none.
		assertEquals(2, markers.size());
		assertTrue(sleep.uiGoogleMap.cameraZoom > 13);
		// The test does not rely on marker order, so the hotel's marker is picked by its title.
		Marker reef = markers.get(0).title.equals("Reef View Hotel") ? markers.get(0) : markers.get(1);
		sleep.onMarkerClick(reef);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reef View Hotel", shadowOf(dialog).getTitle().toString());
		// The dialog's negative button is the one that opens the place's detail.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("h200000000000004", shadowOf(sleep).getNextStartedActivity().getStringExtra(HIHelper.IKEY_LOCATION_GUID));
	}
}
