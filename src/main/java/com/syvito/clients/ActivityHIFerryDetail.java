/*
 * Shows a two-row departure and arrival summary for one ferry location, chosen by the GUID in the
 * launching intent. onCreate resolves the shared TabHIFerry, checks both intent extras, binds the
 * views and sets up the drawer. The list itself is built in onResume: _configureData reads the
 * location's "structured" JSON into two synthetic HIScheduleItem rows, and _configureUI hands them
 * to a fresh ITTAdapter. onDestroy clears section headers on the theme's locations and resets the
 * tab's selected ferry GUID.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIFerryDetail extends AbstractActivityHIDrawerBasic {
	// START of Android and framework buy-ins

    public ListView uiListView;
    public ImageButton uiOpenCloseButton;
    public View uiNavView;
    public View uiView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// DAB and DABLL are created before super.onCreate, so they already exist while the
		// superclass sets itself up.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		
		// get our tab
		try {
			// A failed cast leaves tab null, and the rest of onCreate still runs. _configureData
			// then stops at its own tab check, after the theme lookup and analytics calls.
			this.tab = (TabHIFerry) AbstractTab.getCurrentTab();
			if( this.tab == null ) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
				return;
			}
		} catch( ClassCastException ex ) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", ex);
		}
		
		// Both extras must be present. If either is missing, onCreate returns before
		// setContentView, so no views are bound and _configureUI later stops at its uiListView
		// check.
		this.event_times = intent.getStringExtra("IKEY_EVENT_TIMES");
		if( this.event_times == null) {
			LogHelper.error(true, this, "getTheme", "UNEXPECTED", "IKEY_EVENT_TIMES=", this.event_times);
			return;
		}
		this.guid = intent.getStringExtra("IKEY_LOCATION_GUID");
		if( this.guid == null) {
			LogHelper.error(true, this, "getTheme", "UNEXPECTED", "IKEY_LOCATION_GUID=", this.guid);
			return;
		}

		// crank up the view layer
		setContentView( R.layout.hi_wrapper_list );
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		
		// Only the drawer is built here; the main list waits for onResume, so it is rebuilt each
		// time the screen comes back.
		this._configureDrawerData();
		this._configureDrawerUI();
		
		// Restoring runs after binding, hookup and drawer setup, so it sees the bound view fields.
		UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
		
		PostHelper.onCreate(this);
	}

	@Override
	protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");
		// Data must come before UI, because _configureUI reads the theme and items that
		// _configureData sets.
		this._configureData();
		this._configureUI();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		// Section headers are stored on the location objects, so they are cleared for the theme's
		// locations when this screen is destroyed.
		LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(this.theme));
		if( this.tab != null ) {
			// Resetting the selection on the tab undoes what ActivityHIFerrySelect stores when a
			// stop is tapped.
			this.tab.setSelectedFerryLocationGUID(null);
		}
		
		System.gc();
		super.onDestroy();
		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		UIBundleHelper.saveActivityStateToBundle(this, bundle);
	}
    
    // END of Android and framework buy-ins

    ///// START instance variables

	TabHIFerry tab;
	private ITTAdapter listViewAdapter;
	/**
	 * Rebuilt on every _configureData call; it holds the departure row, then the arrival row.
	 */
	List<AbstractItem> items;
	LocationDB location;
	/**
	 * GUID from IKEY_LOCATION_GUID, looked up again on each resume.
	 */
	String guid;
	String event_times;
	Theme theme;

	///// END instance variables

	///// START Data housekeeping
	
	protected void _configureData() {
		// The theme is found by its literal title. If it is missing, items keeps whatever the last
		// call left (null on the first run) and _configureUI stops at its theme check.
		this.theme = HIHelper.getThemeByTitle("Ferry Schedule");
		if( this.theme == null ) {
			LogHelper.error(true, this, "_configureData", "UNEXPECTED MISSING THEME=", "Ferry Schedule");
			return;
		}
		
		DAB.analyticsTrackGeneral("Ferry Detail");
		DAB.analyticsTrackTheme(this.theme);
		
		if( this.tab == null ) {
			LogHelper.error(true, this, "_configureData", "UNEXPECTED this.tab=null");
			return;
		}
	
		// items is replaced before the location lookup. A missing location or a missing
		// "structured" object therefore leaves an empty list, which the adapter shows with its "No
		// listings" message.
		this.items = new ArrayList<AbstractItem>();
		this.location = (LocationDB) HIHelper.getLocationByGUID(this.guid);
		if( this.location == null ) {
			LogHelper.error(true, this, "_configureData", "UNEXPECTED", "this.lineLocation=", this.location, "guid=", this.guid);
			return;
		}
		// "structured" is read from the location's raw JSON (getD). It should hold
		// departure_title, departure_times, arrival_title and arrival_times; any missing key
		// becomes "-".
		JSONObject structured = ItemJSON.getJSONObject(this.location.getD(), "structured");
		if( structured == null ) {
			LogHelper.error(true, this, "_configureData", "UNEXPECTED - no structured", "this.lineLocation=", this.location.getD());
			return;
		}

		{
			// special handling - fake up an item for the departure
			
			HIScheduleItem item = new HIScheduleItem(null);
			
			item.setString("title", ItemJSON.getString(structured, "departure_title", "-"));
			item.setString("event_times", ItemJSON.getString(structured, "departure_times", "-"));
			// Only the departure row carries the header, so both rows appear under one "Your trip
			// details:" heading.
			item.setSectionHeader(Translations.translate("Your trip details:", "lHIYourTripDetails"));
			
			// Adding departure before arrival fixes their order in the list.
			this.items.add(item);
		}
		
		{
			// special handling - fake up an item for the arrival
			
			HIScheduleItem item = new HIScheduleItem(null);
			
			item.setString("title", ItemJSON.getString(structured, "arrival_title", "-"));
			item.setString("event_times", ItemJSON.getString(structured, "arrival_times", "-"));
			
			this.items.add(item);
		}
	}

	///// END Data housekeeping

	///// START UI housekeeping
	
	protected void _configureUI() {
		// The background is set before the checks, so it is applied even when the list cannot be
		// filled.
		HIHelper.setupBackgroundView(this, this.uiView);

		if( this.uiListView == null ) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}
		if( this.theme == null ) {
			LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
			return;
		}

		if( this.items == null ) {
			LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
			return;
		}
		
		// A new adapter is built on every resume and replaces the previous one on the list view.
		this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.items, null);
		StandardGraphics sG = new StandardGraphics();
		sG.setIconHidden(true);
		sG.setSummaryHidden(true);
		// Distance is left visible here, unlike the select screen, which hides it.
		sG.setDistanceHidden(false);
		sG.setArrowHidden(true);
		sG.setStyled(false);
		this.listViewAdapter.setStandardGraphics(sG);
		HIHolder sH = new HIHolder();
		// Rows fall back to the theme's icon through the holder's default.
		sH.setDefaultIcon(HIHelper.iconForItem(this.theme));
		this.listViewAdapter.setStandardHolder(sH);
		this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
		this.uiListView.setAdapter(this.listViewAdapter);
		
		HIHelper.setNavTitle(this, this.uiNavTitle, this.theme);
		HIHelper.setNavIcon(this, this.uiNavIcon, this.theme);
	}

	///// END UI housekeeping

}
