/*
 * Lists the ferry stops of the "Ferry Schedule" theme so the user can pick one. _configureData
 * keeps one location per distinct title, sorts them with LocationHelper.sortByDistanceTitle and
 * gives the first LocationDB a "Select your stop:" header. _configureUI wraps that list in an
 * ITTAdapter. Both run once in onCreate, not on resume. Tapping a row stores its GUID on the
 * shared TabHIFerry and finishes; ActivityHIFerryDetail resets that GUID in its onDestroy.
 */
package com.syvito.clients;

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
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;

public class ActivityHIFerrySelect extends AbstractActivityHIDrawerBasic {

	// START of Android and framework buy-ins

    public ListView uiListView;
    public ImageButton uiOpenCloseButton;
    public View uiNavView;
    public View uiView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(savedInstanceState);
		
		AbstractTab.commonActivityIntentSetup(this, this.getIntent());
		
		// get our tab
		try {
			// A failed cast leaves tab null and the rest of onCreate still runs, since only a null
			// result returns early.
			this.tab = (TabHIFerry) AbstractTab.getCurrentTab();
			if( this.tab == null ) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
				return;
			}
		} catch( ClassCastException ex ) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", ex);
		}
		
		// crank up the view layer
		this.setContentView( R.layout.hi_wrapper_list );
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		
		// Data precedes UI because _configureUI reads theme and locations. Unlike the detail
		// screen, neither is repeated in onResume, so the list reflects the data at creation time.
		this._configureData();
		this._configureUI();
		this._configureDrawerData();
		this._configureDrawerUI();
		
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
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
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

	// START of UI event handlers

	public void uiListView_onItemClick(ListView _listView, Object _item) {
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
		if( _item instanceof Location ) {
			Location location = (Location) _item;
			// The chosen GUID is handed over through the tab rather than through an intent result,
			// then finish closes this picker.
			this.tab.setSelectedFerryLocationGUID(location.getGUID());
			this.finish();
		} else {
			// Rows are built from Location objects, so any other type is only logged and the
			// screen stays open.
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
		}
	}

	// END of UI event handlers

	// START instance variables

	private ITTAdapter listViewAdapter;
	TabHIFerry tab;
	/**
	 * Distinct-title subset of the theme's locations, in sorted order once _configureData has run.
	 */
	ArrayList<Location> locations;
	Theme theme;

	// END instance variables
	
	// START Data housekeeping

	protected void _configureData() {
		// A missing theme stops here, before the list is built. locations stays null, so
		// _configureUI stops at its check.
		this.theme = HIHelper.getThemeByTitle("Ferry Schedule");
		if( this.theme == null ) {
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Ferry Schedule");
			return;
		}
		
		DAB.analyticsTrackGeneral("Ferry Select");
		DAB.analyticsTrackTheme(this.theme);

		// keep only the first location for each title
		HashSet<String> titles = new HashSet<String>();
		this.locations = new ArrayList<Location>();
		// The first location seen for each title wins, in the order getLocationsForTheme returns
		// them. Titles A, B, A yield the first A and B. Deduplication happens before sorting, so
		// which duplicate survives does not depend on distance.
		for( Location l : HIHelper.getLocationsForTheme(this.theme) ) {
			if( titles.contains(l.getTitle()) ) continue;
			titles.add(l.getTitle());
			this.locations.add(l);
		}

		// sort
		LocationHelper.sortByDistanceTitle(this.locations);
		// section headers
		LocationDB.clearSectionHeaders(this.locations);
		// Headers live on the location objects, hence the clear above. Only the first LocationDB
		// in sorted order gets the header; plain Location entries are skipped, and the break stops
		// after one.
		for( Location l : this.locations ) {
			if( !(l instanceof LocationDB) ) continue;
			LocationDB ldb = (LocationDB) l;
			ldb.setSectionHeader(Translations.translate("Select your stop:", "lHISelectYourStop"));
			break;
		}
	}
	
	// END Data housekeeping

	// START UI housekeeping

	protected void _configureUI() {
		// The background is set before the checks, so it is applied even when the list cannot be
		// shown.
		HIHelper.setupBackgroundView(this, this.uiView);

		if( this.uiListView == null ) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}
		if( this.theme == null ) {
			LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
			return;
		}

		if( this.locations == null ) {
			LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
			return;
		}
		
		// The adapter shows the deduplicated, sorted list. Distance is hidden on this screen,
		// unlike on the detail screen.
		this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.locations, null);
		StandardGraphics sG = new StandardGraphics();
		sG.setIconHidden(true);
		sG.setSummaryHidden(true);
		sG.setDistanceHidden(true);
		sG.setStyled(false);
		this.listViewAdapter.setStandardGraphics(sG);
		HIHolder sH = new HIHolder();
		sH.setDefaultIcon(HIHelper.iconForItem(this.theme));
		this.listViewAdapter.setStandardHolder(sH);
		this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
		this.uiListView.setAdapter(this.listViewAdapter);
		
		HIHelper.setNavTitle(this, this.uiNavTitle, this.theme);
		HIHelper.setNavIcon(this, this.uiNavIcon, this.theme);
	}

	// END UI housekeeping

}
