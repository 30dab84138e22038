/*
 * Drives the subscriber login screen through its refusals, a successful login, a reopen and a
 * logout, checking dialogs, button visibility and the shared login provider. Two helpers also
 * serve the keys-edition test. tryLogin fills both fields, clicks Login and idles the main looper
 * so that a dialog posted from the click is showing. shows matches the latest alert dialog's title
 * and message. The provider's logged-in state outlives the login screen, so the reopened screen
 * still shows the stored user.
 */
package com.syvito.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.syvito.android.ActivityTopList;
import com.syvito.clients.ActivityCCLogin;
import com.syvito.clients.CCLoginProvider;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Subscriber login against the paper's login server; empty fields and bad answers refused; logout. */
@RunWith(RobolectricTestRunner.class)
public class CCLoginTest {

	/**
	 * False when no dialog has appeared yet or the latest one was dismissed, so polling with it
	 * waits for the expected dialog itself.
	 */
	static boolean shows(String title, String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle()) && message.equals(shadowOf(d).getMessage());
	}

	static void tryLogin(ActivityCCLogin login, String user, String password) {
		login.uiUserIDEditText.setText(user);
		login.uiPasswordEditText.setText(password);
		login.uiLoginButton.performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void loginRefusesEmptyFieldsAndBadAnswersKeepsTheStateAndLogsOut() throws Exception {
		ActivityTopList home = CCHost.startHome();
		ActivityCCLogin login = CCHost.tap(home, "Subscriber Login", ActivityCCLogin.class);
		// Request count taken before the empty-field attempts; an equal count afterwards proves
		// those refusals happen locally, before any server call.
		int asked = CCHost.server.requests.size();
		tryLogin(login, "", "");
		// User ID is checked first: with both fields empty only its message appears.
		assertTrue(shows("Error", "User ID required"));
		tryLogin(login, "reader", "");
		assertTrue(shows("Error", "Password required"));
		assertEquals(asked, CCHost.server.requests.size());

		tryLogin(login, "reader", "wrong");
		assertTrue(Host.idleUntil(() -> shows("Error", "Bad User ID or Password"), 20000));
		tryLogin(login, "lapsed", "Oldpass22");
		assertTrue(Host.idleUntil(() -> shows("Error", "Not an active subscriber"), 20000));
		assertFalse(CCLoginProvider.instance().isLoggedIn());

		tryLogin(login, "reader", "Opensesame1");
		assertTrue(Host.idleUntil(() -> shows("Success", "Logged In"), 20000));
		assertEquals(View.VISIBLE, login.uiLogoutButton.getVisibility());
		assertEquals(View.GONE, login.uiLoginButton.getVisibility());
		// The success dialog's OK closes the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(login.isFinishing());

		// the state is kept: the screen opened again shows the reader logged in
		ActivityCCLogin again = CCHost.tap(home, "Subscriber Login", ActivityCCLogin.class);
		assertEquals("reader", again.uiUserIDEditText.getText().toString());
		assertEquals(View.VISIBLE, again.uiLogoutButton.getVisibility());
		again.uiLogoutButton.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(CCLoginProvider.instance().isLoggedIn());
		assertEquals(View.VISIBLE, again.uiLoginButton.getVisibility());
	}
}
