/*
 * Walks the guest What's On screen. With nothing on today, the all-days cell starts selected and
 * the list shows each day's items. A picked day adds its special events and the category row. A
 * picked category keeps the day and trims both the day slider and the list. Rows open either the
 * item's place or the special event's web page.
 */
package com.syvito.clients.hi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syvito.android.R;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIWhatsOn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIWhatsOnTest {

	@Test
	public void whatsOnListsEveryDayThenAPickedDayWithItsSpecialEventsThenACategoryAndOpensAPlace() throws Exception {
		Activity launcher = HI2.start("hamiltonisland2015");
		HI2.tab("HIWhatsOnTab", "What's On", null).startActivity(launcher);
		ActivityHIWhatsOn whatsOn = HI2.follow(launcher, ActivityHIWhatsOn.class);

		// nothing today: "All Days" is picked, each day's items in time order
		RecyclerView rv = whatsOn.findViewById(R.id.uiSliderHorizontalListView);
		// Four cells means the all-days cell plus three days that have items.
		assertEquals(4, rv.getAdapter().getItemCount());
		assertTrue(HI2.cell(rv, 0).isSelected());
		assertEquals(Arrays.asList("Craft Hour 10:00am", "Jazz Trio 3:00pm", "Acoustic Duo 6:00pm", "Piano Bar 8:00pm", "Movie Night 7:00pm"),
				HI2.rows(whatsOn.uiListView));

		// a day: its special events from events.json, the category row, then its items
		HI2.cell(rv, 2).performClick();
		ShadowLooper.idleMainLooper();
		// Day cell 2 has two special events before the category row, and day cell 1 has one, so
		// the special events differ from day to day.
		assertEquals(Arrays.asList("Hamilton Island Race Week", "Pool Bar", "Select Activity Category", "Piano Bar 8:00pm"), HI2.rows(whatsOn.uiListView));
		HI2.cell(rv, 1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Hamilton Island Race Week", "Select Activity Category", "Craft Hour 10:00am", "Jazz Trio 3:00pm", "Acoustic Duo 6:00pm"),
				HI2.rows(whatsOn.uiListView));

		// the category row opens the picker; a category keeps the day and lists only its items
		HI2.tap(whatsOn.uiListView, 1);
		assertEquals(View.VISIBLE, whatsOn.uiSelectThemeLayout.getVisibility());
		assertEquals(Arrays.asList("All (What's On)", "Live Music", "Kids Club"), HI2.rows(whatsOn.uiSelectThemeView));
		// Picking the second category closes the picker and shrinks the slider to three cells: the
		// two days that have that category, plus the all-days cell.
		HI2.tap(whatsOn.uiSelectThemeView, 2);
		assertEquals(View.GONE, whatsOn.uiSelectThemeLayout.getVisibility());
		assertEquals(3, rv.getAdapter().getItemCount());
		assertEquals(Arrays.asList("Hamilton Island Race Week", "Select Activity Category", "Craft Hour 10:00am"), HI2.rows(whatsOn.uiListView));

		// an item opens its place
		HI2.tap(whatsOn.uiListView, 2);
		Intent place = Shadows.shadowOf(whatsOn).getNextStartedActivity();
		assertEquals(ActivityHIDetail.class.getName(), place.getComponent().getClassName());
		assertEquals("h300000000000002", place.getStringExtra("IKEY_LOCATION_GUID"));

		// a special event opens its page
		HI2.tap(whatsOn.uiListView, 0);
		Intent page = Shadows.shadowOf(whatsOn).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.resort.example/race-week", page.getDataString());
	}
}
