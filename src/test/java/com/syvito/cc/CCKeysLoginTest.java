/*
 * Logs in through the keys edition's subscriber screen, first with a wrong password and then the
 * right one. It checks the error dialog, then the success dialog, and then that the shared login
 * provider reports a login.
 */
package com.syvito.cc;

import static org.junit.Assert.assertTrue;

import com.syvito.android.ActivityTopList;
import com.syvito.clients.ActivityCCLogin;
import com.syvito.clients.CCLoginProvider;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Subscriber login, the keys edition's branch: its login server answers in XML. */
@RunWith(RobolectricTestRunner.class)
public class CCKeysLoginTest {

	@Test
	public void keysLoginReadsTheXmlAnswer() throws Exception {
		ActivityTopList home = CCHost.startHome("cckeynews", null);
		ActivityCCLogin login = CCHost.tap(home, "Subscriber Login", ActivityCCLogin.class);
		// Reuses CCLoginTest's helpers, so the fields are filled, Login clicked and the main
		// looper idled the same way.
		CCLoginTest.tryLogin(login, "conch", "wrong");
		assertTrue(Host.idleUntil(() -> CCLoginTest.shows("Error", "Bad User ID or Password"), 20000));
		CCLoginTest.tryLogin(login, "conch", "Keylime99");
		assertTrue(Host.idleUntil(() -> CCLoginTest.shows("Success", "Logged In"), 20000));
		assertTrue(CCLoginProvider.instance().isLoggedIn());
	}
}
