/*
 * Opens Search from the home's drawer, then types into the search box and reads the rows after
 * each change. The expected rows show three things: matching reaches past the titles, it needs at
 * least three letters, and the beginning of a word is enough.
 */
package com.syvito.fk;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.syvito.android.ActivityLocationsList;
import com.syvito.android.R;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityFKHome;
import com.syvito.host.Host;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Search: typing lists the places whose text has the word; under three letters finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class FKSearchTest {

	@Test
	public void typingFiltersByFullTextAndTwoLettersFindNothing() throws Exception {
		ActivityFKHome home = (ActivityFKHome) Host.startLauncher();
		ListView items = home.appDrawer.uiDrawerListView;
		// Drawer item 4 is Search; the row view comes from the adapter, and the looper is idled so
		// the click's work runs.
		items.performItemClick(items.getAdapter().getView(4, null, items), 4, 4);
		ShadowLooper.idleMainLooper();
		ActivityLocationsList search = Host.follow(home, ActivityLocationsList.class);
		EditText box = search.findViewById(R.id.search);
		// With the box empty, the list shows only its placeholder row.
		assertEquals("[No Matches]", FK.rows(search).toString());

		box.setText("lobster");
		// The rows are compared as sets, so their order is not checked; none of these titles holds
		// the word, so the matches come from other text.
		assertEquals(new HashSet<String>(Arrays.asList("Mallory Dock Seafood Grill", "Sugarloaf Fish House", "Seven Mile Grill House",
				"Whale Harbor Dockside Cafe", "Largo Conch Kitchen", "Marathon Seafood Festival")), new HashSet<String>(FK.rows(search)));
		box.setText("lo");
		// Two letters bring back the placeholder.
		assertEquals("[No Matches]", FK.rows(search).toString());
		box.setText("Pennek"); // a word's beginning is enough
		assertEquals("[John Pennekamp Coral Reef State Park Campground]", FK.rows(search).toString());
		FK.tapRow(search, 0);
		Host.follow(search, ActivityFKDetail.class);
	}
}
