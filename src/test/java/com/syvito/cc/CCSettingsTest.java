/*
 * Turns off both toggles on the alerts-and-notifications screen and checks that the breaking-news
 * provider stores both as off. It then lets a breaking story arrive and checks that the story is
 * recorded as seen in the provider's preferences while no news-alert dialog and no toast appears.
 * The executor handed to startup is paused, so its tasks run only when the test calls runAll.
 */
package com.syvito.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import com.syvito.android.ActivityTopList;
import com.syvito.android.DAB;
import com.syvito.android.Session;
import com.syvito.clients.ActivityCCSettings;
import com.syvito.clients.CCBreakingProvider;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings toggles turn the breaking-news alerts and notifications off. */
@RunWith(RobolectricTestRunner.class)
public class CCSettingsTest {

	@Test
	public void togglesOffSilenceTheBreakingNews() throws Exception {
		PausedExecutorService held = new PausedExecutorService();
		ActivityTopList home = CCHost.startHome("ccreflector", held);
		ActivityCCSettings settings = CCHost.tap(home, "Alerts & Notifications", ActivityCCSettings.class);
		assertTrue(settings.uiNotificationsToggleButton.isChecked());
		assertTrue(settings.uiAlertsToggleButton.isChecked());
		settings.uiNotificationsToggleButton.performClick();
		settings.uiAlertsToggleButton.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(CCBreakingProvider.instance().getNotifications());
		assertFalse(CCBreakingProvider.instance().getAlerts());

		// the breaking story that comes now is taken as seen, with neither alert nor toast
		Session prefs = new Session(DAB.context, "CCBreakingProvider");
		// runAll returns how many tasks it ran, so the comparison is always true; it only runs the
		// held work on each poll before the preference is read.
		assertTrue(Host.idleUntil(() -> held.runAll() >= 0 && prefs.getString("seens", "").contains("urn:gdr:bn:2001"), 20000));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertNotEquals("News Alert", Shadows.shadowOf((AlertDialog) d).getTitle());
		}
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
