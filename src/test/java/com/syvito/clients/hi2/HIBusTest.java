package com.syvito.clients.hi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.clients.ActivityHIBus;
import com.syvito.clients.ActivityHIBusDetail;
import com.syvito.clients.ActivityHIBusSelect;
import com.syvito.common.ItemJSON;
import com.syvito.helper.DateHelper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIBusTest {

	@Test
	public void shuttleShowsTheNearestStopsNextDeparturesByDayThenARunAndAnotherStop() throws Exception {
		Activity launcher = HI2.start("hamiltonisland2015");
		ItemJSON tabD = new ItemJSON();
		tabD.setString("id", "HIBusTab");
		tabD.setString("title", "Bus");
		tabD.setString("theme", "Bus Schedule");
		AbstractTab.createTab(tabD.getD()).startActivity(launcher);
		ShadowLooper.idleMainLooper();
		ActivityController<ActivityHIBus> busC = Robolectric.buildActivity(ActivityHIBus.class,
				org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity()).setup();
		ActivityHIBus bus = busC.get();
		ShadowLooper.idleMainLooper();

		// today: the nearest stop, then its departures still to come, in time order
		assertEquals(Arrays.asList("Marina Village", "Purple Shuttle Route 11:56pm", "Blue Shuttle Route 11:57pm"), HI2.rows(bus.uiListView));

		// the slider: "All Days", then today and the next 13 days
		RecyclerView rv = bus.findViewById(R.id.uiSliderHorizontalListView);
		assertEquals(15, rv.getAdapter().getItemCount());
		assertEquals("All\nDays", HI2.cell(rv, 0).getText().toString());
		assertTrue(HI2.cell(rv, 1).isSelected());
		assertEquals(DateHelper.formatWeekday3(DateHelper.addDays(null, 1)) + "\n" + DateHelper.getDayOfMonth(DateHelper.addDays(null, 1)) + " "
				+ DateHelper.formatMonth3(DateHelper.addDays(null, 1)), HI2.cell(rv, 2).getText().toString());

		// tomorrow's departures; a day without any shows only the stop
		HI2.cell(rv, 2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Marina Village", "Purple Shuttle Route 8:30am", "Blue Shuttle Route 9:00am"), HI2.rows(bus.uiListView));
		HI2.cell(rv, 4).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Marina Village"), HI2.rows(bus.uiListView));
		HI2.cell(rv, 2).performClick();
		ShadowLooper.idleMainLooper();

		// a departure: the stops of that run, from its time, on its day
		HI2.tap(bus.uiListView, 2);
		ActivityHIBusDetail detail = HI2.follow(bus, ActivityHIBusDetail.class);
		assertEquals(Arrays.asList("Marina Village 9:00am", "Resort Centre 9:04am", "Airport Terminal 9:08am"), HI2.rows(detail.uiListView));

		// the stop row opens the picker: every stop; the map mode marks them all
		HI2.tap(bus.uiListView, 0);
		busC.pause();
		ActivityHIBusSelect select = HI2.follow(bus, ActivityHIBusSelect.class);
		List<String> stops = HI2.rows(select.uiListView);
		assertEquals(new HashSet<String>(Arrays.asList("Marina Village", "Resort Centre", "Airport Terminal")), new HashSet<String>(stops));
		select.uiModeMapImageButton.performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(3, select.uiGoogleMap.getMarkers().size());

		// picking another stop shows its departures on the picked day
		HI2.tap(select.uiListView, stops.indexOf("Airport Terminal"));
		assertTrue(select.isFinishing());
		busC.resume();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Airport Terminal", "Blue Shuttle Route 9:08am"), HI2.rows(bus.uiListView));

		// turning the device keeps the picked stop
		bus = busC.recreate().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Airport Terminal", HI2.rows(bus.uiListView).get(0));
	}
}
