/*
 * Opens the staff jobs screen from a staff tab and checks the full position list. It then twice
 * opens the category picker, picks a category, and checks that only that category's positions
 * follow a category title row. Finally it checks that a position row opens the detail screen for
 * its place. The jobs controller is paused before the picker starts and resumed after the picker
 * finishes, and the filtered rows are read only after that resume and a looper idle.
 */
package com.syvito.clients.hi2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIEHome;
import com.syvito.clients.ActivityHIEJobs;
import com.syvito.clients.ActivityHIEJobsSelect;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIEJobsTest {

	@Test
	public void staffJobsListAllPositionsAndAPickedCategoryFiltersThem() throws Exception {
		HI2.start("hie");
		ActivityHIEHome home = Robolectric.buildActivity(ActivityHIEHome.class).setup().get();
		HI2.tab("HIEJobsTab", "Positions Vacant", null).startActivity(home);
		ShadowLooper.idleMainLooper();
		ActivityController<ActivityHIEJobs> jobsC = Robolectric.buildActivity(ActivityHIEJobs.class, Shadows.shadowOf(home).getNextStartedActivity()).setup();
		ActivityHIEJobs jobs = jobsC.get();
		assertEquals(Arrays.asList("All Positions", "Chef de Partie", "Kitchen Hand", "Room Attendant"), HI2.rows(jobs.uiListView));

		// Each pick holds the picker row index, then the expected jobs rows: the category title
		// first, then its positions. For example, index 2 gives Housekeeping, then Room Attendant.
		for (String[] pick : new String[][] { { "2", "Housekeeping", "Room Attendant" }, { "1", "Kitchen", "Chef de Partie", "Kitchen Hand" } }) {
			HI2.tap(jobs.uiListView, 0);
			jobsC.pause();
			ActivityHIEJobsSelect select = HI2.follow(jobs, ActivityHIEJobsSelect.class);
			assertEquals(Arrays.asList("All Positions", "Kitchen", "Housekeeping"), HI2.rows(select.uiListView));
			HI2.tap(select.uiListView, Integer.parseInt(pick[0]));
			assertTrue(select.isFinishing());
			jobsC.resume();
			ShadowLooper.idleMainLooper();
			assertEquals(Arrays.asList(pick).subList(1, pick.length), HI2.rows(jobs.uiListView));
		}

		// The loop ends on the Kitchen pick. There, row 2 is Kitchen Hand, because row 0 is the
		// category title.
		HI2.tap(jobs.uiListView, 2);
		Intent detail = Shadows.shadowOf(jobs).getNextStartedActivity();
		assertEquals(ActivityHIDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("h500000000000002", detail.getStringExtra("IKEY_LOCATION_GUID"));
	}
}
