/*
 * Opens the ferry screen from the launcher's ferry tab and checks four things in order: the
 * nearest stop with its remaining sailings, one sailing's trip, a stop picked from the stop
 * picker, and that the pick survives recreating the activity. The expected departures sit just
 * before midnight, so the trip's arrival reads 12:58am.
 */
package com.syvito.clients.hi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvito.clients.ActivityHIFerry;
import com.syvito.clients.ActivityHIFerryDetail;
import com.syvito.clients.ActivityHIFerrySelect;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIFerryTest {

	@Test
	public void ferryShowsTheNearestStopsSailingsASailingsTripAndAnotherStop() throws Exception {
		Activity launcher = HI2.start("hamiltonisland2015");
		HI2.tab("HIFerryTab", "Ferry", "Ferry Schedule").startActivity(launcher);
		ShadowLooper.idleMainLooper();
		ActivityController<ActivityHIFerry> ferryC = Robolectric.buildActivity(ActivityHIFerry.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup();
		ActivityHIFerry ferry = ferryC.get();
		ShadowLooper.idleMainLooper();
		// the nearest stop (two routes leave it), then the sailings still to come
		assertEquals(Arrays.asList("Hamilton Island Marina", "To Daydream Island 11:57pm", "To Airlie Beach 11:58pm"), HI2.rows(ferry.uiListView));

		// Row 2 is the second sailing, because row 0 is the stop itself.
		HI2.tap(ferry.uiListView, 2);
		ActivityHIFerryDetail trip = HI2.follow(ferry, ActivityHIFerryDetail.class);
		assertEquals(Arrays.asList("Hamilton Island Marina 11:58pm", "Airlie Beach 12:58am"), HI2.rows(trip.uiListView));

		HI2.tap(ferry.uiListView, 0);
		// The ferry screen is paused before the picker is followed and resumed after the picker
		// finishes. The new stop's rows are read only after that resume and a looper idle.
		ferryC.pause();
		ActivityHIFerrySelect select = HI2.follow(ferry, ActivityHIFerrySelect.class);
		assertEquals(Arrays.asList("Hamilton Island Marina", "Airlie Beach Terminal"), HI2.rows(select.uiListView));
		HI2.tap(select.uiListView, 1);
		assertTrue(select.isFinishing());
		ferryC.resume();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Airlie Beach Terminal", "To Hamilton Island 11:59pm"), HI2.rows(ferry.uiListView));

		// turning the device keeps the picked stop
		ferry = ferryC.recreate().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Airlie Beach Terminal", HI2.rows(ferry.uiListView).get(0));
	}
}
