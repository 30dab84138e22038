/*
 * Checks the home drawer and buttons that lead outside the usual lists. It covers an in-app web
 * page, a page sent to the browser, a feedback mail through a chooser, the rate dialog's store
 * link, named places opening their detail, and a name with no place, which shows a notice and
 * opens no detail. The button helper finds a dialog button by its label.
 */
package com.syvito.clients.hi;

import com.syvito.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHIMain;
import com.syvito.clients.ActivityHIWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HIWebAndMoreTest {

	/**
	 * Searches the view tree depth first and returns the first Button whose text equals the label.
	 * Children of each ViewGroup are searched in order, and null means no match.
	 */
	static Button button(android.view.View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				Button b = button(((android.view.ViewGroup) v).getChildAt(i), text);
				if (b != null) return b;
			}
		return null;
	}

	@Test
	public void webPagesFeedbackRateAndNamedPlaces() throws Exception {
		HIData.start();
		ActivityHIHome2019 home = Robolectric.buildActivity(ActivityHIHome2019.class).setup().get();

		// a web page inside the app
		home.uiWeatherImageButton.performClick();
		ActivityHIWeb weather = Host.follow(home, ActivityHIWeb.class);
		// The weather page loads in the app's own web view, and the nav title shows the entry's
		// name.
		assertEquals("http://content2014.example/en/weather/", shadowOf(weather.uiWebView).getLastLoadedUrl());
		assertEquals("Weather", weather.uiNavTitle.getText().toString());
		// one marked for the browser opens there
		HIData.tap(home.uiDrawerListView, "Privacy Policy");
		Intent privacy = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("https://www.resort.example/privacy-policy", privacy.getDataString());

		// feedback by mail
		HIData.tap(home.uiDrawerListView, "Report a Problem with this App");
		// The feedback mail is wrapped in a chooser, so the mail intent itself sits in
		// EXTRA_INTENT. Its type message/rfc822 asks for a mail app.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("salesonlineapp@resort.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 70401"));

		// rate: the dialog's first button goes to the store
		HIData.tap(home.uiDrawerListView, "Rate this app on the App Store");
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		// The button is found by its label inside the dialog's decor view, then clicked to start
		// the store link.
		button(rate.getWindow().getDecorView(), "Rate Sample Resort").performClick();
		assertEquals("market://details?id=com.example.resort", shadowOf(home).getNextStartedActivity().getDataString());

		// a named place opens its page
		HIData.tap(home.uiDrawerListView, "Emergency Information");
		// Drawer entries that name a place open that place's detail. Each is followed before the
		// next tap, so the started intents are not mixed.
		assertEquals("h200000000000014", Host.follow(home, ActivityHIDetail.class).guid);
		HIData.tap(home.uiDrawerListView, "About this App");
		assertEquals("h200000000000013", Host.follow(home, ActivityHIDetail.class).guid);
		// a name no place has: a notice, nothing opens
		home.uiGettingAroundImageButton.performClick();
		ActivityHIMain gettingAround = Host.follow(home, ActivityHIMain.class);
		HIData.tap(gettingAround.uiListView, "Buggy Hire");
		ShadowLooper.idleMainLooper();
		assertEquals("Sorry, cannot find: Buggy Hire", ShadowToast.getTextOfLatestToast());
		// Drains every intent the getting-around screen started. Each must be either implicit,
		// with no component, or aimed at something other than the detail activity.
		for (Intent i; (i = shadowOf(gettingAround).getNextStartedActivity()) != null; )
			assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(ActivityHIDetail.class.getName()));
	}
}
