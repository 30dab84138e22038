/*
 * Opens the search tab, which starts with an empty list and a progress dialog while the full-text
 * index is rebuilt. The test waits up to 30 seconds for that dialog to close, then types into the
 * search field. Matches must replace the empty row, and a query the full-text syntax rejects must
 * bring back No Matches.
 */
package com.syvito.android;

import com.syvito.host.RealTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.syvito.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class })
public class SearchTest {

	@Test
	public void searchTabBuildsTheIndexThenFindsWhatIsTyped() throws Exception {
		Activity home = Generic.start();
		Activity host = Generic.openTab(home, "{\"id\":\"SearchTab\",\"title\":\"Search\"}");
		final Activity list = ((ActivityLocationsTab) host).getLocalActivityManager().getActivity("tab_list");
		EditText search = (EditText) list.findViewById(R.id.search);
		assertEquals(View.VISIBLE, search.getVisibility());
		// Before anything is typed the list shows a single No Matches row rather than no rows.
		assertEquals("No Matches", Generic.rowText(list, 0, R.id.title));

		// a progress dialog stays up while the full-text index is rebuilt
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Updating Search Index...", String.valueOf(shadowOf(progress).getTitle()));
		// Host.idleUntil re-checks the condition until it holds or 30000 ms pass; text is typed
		// only after it returns true, so searches run on the finished index.
		assertTrue(Host.idleUntil(() -> !progress.isShowing(), 30000));

		search.setText("lobster");
		// Setting the text queues the search on the main looper; idling runs it before the rows
		// are read.
		ShadowLooper.idleMainLooper();
		assertTrue(Generic.rows(list) > 1);
		assertEquals("Largo Conch Kitchen", Generic.rowText(list, 0, R.id.title));
		// a quote that the full-text syntax can't read finds nothing
		search.setText("\"lobster");
		ShadowLooper.idleMainLooper();
		assertEquals("No Matches", Generic.rowText(list, 0, R.id.title));
	}
}
