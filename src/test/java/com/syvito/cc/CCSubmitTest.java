/*
 * Walks the news-tip form through its checks, the terms dialog and two posts to the test server.
 * submit fills the three fields, clicks Submit and idles the looper; press clicks a button of the
 * latest dialog and idles; shows matches the latest dialog. The form checks the name, e-mail and
 * tip in that order, and only then the e-mail's form, so each refusal shows a single message.
 */
package com.syvito.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.syvito.android.ActivityTopList;
import com.syvito.clients.ActivityCCSubmit;
import com.syvito.clients.ActivityCCTerms;
import com.syvito.host.Host;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A news tip is checked, its terms reviewed, posted, and the server's answer shown, success or refusal. */
@RunWith(RobolectricTestRunner.class)
public class CCSubmitTest {

	static boolean shows(String title, String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle()) && message.equals(shadowOf(d).getMessage());
	}

	static void submit(ActivityCCSubmit s, String name, String email, String tip) {
		s.uiNameEditText.setText(name);
		s.uiEmailEditText.setText(email);
		s.uiNewsEditText.setText(tip);
		s.uiSubmitButton.performClick();
		ShadowLooper.idleMainLooper();
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tipIsCheckedReviewedPostedAndAnswered() throws Exception {
		ActivityTopList home = CCHost.startHome();
		ActivityCCSubmit s = CCHost.tap(home, "Submit a News Tip", ActivityCCSubmit.class);
		submit(s, "", "", "");
		assertTrue(shows("Error", "Your Name required"));
		submit(s, "Pat Lee", "", "");
		assertTrue(shows("Error", "Your E-Mail required"));
		submit(s, "Pat Lee", "pat@mail.example", "");
		assertTrue(shows("Error", "News Tip required"));
		String tip = "A water main broke on Fifth Street.";
		// Every field is filled, so only the missing '@' is left to refuse.
		submit(s, "Pat Lee", "pat.mail.example", tip);
		assertTrue(shows("Error", "Invalid e-mail"));
		// None of the refused attempts reached the server.
		assertTrue(CCHost.server.tips.isEmpty());

		submit(s, "Pat Lee", "pat@mail.example", tip);
		assertTrue(shows("Terms & Conditions", "I agree to the terms & conditions"));
		// The neutral button opens the terms page; the positive one, used below, agrees and posts.
		press(AlertDialog.BUTTON_NEUTRAL);
		ActivityCCTerms terms = Host.follow(s, ActivityCCTerms.class);
		assertTrue(shadowOf(terms.uiWebView).getLastLoadedUrl().endsWith("/l/welcome/agreement.html"));

		submit(s, "Pat Lee", "pat@mail.example", tip);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.idleUntil(() -> shows("Thank You", "News tip submitted. Thank you."), 20000));
		// Map.of equality ignores order; besides the three typed fields the stored record holds k
		// and pub entries that were not typed into the form.
		assertEquals(Map.of("k", "ok", "tip", tip, "name", "Pat Lee", "email", "pat@mail.example", "pub", "gdr"), CCHost.server.tips.get(0));

		// the same tip again is refused by the server, and the refusal is shown
		submit(s, "Pat Lee", "pat@mail.example", tip);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.idleUntil(() -> shows("Error", "Not an active subscriber"), 20000));
		// The refused post leaves the server's record count at one.
		assertEquals(1, CCHost.server.tips.size());
	}
}
