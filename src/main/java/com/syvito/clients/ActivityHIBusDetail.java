/*
 * Lists every stop's departures for one shuttle line, on the same day as the departure tapped on
 * the bus screen and from that departure's time onward. onCreate reads the line name, stop GUID,
 * times text, event time and sort key from intent extras, then builds the data and the UI once;
 * onResume does not refresh them. _configureData scans every stop of the bus theme and copies each
 * matching schedule entry with the stop name as its title. It then sorts the entries and puts a
 * header on the first, which _configureUI shows in a list whose adapter is turned off.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIBusDetail extends AbstractActivityHIDrawerBasic {

	// members with the "ui" prefix are bound to the views with the same id
	public TextView uiNavTitle; // @id
	public Button uiRightButton; // @id
	public ImageButton uiOpenCloseButton; // @id
	public ListView uiListView; // @id
	public ImageView uiNavIcon; // @id
	public View uiNavView; // @id
	public View uiView; // @id

	TabHIBus tab;
	Theme theme;
	/**
	 * GUID of the stop chosen on the bus screen; it is used only to look up lineLocation, which
	 * isOK requires.
	 */
	String guid;
	String lineName;
	LocationDB lineLocation;
	List<AbstractItem> items;
	/**
	 * Sort key of the tapped departure; only its day part, sort/10000, is compared.
	 */
	long selectedSort;
	String selectedEventTimes;
	/**
	 * Lower bound for event_time; entries below it are skipped.
	 */
	int selectedEventTime;
	/**
	 * Set only at the end of onCreate, so onDestroy calls PostHelper.onDestroy only when
	 * PostHelper.onCreate has run.
	 */
	boolean _dereg;

	/**
	 * A missing tab, GUID or line name returns early, before the layout is set and before _dereg
	 * is set.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		// you shouldn't be allowed to get to this activity
		// if tab is null and not the correct type of tab, call for help
		try {
			tab = (TabHIBus) AbstractTab.getCurrentTab();
			if(tab == null) {
				LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",tab);
				return;
			}
		} catch (ClassCastException e) {
			LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",e);
		}
		// setup cross-activity fields
		guid = intent.getStringExtra("IKEY_LOCATION_GUID");
		if(guid == null) { LogHelper.error(true,this,"getTheme","UNEXPECTED","IKEY_LOCATION_GUID=",guid); return; }
		lineName = intent.getStringExtra("IKEY_LINE");
		if(lineName == null) { LogHelper.error(true,this,"getTheme","UNEXPECTED","IKEY_LINE=",lineName); return; }
		// Defaults to -1 when absent; integer division then gives 0 as the day part.
		selectedSort = intent.getLongExtra("IKEY_SORT",-1L);
		selectedEventTimes = intent.getStringExtra("IKEY_EVENT_TIMES");
		// Defaults to 0; entries with no event_time read as -1 and so are always skipped.
		selectedEventTime = intent.getIntExtra("IKEY_EVENT_TIME",0);
		setContentView(R.layout.hi_wrapper_list);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		_configureData();
		_configureUI();
		_configureDrawerData();
		_configureDrawerUI();
		UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
		PostHelper.onCreate(this);
		_dereg = true;
	}

	@Override protected void onPause() {
		LogHelper.debug(true,this,"onPause","called");
		super.onPause();
	}
	/**
	 * No rebuild here; the list keeps what onCreate built.
	 */
	@Override protected void onResume() {
		LogHelper.debug(true,this,"onResume","called");
		super.onResume();
	}
	@Override protected void onDestroy() {
		LogHelper.debug(true,this,"onDestroy","called");
		if(_dereg == true) {
			PostHelper.onDestroy(this);
		}
		System.gc();
		super.onDestroy();
	}

	@Override protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		UIBundleHelper.saveActivityStateToBundle(this, savedInstanceState);
	}
	
	@Override protected boolean isOK() {
		if(tab == null) { LogHelper.error(true,this,"isOK","tab == null"); return false; }
		if(theme == null) { LogHelper.error(true,this,"isOK","theme == null"); return false; }
		if(lineLocation == null) { LogHelper.error(true,this,"isOK","lineLocation == null"); return false; }
		return true;
	}
	/**
	 * Every stop of the theme is scanned, not only lineLocation, so the list traces the whole
	 * line.
	 */
	protected void _configureData() {
		theme = HIHelper.getThemeByTitle("Bus Schedule");
		if(theme == null) { LogHelper.error(true,this,"getTheme","UNEXPECTED MISSING THEME=","Bus Schedule"); return; }
		DAB.analyticsTrackGeneral("Bus Detail");
		DAB.analyticsTrackTheme(theme);
		items = new ArrayList<AbstractItem>();
		lineLocation = (LocationDB)HIHelper.getLocationByGUID(guid);
		if(lineLocation == null) { LogHelper.error(true,this,"getTheme","UNEXPECTED","this.lineLocation=",lineLocation,"guid=",guid); return; }
		String header = "Green Shuttle Route";
		// Example: a line "Blue Shuttle Route X" gives the header "Blue Shuttle Route from " plus
		// the times text; the Green route keeps its bare name; any other line gets its own name
		// plus " from " and the times.
		if(!StringHelper.isSame(lineName, "Green Shuttle Route")) header = StringHelper.startsWith(lineName, "Blue Shuttle Route") ? "Blue Shuttle Route" + " from " + selectedEventTimes : lineName + " from " + selectedEventTimes;
		lineLocation.getInt("sort",-1);
		DateHelper.intizeYMDHM(new Date());
		for(Location location : HIHelper.getLocationsForTheme(theme)) {
			// Passing false asks for the schedule without today's restriction, because the day is
			// filtered here by the sort key.
			for(JSONObject j : HIScheduleItem.getEventSchedule(location, false)) {
				String routeTitle = ItemJSON.getString(j, "title",null);
				if(!StringHelper.isSame(routeTitle, lineName)) continue;
				long _sort = ItemJSON.getLong(j,"sort", -1L);
				if(_sort == -1L) continue;
				// Example: with selectedEventTime 900, an entry at 845 is skipped and entries at
				// 900 or later are kept.
				if(ItemJSON.getInt(j,"event_time", -1) < selectedEventTime) continue;
				// only the selected departure's day ("sort" begins with the day)
				if(_sort / 10000 != selectedSort / 10000) continue;
				// this event is on the selected line, at or after the selected departure
				JSONObject copy = new JSONObject();
				// Edits go to a new object, so the shared schedule entry keeps its route title
				// while the row shows the stop name.
				copy.putAll(j);
				ItemJSON.setString(copy, "title", location.getTitle()); // override title, but keep the other properties
				ItemJSON.setLong(copy, "sort", _sort);
				items.add(new HIScheduleItem(copy));
			}
		}
		// Sorting before the header loop puts the header on the earliest remaining entry.
		HIScheduleItem.filterAndSortScheduleItems(items, null);
		// the first schedule item gets the section header
		for(AbstractItem item : items) {
			if(item instanceof HIScheduleItem) {
				((HIScheduleItem)item).sectionHeader = header;
				break;
			}
		}
	}

	private ITTAdapter listViewAdapter;

	/**
	 * The list adapter's enabled flag is off and the arrow is hidden, and no item-click handler is
	 * defined here, unlike on the bus screen.
	 */
	protected void _configureUI() {
		HIHelper.setupBackgroundView(this, uiView);
		if(uiListView == null) { LogHelper.error(true,this,"_configureUI","unexpected uiListView=null"); return; }
		if(theme == null) { LogHelper.error(true,this,"_configureUI","unexpected theme=null"); return; }
		if(items == null) { LogHelper.error(true,this,"_configureUI","unexpected locations=null"); return; }
		listViewAdapter = new ITTAdapter(R.layout.hi_item_transit,this,items,null);
		listViewAdapter.enabled = false;
		StandardGraphics standardStyles = new StandardGraphics();
		standardStyles.setIconHidden(true);
		standardStyles.setSummaryHidden(true);
		standardStyles.setDistanceHidden(false);
		standardStyles.setArrowHidden(true);
		standardStyles.setStyled(false);
		listViewAdapter.setStandardGraphics(standardStyles);

		HIHolder holder = new HIHolder();
		holder.setDefaultIcon(HIHelper.iconForItem(theme));
		listViewAdapter.setStandardHolder(holder);
		listViewAdapter.setNoResultsMessage(Translations.translate("No listings","lItemsNoListings"));
		uiListView.setAdapter(listViewAdapter);

		HIHelper.setNavTitle(this, uiNavTitle, theme);
		HIHelper.setNavIcon(this, uiNavIcon, theme);
		UIHelper.makeVisible(uiRightButton, true);
	}

	// uiRightButton callback_button pattern - e.g. edit, settings, help, search
	public void uiRightButton_onClick(Button _button) {
		HIHelper.goBusMap(this);
	}



}
