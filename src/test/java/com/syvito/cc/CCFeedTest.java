/*
 * Opens the Local News category from a home whose feed has loaded. Each row is built through the
 * adapter to check its title, its per-day section header and the lock icon. The test then taps the
 * first row to open its story.
 */
package com.syvito.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import com.syvito.android.ActivityTopList;
import com.syvito.android.StandardHolder;
import com.syvito.clients.ActivityCCArticle;
import com.syvito.clients.ActivityCCFeed;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A category row opens that category's stories, with a date header per day and a lock on restricted ones. */
@RunWith(RobolectricTestRunner.class)
public class CCFeedTest {

	@Test
	public void categoryListsItsStoriesByDayWithLocksAndOpensAStory() throws Exception {
		// The default zone is global to the JVM and is changed before the feed screen is built.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the stories' days as the headers show them
		ActivityTopList home = CCHost.startHomeWithFeed();
		ActivityCCFeed feed = CCHost.tap(home, "Local News", ActivityCCFeed.class);
		ListView list = CCHost.list(feed);
		assertEquals(3, list.getAdapter().getCount());
		String[] titles = { "Council approves new riverside park", "School board sets next year's budget", "River cleanup draws hundreds of volunteers" };
		// null marks a row whose header is hidden because its day matches the row above; the first
		// two stories share a day, so only rows 0 and 2 show one.
		String[] headers = { "15/12/2026", null, "14/12/2026" };
		for (int i = 0; i < 3; i++) {
			// getView with no recycled view builds a fresh row, whose tag is the StandardHolder
			// for that row's views.
			StandardHolder row = (StandardHolder) list.getAdapter().getView(i, null, list).getTag();
			assertEquals(titles[i], row.title.getText().toString());
			assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, row.sectionHeaderWrapper.getVisibility());
			if (headers[i] != null) assertEquals(headers[i], row.sectionHeader.getText().toString());
			// only the restricted story carries the lock
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.arrow.getVisibility());
			if (i == 0) assertNotNull(row.arrow.getDrawable());
		}

		ActivityCCArticle article = CCHost.tapRow(feed, 0, ActivityCCArticle.class);
		assertEquals("Council approves new riverside park", article.uiNavTitle.getText().toString());
	}
}
