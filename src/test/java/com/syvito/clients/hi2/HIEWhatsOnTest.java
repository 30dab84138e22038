/*
 * Opens the staff What's On screen from the first home row and checks the all-days list. It then
 * picks the second day cell and the second theme, and checks that the list gains a special event
 * and the category row ahead of that day's matching items.
 */
package com.syvito.clients.hi2;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.syvito.android.R;
import com.syvito.clients.ActivityHIEHome;
import com.syvito.clients.ActivityHIEWhatsOn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIEWhatsOnTest {

	@Test
	public void staffWhatsOnFromTheStaffHomeListsTheDaysAndAPickedCategory() throws Exception {
		HI2.start("hie");
		ActivityHIEHome home = Robolectric.buildActivity(ActivityHIEHome.class).setup().get();
		HI2.tap(home.uiListView, 0);
		ActivityHIEWhatsOn whatsOn = HI2.follow(home, ActivityHIEWhatsOn.class);
		assertEquals(Arrays.asList("Craft Hour 10:00am", "Jazz Trio 3:00pm", "Acoustic Duo 6:00pm", "Piano Bar 8:00pm", "Movie Night 7:00pm"),
				HI2.rows(whatsOn.uiListView));

		RecyclerView rv = whatsOn.findViewById(R.id.uiSliderHorizontalListView);
		HI2.cell(rv, 1).performClick();
		ShadowLooper.idleMainLooper();
		// Once a day is picked, row 1 is the category row. Tapping it opens the theme list that
		// the next tap picks from.
		HI2.tap(whatsOn.uiListView, 1);
		HI2.tap(whatsOn.uiSelectThemeView, 1);
		assertEquals(Arrays.asList("Hamilton Island Race Week", "Select Activity Category", "Jazz Trio 3:00pm", "Acoustic Duo 6:00pm"), HI2.rows(whatsOn.uiListView));
	}
}
