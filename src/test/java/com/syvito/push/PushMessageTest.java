/*
 * Starts the home screen, hands the messaging service a push message and checks the dialog it
 * brings up. The title comes from the "t" key and the text from "message". The negative button
 * opens the web screen with the "u" address.
 */
package com.syvito.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.MyFirebaseMessagingService;
import com.syvito.host.Host;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@Test
	public void aPushMessageIsShownByTheHomeAndShowMoreOpensItsUrl() throws Exception {
		Activity home = Host.startLauncher();
		String url = "http://floridakeys.cityguide.example/lobster-season/";
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage(Map.of("message", "Lobster season opens Saturday", "t", "Florida Keys", "u", url, "g", ""), null, null, null));
		ShadowLooper.idleMainLooper();
		// The first idle runs tasks already queued; this one also runs tasks posted up to 10 ms
		// ahead, so the dialog exists before it is read.
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Florida Keys", shadowOf(d).getTitle().toString());
		assertEquals("Lobster season opens Saturday", shadowOf(d).getMessage().toString());
		// The negative button is the show-more action; its start comes from the home activity, so
		// the intent is read from home's shadow.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityExternalWeb.class.getName(), web.getComponent().getClassName());
		assertEquals(url, web.getStringExtra("AbstractTab.url"));
	}
}
