package com.syvito.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.syvito.android.ActivityTopList;
import com.syvito.clients.CCFeedProvider;
import com.syvito.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The CC home (ad splash, nav logo, a row per feed category) and the article feed behind it. */
@RunWith(RobolectricTestRunner.class)
public class CCHomeTest {

	static int width(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
	}

	@Test
	public void homeShowsTheAdForItsTimeTheLogoAndOneRowPerCategoryInTermOrder() throws Exception {
		PausedExecutorService held = new PausedExecutorService();
		ActivityTopList home = CCHost.startHome("ccreflector", held);
		assertEquals(View.VISIBLE, home.uiSplashImageButton.getVisibility());
		assertEquals(48, width(home.uiNavLogoImageView));
		// until the feed comes, one row says the stories are loading, and so does a tap on it
		assertEquals("... Stories Loading ...", CCHost.rowTitle(home, 0));
		shadowOf(CCHost.list(home)).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals("Articles Loading", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// the ad downloaded from the edition's ad URL; the feed comes and is sorted newest first; its categories
		// are ordered by their term, not by where they first appear (the newest story is in Sports, term 2)
		assertTrue(Host.idleUntil(() -> held.runAll() >= 0 && width(home.uiSplashImageButton) == 64 && CCFeedProvider.instance().getCategories().size() == 2, 20000));
		assertEquals("Pirates win home opener", CCFeedProvider.instance().getItems().get(0).getTitle());
		assertEquals(5, CCFeedProvider.instance().getItems().size());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < CCHost.list(home).getAdapter().getCount(); i++) rows.add(CCHost.rowTitle(home, i));
		assertEquals(Arrays.asList("Local News", "Sports", "Subscriber Login", "Alerts & Notifications", "e-Edition", "Submit a News Tip"), rows);
		assertTrue(CCHost.server.requests.contains("GET www.news-a.example/appfeed"));

		// the ad stays for 10 s
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, home.uiSplashImageButton.getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, home.uiSplashImageButton.getVisibility());
	}
}
