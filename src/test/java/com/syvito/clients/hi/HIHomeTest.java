/*
 * Checks the 2019 resort home: its announcements badge, where the tiles lead, the badge clearing
 * after the announcements are read, the new-version prompt and a push-message dialog. tap clicks a
 * tile, idles the looper and returns the class of the screen it started, failing when none
 * started. Version and push notices are posted through PostHelper, and the home shows them once
 * the main looper runs.
 */
package com.syvito.clients.hi;

import com.syvito.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageButton;

import com.syvito.android.R;
import com.syvito.clients.ActivityHIAnnouncements;
import com.syvito.clients.ActivityHIBus;
import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHIListings;
import com.syvito.clients.ActivityHIMain;
import com.syvito.clients.ActivityHIMap;
import com.syvito.clients.ActivityHIThemesFood;
import com.syvito.clients.ActivityHIWeb;
import com.syvito.clients.ActivityHIWhatsOn;
import com.syvito.clients.HIHelper;
import com.syvito.common.PostHelper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HIHomeTest {

	private static String tap(ActivityHIHome2019 home, ImageButton tile) {
		tile.performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(home).getNextStartedActivity();
		// getNextStartedActivity gives null when the tile started nothing, so the assertion fails
		// clearly instead of a NullPointerException on the next line.
		assertNotNull(next);
		return next.getComponent().getClassName();
	}

	@Test
	public void tilesOpenTheirScreensBadgeVersionAndPush() throws Exception {
		HIData.start();
		ActivityController<ActivityHIHome2019> c = Robolectric.buildActivity(ActivityHIHome2019.class).setup();
		ActivityHIHome2019 home = c.get();
		// Runs what setup left queued before the badge is read.
		ShadowLooper.idleMainLooper();

		// two announcements have started and are unseen: the red badge
		assertEquals(R.drawable.tile_icon_announcements_red, shadowOf(home.uiCOVIDOverlayImage.getDrawable()).getCreatedFromResId());

		home.uiFoodAndWineImageButton.performClick();
		Intent food = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityHIThemesFood.class.getName(), food.getComponent().getClassName());
		// The food tile passes theme GUID h100000000000001 in the IKEY_THEME_GUID extra.
		assertEquals("h100000000000001", food.getStringExtra(HIHelper.IKEY_THEME_GUID));
		assertEquals(ActivityHIListings.class.getName(), tap(home, home.uiStayImageButton));
		assertEquals(ActivityHIBus.class.getName(), tap(home, home.uiBusImageButton));
		assertEquals(ActivityHIMain.class.getName(), tap(home, home.uiGettingAroundImageButton));
		assertEquals(ActivityHIWhatsOn.class.getName(), tap(home, home.uiWhatsOnImageButton));
		assertEquals(ActivityHIMap.class.getName(), tap(home, home.uiWhereAmIImageButton));
		assertEquals(ActivityHIWeb.class.getName(), tap(home, home.uiWeatherImageButton));

		// announcements: opening the list marks them read, the home's badge clears on return
		home.uiCOVIDImageButton.performClick();
		Host.follow(home, ActivityHIAnnouncements.class);
		// Pause and resume act as a return to the home; the badge changes only after this return.
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.tile_icon_announcements, shadowOf(home.uiCOVIDOverlayImage.getDrawable()).getCreatedFromResId());

		// a newer version on the server, as the updater posts it: the prompt shows on the next resume
		PostHelper.postVersionAvailable(null, 99999999);
		ShadowLooper.idleMainLooper();
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Version Available", shadowOf(prompt).getTitle().toString());

		// a push message as the messaging service forwards it
		PostHelper.post(null, "PushMessage", Collections.singletonMap("message", "Ferry delayed 20 minutes"));
		ShadowLooper.idleMainLooper();
		// The second idle moves the looper clock 10 ms ahead, running work that the push handling
		// posted with a delay.
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
		AlertDialog push = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ferry delayed 20 minutes", shadowOf(push).getMessage().toString());
	}
}
