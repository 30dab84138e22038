/*
 * Runs a restricted story end to end against the local content server. It opens the first story of
 * a category from a home whose feed has loaded and waits for the rendered page. The test then
 * checks the cut text, the share intent and the login button. Next it logs in through the login
 * screen, resumes the story and waits for the full text.
 */
package com.syvito.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.syvito.android.ActivityTopList;
import com.syvito.clients.ActivityCCArticle;
import com.syvito.clients.ActivityCCFeed;
import com.syvito.clients.ActivityCCLogin;
import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A story loads its content feed and renders through the bundle's template; a restricted one shows its first
 * four paragraphs and the paper's notice until the reader logs in from it, then the full text. Share sends its link.
 */
@RunWith(RobolectricTestRunner.class)
public class CCArticleTest {

	/**
	 * Returns the HTML last given to the story's web view through loadDataWithBaseURL, which is
	 * how the rendered template reaches the view.
	 */
	static String page(ActivityCCArticle a) {
		return shadowOf(a.uiWebView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void restrictedStoryIsCutUntilLoginThenShownInFull() throws Exception {
		ActivityTopList home = CCHost.startHomeWithFeed();
		ActivityCCFeed feed = CCHost.tap(home, "Local News", ActivityCCFeed.class);
		ActivityCCArticle article = CCHost.tapRow(feed, 0, ActivityCCArticle.class);
		// The page is rendered only after the content feed arrives, so it is polled for up to
		// 20000 ms for a name from the story before its content is checked.
		assertTrue(Host.idleUntil(() -> page(article).contains("Sam Ortiz"), 20000));
		String cut = page(article);
		assertTrue(cut.contains("<h1>Council approves new riverside park</h1>"));
		// The notice follows straight after the last kept paragraph's closing tag, so this checks
		// both where the cut falls and the notice markup.
		assertTrue(cut.contains("two miles of trails.</p><p><b style='color: red'>For the complete article, please pick up a copy of The Daily Reflector."));
		assertFalse(cut.contains("repair the bridge"));
		assertEquals(View.VISIBLE, article.uiActionLoginButton.getVisibility());

		article.uiActionShareButton.performClick();
		// Share starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
		Intent share = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I read 'Council approves new riverside park': http://www.news-a.example/local/1001", share.getStringExtra(Intent.EXTRA_TEXT));

		article.uiActionLoginButton.performClick();
		ActivityCCLogin login = Host.follow(article, ActivityCCLogin.class);
		login.uiUserIDEditText.setText("reader");
		login.uiPasswordEditText.setText("Opensesame1");
		login.uiLoginButton.performClick();
		// The login answer is awaited for up to 20000 ms as a dialog titled Success; its positive
		// button must then finish the login screen.
		assertTrue(Host.idleUntil(() -> "Success".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 20000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(login.isFinishing());

		// Resuming the story by hand is what makes it render again now that the reader is logged
		// in; the full text must then appear within 5000 ms and the login button be gone.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(article);
		assertTrue(Host.idleUntil(() -> page(article).contains("repair the bridge"), 5000));
		assertTrue(page(article).contains("paid for with a state grant.</p>"));
		assertFalse(page(article).contains("For the complete article"));
		assertEquals(View.GONE, article.uiActionLoginButton.getVisibility());
	}
}
