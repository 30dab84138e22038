/*
 * Drives the staff home screen: it checks the eleven menu titles, taps each row in turn and checks
 * the intent that tap starts, then posts a version notice and checks that the prompt shown after a
 * pause and resume opens the download page. The screens array is indexed by row position, so it
 * must stay aligned with the expected titles. A null entry means the row starts no in-app screen.
 */
package com.syvito.clients.hi2;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;

import com.syvito.clients.ActivityHIBus;
import com.syvito.clients.ActivityHIEAnnouncements;
import com.syvito.clients.ActivityHIEHome;
import com.syvito.clients.ActivityHIEWhatsOn;
import com.syvito.clients.ActivityHIFerry;
import com.syvito.clients.ActivityHIMap;
import com.syvito.clients.ActivityHIWeb;
import com.syvito.common.PostHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIEHomeTest {

	@Test
	public void staffHomeMenuOpensEachScreenPageAndMailAndANewVersionIsOffered() throws Exception {
		HI2.start("hie");
		ActivityController<ActivityHIEHome> homeC = Robolectric.buildActivity(ActivityHIEHome.class).setup();
		ActivityHIEHome home = homeC.get();
		assertEquals(Arrays.asList("What's On", "Today\u2019s Island Shuttle Timetable", "Today\u2019s Ferry Timetable", "Airport Arrival and Departures",
				"Announcements", "Weather", "Live Music", "Positions Vacant", "Social Media", "Staff App Feedback", "Map"), HI2.rows(home.uiListView));

		// Nulls mark rows 3, 7 and 9. Row 9 is the feedback mail, wrapped in a chooser intent
		// whose inner intent carries the address. Rows 3 and 7 must start an ACTION_VIEW intent.
		Class<?>[] screens = { ActivityHIEWhatsOn.class, ActivityHIBus.class, ActivityHIFerry.class, null, ActivityHIEAnnouncements.class,
				ActivityHIWeb.class, ActivityHIWeb.class, null, ActivityHIWeb.class, null, ActivityHIMap.class };
		for (int i = 0; i < screens.length; i++) {
			HI2.tap(home.uiListView, i);
			// getNextStartedActivity takes the intent off Robolectric's queue, so each tap is
			// checked against its own intent and not against one left by an earlier row.
			Intent next = Shadows.shadowOf(home).getNextStartedActivity();
			if (screens[i] != null) assertEquals("row " + i, screens[i].getName(), next.getComponent().getClassName());
			else if (i == 9) {
				assertEquals(Intent.ACTION_CHOOSER, next.getAction());
				Intent mail = next.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals("staffapp@resort.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			} else assertEquals("row " + i, Intent.ACTION_VIEW, next.getAction()); // opened in the browser
		}

		// a newer version in the store is offered on the next visit; Download opens its page
		PostHelper.postVersionAvailable(home, 70402);
		// The post is delivered on the main looper, so the looper must be idled before the pause
		// and resume that show the prompt.
		ShadowLooper.idleMainLooper();
		homeC.pause().resume();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version of the Staff App is available", Shadows.shadowOf(prompt).getMessage().toString());
		// The negative button is the one that opens the store page. Idling after the click lets
		// the started intent carry that page as its data string.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://www.resort.example/staff-app", Shadows.shadowOf(home).getNextStartedActivity().getDataString());
	}
}
