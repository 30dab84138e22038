/*
 * Starts the top list against a local update server and a data bundle prepared with two slide
 * images. It then checks, in order, the row filtering and grouping, the new-version prompt, the
 * splash and slideshow, and the update status line. Last comes a tab tap made while a
 * DatabaseUpdated reload is in progress. DAB.instance is shared by the launcher, the top list and
 * the test, which reads and drives its market version, status text and ready flag.
 */
package com.syvito.generic;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.*;
import com.syvito.common.DB;
import com.syvito.common.PostHelper;
import com.syvito.host.Host;
import com.syvito.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TopListTest {

	/**
	 * Nine entries: four are dropped (enabled false, verify ios, verify_false android and the
	 * unknown id), and the two Contact entries merge into one row, leaving four rows.
	 */
	static final String TABS = "[{\"id\":\"PhoneTab\",\"title\":\"Call us\",\"phone\":\"305-555-0100\"},"
		+ "{\"id\":\"PhoneTab\",\"title\":\"Off\",\"enabled\":false},"
		+ "{\"id\":\"PhoneTab\",\"title\":\"iOS only\",\"verify\":[\"ios\"]},"
		+ "{\"id\":\"PhoneTab\",\"title\":\"On Android\",\"verify\":[\"android\"]},"
		+ "{\"id\":\"PhoneTab\",\"title\":\"Not on Android\",\"verify_false\":[\"android\"]},"
		+ "{\"id\":\"EMailTab\",\"title\":\"Mail\",\"email\":\"desk@keys.example\",\"group\":\"Contact\"},"
		+ "{\"id\":\"ThemesListingTab\",\"title\":\"Things to do\"},"
		+ "{\"id\":\"PhoneTab\",\"title\":\"Desk\",\"phone\":\"1\",\"group\":\"Contact\"},"
		+ "{\"id\":\"NoSuchTab\",\"title\":\"Unknown\"}]";

	@Test
	public void topListShowsTheEnabledTabsAndOpensThemOnceTheDataIsThere() throws Exception {
		// the update server announces a newer version in the market
		System.setProperty("content.data", "src/test/resources/generic/server");
		new ContentServer(0).useAsProxy();
		Host.startLauncher();
		// The market version arrives from the update server asynchronously, so the test waits for
		// it before starting the top list.
		assertTrue(Generic.until(() -> ((DAB) DAB.instance).getAndroidMarketVersion() != null));
		// Copies two bundle images into the top folder and writes slides.json naming them, so the
		// slideshow has two slides with different pictures.
		Generic.bundleCopy("l/media/stay.jpg", "l/top/one.jpg");
		Generic.bundleCopy("l/media/fish.jpg", "l/top/two.jpg");
		Generic.bundleFile("l/top/slides.json", "{\"slides\":[{\"image\":\"one.jpg\"},{\"image\":\"two.jpg\"}]}");

		ActivityTopList top = Generic.startTopList(TABS);

		// filtering and grouping: the group\"s tabs are one row, placed where the group first shows
		ListView list = Generic.list(top);
		// Worked from TABS: Call us, On Android, then Contact at the place of its first member
		// Mail, then Things to do; Desk joins the Contact row rather than adding one.
		assertEquals(4, list.getAdapter().getCount());
		String[] titles = { "Call us", "On Android", "Contact", "Things to do" };
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString().trim());
			assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		}
		assertTrue(list.getAdapter().getItem(2) instanceof TabSubtabs);

		// the market\"s version is newer: the prompt leads to the market
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Version Available!", Shadows.shadowOf(prompt).getTitle().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Generic.idle(0);
		assertEquals("market://details?id=ca.syvito.SyviTo.FloridaKeys2", Shadows.shadowOf(top).getNextStartedActivity().getDataString());

		// splash gone once the data is ready; the slideshow shows the first slide, then fades to the next
		assertEquals(View.GONE, top.uiSplashImageButton.getVisibility());
		android.graphics.Bitmap first = ((BitmapDrawable) ((ImageView) top.findViewById(R.id.slide_1)).getDrawable()).getBitmap();
		android.graphics.Bitmap second = ((BitmapDrawable) ((ImageView) top.findViewById(R.id.slide_2)).getDrawable()).getBitmap();
		assertNotSame(first, second);
		// The first slide's width matches one.jpg as DAB loads it, tying slide_1 to the first
		// entry of slides.json.
		assertEquals(first.getWidth(), ((android.graphics.Bitmap) DAB.instance.loadImage("top", "one.jpg")).getWidth());
		// A pending animation on slide_2 is the fade toward the second slide.
		assertNotNull(top.findViewById(R.id.slide_2).getAnimation());

		// the update status line follows DAB\"s status
		TextView status = top.findViewById(R.id.updateStatus);
		DAB.instance.setUpdateStatus("updating: download checksums");
		// A second of main-looper time lets the screen pick up the status change before the check.
		Generic.idle(1000);
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals("updating: download checksums", status.getText().toString());
		DAB.instance.clearUpdateStatus();
		Generic.idle(1000);
		assertEquals(View.GONE, status.getVisibility());

		// "DatabaseUpdated" reloads the data; a tab that needs it waits for it, then opens
		synchronized (DB.instance()) { // holds the reload at its database step
			PostHelper.post(null, "DatabaseUpdated");
			Generic.idle(0);
			// While the lock is held, the reload cannot finish, so the data reads as not ready.
			assertFalse(DAB.instance.isReady());
			// Row 3 is Things to do, a tab that needs the data; after 500 ms nothing has been
			// started, because the open waits for the reload.
			Generic.tap(top, 3);
			Generic.idle(500);
			assertNull(Shadows.shadowOf(top).getNextStartedActivity());
		}
		// Leaving the synchronized block lets the reload go on; once the data is ready, 300 ms
		// more let the waiting tap start ActivityThemesList.
		assertTrue(Generic.until(() -> DAB.instance.isReady()));
		Generic.idle(300);
		Intent opened = Shadows.shadowOf(top).getNextStartedActivity();
		assertEquals(ActivityThemesList.class.getName(), opened.getComponent().getClassName());
	}
}
