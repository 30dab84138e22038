/*
 * Enables Facebook in the loaded data and opens the settings list from the top list. From the
 * settings list's single row it opens the Facebook screen, then logs in and out twice, checking
 * the identity label and button text each time. The name placed in Facebook.userName is what the
 * label shows once logged in.
 */
package com.syvito.generic;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;

import com.facebook.android.Facebook;
import com.syvito.android.*;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFacebookTest {

	@Test
	public void facebookSettingsLogInShowTheNameLogOutAndInAgain() throws Exception {
		Host.startLauncher();
		App.instanceApp.getD().put("smFacebookEnabled", true);
		App.instanceApp.getD().put("smFacebookID", "4242");
		Facebook.userName = "Conch Republic";
		ActivityTopList top = Generic.startTopList("[{\"id\":\"SettingsTab\",\"title\":\"Settings\"}]");
		Generic.tap(top, 0);
		ActivitySettingsList settings = Generic.follow(top);
		// With only smFacebookEnabled set, the settings list has just the Facebook row.
		assertEquals(1, Generic.rows(settings));
		Generic.tap(settings, 0);
		ActivitySMFacebook fb = Generic.follow(settings);
		assertEquals("Not logged in", fb.identity.getText().toString());

		// Two rounds show that the button returns to its login text after logging out and that a
		// second login behaves like the first.
		for (int round = 0; round < 2; round++) {
			Button button = fb.loginout;
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals("Login to Facebook", button.getText().toString());
			// Threads alive before the click are recorded, so only threads the click started are
			// joined, each for up to 10 s.
			java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
			button.performClick();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t)) t.join(10000); // the "me" request, whose answer is posted to the screen
			Generic.idle(0);
			assertEquals("Logged in as Conch Republic", fb.identity.getText().toString());
			assertEquals("Logout from Facebook", button.getText().toString());
			button.performClick();
			Generic.idle(0);
			assertEquals("Not logged in", fb.identity.getText().toString());
		}
	}
}
