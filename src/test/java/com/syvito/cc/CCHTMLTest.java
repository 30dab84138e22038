/*
 * Starts the CC home, clicks each row titled e-Edition and checks that the next started activity
 * is an ACTION_VIEW intent for the edition's page.
 */
package com.syvito.cc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvito.android.ActivityTopList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A CCHTML row opens its content_url in the browser. */
@RunWith(RobolectricTestRunner.class)
public class CCHTMLTest {

	@Test
	public void htmlRowOpensItsPageInTheBrowser() throws Exception {
		ActivityTopList home = CCHost.startHome();
		// The row is found by its title rather than a fixed position.
		for (int i = 0; i < CCHost.list(home).getAdapter().getCount(); i++) {
			if ("e-Edition".equals(CCHost.rowTitle(home, i))) shadowOf(CCHost.list(home)).performItemClick(i);
		}
		// Idling lets the click's posted work start the intent before it is read.
		ShadowLooper.idleMainLooper();
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.news-a.example/eedition/", view.getDataString());
	}
}
