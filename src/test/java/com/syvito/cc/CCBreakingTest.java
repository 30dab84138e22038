/*
 * Starts the CC home and waits for the breaking-news alert. It then checks that the story's id was
 * saved in the provider's session and that calling showBreakingNews again shows no new dialog or
 * toast. Last, the alert's positive button must open the story screen with its title, no action
 * bar and the story body.
 */
package com.syvito.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.syvito.android.ActivityTopList;
import com.syvito.android.DAB;
import com.syvito.android.Session;
import com.syvito.clients.ActivityCCBreaking;
import com.syvito.clients.CCBreakingProvider;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** An unseen breaking story is alerted once (dialog and toast), View opens it, and it is remembered as seen. */
@RunWith(RobolectricTestRunner.class)
public class CCBreakingTest {

	@Test
	public void unseenBreakingStoryAlertsOnceAndViewOpensIt() throws Exception {
		ActivityTopList home = CCHost.startHome();
		// The alert comes after the breaking feed loads in the background, so the test polls up to
		// 20000 ms for a dialog titled News Alert.
		assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "News Alert".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 20000));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Winter storm warning issued for the county", shadowOf(alert).getMessage());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Winter storm warning issued for the county"));

		// seen now, and remembered: shown again, it alerts no more
		assertTrue(new Session(DAB.context, "CCBreakingProvider").getString("seens", "").contains("urn:gdr:bn:2001"));
		// Counts are taken before the repeat call, so equal counts afterwards show nothing new was
		// shown.
		int dialogs = ShadowDialog.getShownDialogs().size(), toasts = ShadowToast.shownToastCount();
		CCBreakingProvider.instance().showBreakingNews(home);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(toasts, ShadowToast.shownToastCount());

		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the button's work start the story screen so Host.follow can pick it up.
		ShadowLooper.idleMainLooper();
		ActivityCCBreaking story = Host.follow(home, ActivityCCBreaking.class);
		assertEquals("Winter storm warning issued for the county", story.uiNavTitle.getText().toString());
		assertEquals(View.GONE, story.uiActionBarView.getVisibility());
		assertTrue(shadowOf(story.uiWebView).getLastLoadDataWithBaseURL().data.contains("<p>Schools will open two hours late.</p>"));
	}
}
