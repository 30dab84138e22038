/*
 * Shows a ferry stop and the next sailings from it, rebuilt on every resume. onCreate takes the
 * current tab and binds the views, then onResume runs four steps in a fixed order: _configureData
 * finds the theme, _updateLocation picks the stop, _updateItems builds the rows and _configureUI
 * puts them in a new adapter. Each step reads the fields the step before it set (tab, theme,
 * location, items). When one of them is missing, the later steps return early or log an error.
 * onDestroy undoes the section header put on the shared stop object and, unless the screen is only
 * being recreated, forgets the picked stop.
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
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Ferry schedule screen: the selected stop, then today's next sailings from it. A stop may be
 * several "Ferry Schedule" places of the same title (ActivityHIFerrySelect lists each title once),
 * so the sailings of all of them are listed. The stop row opens ActivityHIFerrySelect, a sailing
 * opens ActivityHIFerryDetail for the place it belongs to.
 */
public class ActivityHIFerry extends AbstractActivityHIDrawerBasic {

	/**
	 * _configureUI checks uiListView for null and logs an error instead of failing when the list
	 * was not bound.
	 */
	public TextView uiNavTitle; // @id
	public ImageButton uiOpenCloseButton; // @id
	public ListView uiListView; // @id
	public ImageView uiNavIcon; // @id
	public View uiNavView; // @id
	public View uiView; // @id
	/**
	 * A new adapter is made on every resume, so rows rebuilt by _updateItems replace the old ones.
	 */
	private ITTAdapter listViewAdapter;

	/**
	 * Stays null when the current tab is not a TabHIFerry. _updateLocation then returns at once,
	 * items stays null, and _configureUI logs and shows nothing.
	 */
	TabHIFerry tab;
	Theme theme;
	/**
	 * Kept across resumes, so a stop shown once is still chosen when no new GUID has been picked.
	 */
	LocationDB location;
	/**
	 * Index 0 is the stop itself and the rest are its sailings, which is what
	 * uiListView_onItemClick tells apart by type.
	 */
	List<AbstractItem> items;

	@Override public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		AbstractTab.commonActivityIntentSetup(this, getIntent());
		try {
			// The cast fails when the current tab is of another type; the error is logged and tab
			// is left null.
			tab = (TabHIFerry) AbstractTab.getCurrentTab();
		} catch (ClassCastException e) {
			LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",e);
		}
		setContentView(R.layout.hi_wrapper_list);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		_configureDrawerData();
		_configureDrawerUI();
		UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
		PostHelper.onCreate(this);
	}

	@Override protected void onResume() {
		LogHelper.debug(true,this,"onResume","called");
		// Order matters: the location lookup needs the theme, the rows need the location, and the
		// adapter needs the rows.
		_configureData();
		_updateLocation();
		_updateItems();
		_configureUI();
		super.onResume();
	}

	@Override protected void onDestroy() {
		LogHelper.debug(true,this,"onDestroy","called");
		// Undoes the headers set in _updateLocation on the shared location objects.
		LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(theme));
		// On a rotation the screen is rebuilt, and keeping the GUID lets the new instance show the
		// same stop; only a real close clears it.
		if(tab != null && !isChangingConfigurations()) tab.setSelectedFerryLocationGUID(null);
		super.onDestroy();
		PostHelper.onDestroy(this);
	}

	@Override protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		UIBundleHelper.saveActivityStateToBundle(this, savedInstanceState);
	}

	@Override protected boolean isOK() {
		if(tab == null) { LogHelper.error(true,this,"isOK","tab == null"); return false; }
		if(theme == null) { LogHelper.error(true,this,"isOK","theme == null"); return false; }
		return true;
	}

	public void uiListView_onItemClick(ListView _listView, Object _item) {
		LogHelper.debug(true,this,"uiListView_onItemClick","CLICKED","_listView=",_listView,"_item=",_item);
		// Only the stop row at the top is a Location, so tapping it reopens the stop picker.
		if(_item instanceof Location) {
			Intent intent = new Intent();
			intent.setClass(this, ActivityHIFerrySelect.class);
			startActivity(intent);
		} else if(_item instanceof HIScheduleItem) {
			HIScheduleItem scheduleItem = (HIScheduleItem)_item;
			Intent intent = new Intent();
			// This is the GUID that _updateItems wrote onto the sailing, so the detail screen
			// opens the exact place the sailing came from, even when several places share the
			// stop's title.
			intent.putExtra("IKEY_LOCATION_GUID", scheduleItem.getGUID());
			intent.putExtra("IKEY_EVENT_TIMES", scheduleItem.getString("event_times",""));
			intent.setClass(this, ActivityHIFerryDetail.class);
			startActivity(intent);
		} else {
			LogHelper.error(true,this,"uiListView_onItemClick","unexpected type for _item","class=",_item.getClass());
		}
	}

	protected void _configureData() {
		theme = HIHelper.getThemeByTitle("Ferry Schedule");
		// Returning here skips the analytics, and _updateLocation and isOK then see the null
		// theme.
		if(theme == null) { LogHelper.error(true,this,"getTheme","UNEXPECTED MISSING THEME=","Ferry Schedule"); return; }
		DAB.analyticsTrackGeneral("Ferry");
		DAB.analyticsTrackTheme(theme);
	}

	/**
	 * The stop picked in ActivityHIFerrySelect, else the one already shown, else the nearest.
	 * ActivityHIFerryDetail clears the picked GUID when it closes, so the stop shown is kept.
	 */
	protected void _updateLocation() {
		if(tab == null) return;
		if(theme == null) return;
		String guid = tab.getSelectedFerryLocationGUID();
		if(guid != null) {
			// A picked GUID always wins over the stop already shown. If the lookup finds nothing,
			// location becomes null and the error below is logged.
			location = (LocationDB)HIHelper.getLocationByGUID(guid);
		} else if(location == null) {
			// The list is copied, so sorting it leaves the helper's own list in its order; the
			// first element after sorting becomes the default stop.
			ArrayList<Location> options = new ArrayList<Location>(HIHelper.getLocationsForTheme(theme));
			LocationHelper.sortByDistanceTitle(options);
			if(options.size() > 0) location = (LocationDB)options.get(0);
		}
		if(location == null) { LogHelper.error(true,this,"unexpected no location"); return; }
		// The header is set on the shared place object itself, which is why onDestroy clears the
		// headers again.
		location.setSectionHeader(Translations.translate("Your selected ferry stop is:", "lHIYourSelectedFerryStop"));
	}

	protected void _updateItems() {
		if(location == null) return;
		items = new ArrayList<AbstractItem>();
		for(Location l : HIHelper.getLocationsForTheme(theme)) {
			// Places are grouped by equal title. For example, two places with the stop's title and
			// three sailings each give six candidate rows before filtering.
			if(!StringHelper.isSame(l.getTitle(), location.getTitle())) continue;
			for(JSONObject d : HIScheduleItem.getEventSchedule(l, true)) {
				// a copy, so the place's GUID can travel with the sailing
				JSONObject copy = new JSONObject();
				copy.putAll(d);
				HIScheduleItem item = new HIScheduleItem(copy);
				item.setString("guid", l.getGUID());
				items.add(item);
			}
		}
		// The list is filtered and sorted before the header is set, so the header lands on the
		// sailing that ends up first.
		HIScheduleItem.filterAndSortScheduleItems(items, null);
		if(!items.isEmpty()) {
			((HIScheduleItem)items.get(0)).sectionHeader = Translations.translate("The next ferry is timetabled to depart at:", "lHINextFerryDeparts");
		}
		// The stop is inserted after the sort so that filtering and sorting never move or drop it.
		items.add(0, location); // the selected stop is shown at the top of the list
	}

	protected void _configureUI() {
		HIHelper.setupBackgroundView(this, uiView);
		if(uiListView == null) { LogHelper.error(true,this,"_configureUI","unexpected uiListView=null"); return; }
		if(items == null) { LogHelper.error(true,this,"_configureUI","unexpected items=null"); return; }
		listViewAdapter = new ITTAdapter(R.layout.hi_item_transit,this,items,null);
		StandardGraphics standardStyles = new StandardGraphics();
		standardStyles.setIconHidden(true);
		standardStyles.setSummaryHidden(true);
		standardStyles.setDistanceHidden(false);
		standardStyles.setStyled(false);
		listViewAdapter.setStandardGraphics(standardStyles);
		HIHolder holder = new HIHolder();
		// The theme's icon is the fallback for rows that have none of their own.
		holder.setDefaultIcon(HIHelper.iconForItem(theme));
		listViewAdapter.setStandardHolder(holder);
		listViewAdapter.setNoResultsMessage(Translations.translate("No listings","lItemsNoListings"));
		uiListView.setAdapter(listViewAdapter);

		HIHelper.setNavTitle(this, uiNavTitle, theme);
		HIHelper.setNavIcon(this, uiNavIcon, theme);
	}
}
