/*
 * Shows the current tab's locations as a list and opens a detail screen for the one tapped.
 * onCreate reads the current tab, sets up the layout, views and drawer, then builds an ITTAdapter
 * over the tab's locations with this activity as its delegate. Through the delegate, the tab's
 * item adapter is supplied back to the list adapter. A tap stores the chosen location on the tab,
 * and the detail screen is started with no extras.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractITAdapter;
import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

public class ActivityFKNews extends AbstractActivityFKDrawerBasic implements AdapterView.OnItemClickListener, AbstractITAdapter.Delegate {

	public View uiNewsView;

	public View uiTouchView;
	public View uiNavView;
    public TextView uiNavTitle;

    public ListView list;

	public AppDrawer appDrawer;

	private ITTAdapter topListAdapter;
	private AbstractItemAdapter locationsListItemAdpater;

	/*-------------------------------------------------------------------------
	 * lifecycle
	 *-----------------------------------------------------------------------*/

	@Override public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

        // Only small screens get the 320 list layout; all others use the 414 layout.
        if (FKHelper.isSmall(this)) {
            setContentView(R.layout.fk_list_wrapper_320);
        } else if (FKHelper.isTablet(this)) {
            setContentView(R.layout.fk_list_wrapper_414);
        } else {
            setContentView(R.layout.fk_list_wrapper_414);
        }

		super.onCreate(savedInstanceState);

		AbstractTab tab = AbstractTab.getCurrentTab();

		// With no current tab, onCreate returns right after super.onCreate, before views are
		// bound, the drawer is built or the list gets an adapter.
		if (tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error",  "tab=", tab);
			return;
		}
        AbstractTab.commonActivityIntentSetup(this, getIntent());

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		_configureData();
		_configureUI();

		appDrawer = App.instanceApp.configureDrawer(this);
		appDrawer.configureData();
		appDrawer.configureUI();
		// The nav title is taken from the current tab, which the check above has already found to
		// be non-null.
		UIHelper.setNavTitle(this, uiNavTitle, AbstractTab.getCurrentTab());

		UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);

		PostHelper.onCreate(this);

        DAB.analyticsTrackGeneral("News");

		// Taken from the tab before the ITTAdapter is built, so getItemAdapter returns this value
		// from the start.
		locationsListItemAdpater = tab.getLocationsListItemAdpater();

		// The rows come from tab.getLocations(), the same list onItemClick indexes, so a row
		// position selects the location at that index.
		topListAdapter = new ITTAdapter(this, tab.getLocations(), this);
		topListAdapter.setStandardGraphics(new StandardGraphics("ActivityLocationsList"));
		topListAdapter.setNoResultsMessage(tab.getNoResultsMessage());
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(topListAdapter);
		list.setOnItemClickListener(this);

		// Runs after the adapter and click listener are set on the list.
		App.instanceApp.setupListView(list);
	}

	@Override protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");

		super.onPause();
	}

	@Override protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");

		super.onResume();

		AbstractDAB.recheckForUpdates();

	}

	@Override protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");

		System.gc();

		super.onDestroy();

		PostHelper.onDestroy(this);

	}


	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		UIBundleHelper.saveActivityStateToBundle(this, outState);
	}

	/*-------------------------------------------------------------------------
	 * ITAdapter delegate
	 *-----------------------------------------------------------------------*/

	@Override public void customizeHolder(StandardHolder holder) {
	}

	@Override public AbstractItemAdapter getItemAdapter() {
		// Returns the adapter taken from the tab in onCreate, or null if onCreate returned early.
		return locationsListItemAdpater;
	}

	/*-------------------------------------------------------------------------
	 * listeners
	 *-----------------------------------------------------------------------*/

	@Override public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
		LogHelper.debug(true, this, "onItemClick", "position=", position);

		// The tab is looked up again instead of kept from onCreate, so the click uses whatever tab
		// is current at that moment.
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null) {
			LogHelper.error(true, this, "onItemClick", "this should never happen - almost certainly a programming error",  "tab=", tab);
			return;
		}

		List<Location> locations = tab.getLocations();

		// Rejects positions past the end: with 3 locations, position 3 is logged and ignored,
		// while 0 to 2 go through.
		if (position >= locations.size()) {
			LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=", position, "locations.size=", locations.size());
			return;
		}
		Location location = locations.get(position);
		// The intent carries no extras; the detail screen gets the chosen location only through
		// tab.setLocation.
		tab.setLocation(location);

		Intent intent = new Intent();
		intent.setClass(this, ActivityFKDetail.class);
		startActivity(intent);
	}

	/*-------------------------------------------------------------------------
	 * lifecycle helpers
	 *-----------------------------------------------------------------------*/

	protected void _configureData() {

	}

    protected void _configureUI() {

    }

}
