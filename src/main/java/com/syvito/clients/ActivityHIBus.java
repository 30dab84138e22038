/*
 * Shows the timetable for one shuttle stop on a chosen day. A horizontal slider offers fourteen
 * dates, and the list below it starts with the current stop row, followed by that stop's
 * departures. onResume rebuilds everything in a fixed order: theme, stop, items, slider dates,
 * list adapter and drawer. The items list is shared with the list adapter, so refreshes clear and
 * refill it in place and then notify the adapter. The stop comes from the tab's saved GUID, or
 * else the nearest stop. Tapping the stop row opens the stop picker, and tapping a departure opens
 * the detail screen, passing its line, times and sort key.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.RVAdapter;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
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

public class ActivityHIBus extends AbstractActivityHIDrawerBasic implements RVAdapter.RVDateChangeListener {
	
	public TextView uiNavTitle; // @id
	public Button uiRightButton; // @id
	public Button uiTrackShuttleButton; // @id
	public ImageButton uiOpenCloseButton; // @id
	public ListView uiListView; // @id
	public ImageView uiNavIcon; // @id
	public View uiNavView; // @id
	public View uiTrackShuttleLayout; // @id
	public TextView uiUpdateStatus; // @id
	public View uiView; // @id
	/**
	 * Horizontal date slider; its adapter holds the selected date that _updateItems filters on, so
	 * rvAdapter must exist before any item refresh that should honour the slider.
	 */
	RecyclerView rvView;
	RVAdapter rvAdapter;
	private ITTAdapter listViewAdapter;

	TabHIBus tab;
	Theme theme;
	LocationDB location;
	/**
	 * Rows for uiListView: the stop at index 0, then departures; the same list object is handed to
	 * the list adapter, so it is rebuilt in place rather than replaced.
	 */
	List<AbstractItem> items;

	/**
	 * If the current tab is null this returns before setContentView, leaving no layout or bound
	 * views; after a ClassCastException tab stays null, so the update methods return early and
	 * isOK fails.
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
		setContentView(R.layout.hi_wrapper_whatson);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		UIHelper.makeVisible(uiUpdateStatus, false);
		// Must run before onResume, because _updateSliderDates and _updateItems only use the
		// slider when rvAdapter is non-null.
		_configureRecyclerView();
		
		if(uiTrackShuttleButton != null) uiTrackShuttleButton.setText(Translations.translate("Click here to Track My Shuttle", "lHITrackMyShuttle"));
		UIHelper.makeVisible(uiTrackShuttleLayout, true);
		UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
		PostHelper.onCreate(this);
	}
	
	private void _configureRecyclerView() {
	    rvView = (RecyclerView) this.findViewById(R.id.uiSliderHorizontalListView);
	    LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
	    rvView.setLayoutManager(llm);
	    
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvView.setLayoutManager(mLayoutManager);
        
	    rvAdapter = new RVAdapter(this);
	    rvView.setAdapter(rvAdapter);
	}
	
	@Override
	public void onRVDateChange(Date updatedDate) {
	    if(rvAdapter == null) return;
	    
	    // The slider picks the date:
	    rvAdapter.setSelectedDate(updatedDate);
	    
	    // Refresh the display of events:
	    _updateItems();
	    listViewAdapter.notifyDataSetChanged();
	}

	@Override protected void onPause() {
		LogHelper.debug(true,this,"onPause","called");
		super.onPause();
	}
	@Override protected void onResume() {
		LogHelper.debug(true,this,"onResume","called");
		// Order matters: _configureData sets theme and a fresh items list that the next steps
		// fill, and _configureUI then wraps that list in a new adapter.
		_configureData();
		_updateData();
		_updateSliderDates();
		_configureUI();
		_configureDrawerData();
		_configureDrawerUI();
		super.onResume();
	}
	@Override protected void onDestroy() {
		LogHelper.debug(true,this,"onDestroy","called");
		// Undoes the headers _updateLocation put on this theme's stop objects, which are shared
		// with other screens.
		LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(theme));
		// Clearing the saved stop means the next visit picks the nearest stop again; a rotation keeps it.
		if(tab != null && !isChangingConfigurations()) tab.setSelectedBusLocationGUID(null);
		System.gc();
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

	// USER INTERFACE
	//
	public void uiListView_onItemClick(ListView _listView, Object _item) {
		LogHelper.debug(true,this,"uiListView_onItemClick","CLICKED","_listView=",_listView,"_item=",_item);
		if(_item instanceof Location) {
			Intent intent = new Intent();
			intent.setClass(this, ActivityHIBusSelect.class);
			startActivity(intent);
		} else if(_item instanceof HIScheduleItem) {
			HIScheduleItem scheduleItem = (HIScheduleItem)_item;
			JSONObject d = scheduleItem.getD();
			Intent intent = new Intent();
			intent.putExtra("IKEY_LOCATION_GUID", this.location.getGUID());
			intent.putExtra("IKEY_LINE", scheduleItem.getTitle());
			intent.putExtra("IKEY_EVENT_TIMES", scheduleItem.getString("event_times",""));
			intent.putExtra("IKEY_EVENT_TIME", scheduleItem.getInt("event_time",0));
			intent.putExtra("IKEY_SORT",ItemJSON.getLong(d,"sort",-1L));
			intent.setClass(this, ActivityHIBusDetail.class);
			startActivity(intent);
		} else {
			LogHelper.error(true,this,"uiListView_onItemClick","unexpected type for _item","class=",_item.getClass());
		}
	}
    /**
     * Builds fourteen dates at day offsets 0 to 13 and gives them to the slider, then refills the
     * list.
     */
    protected void _updateSliderDates() {
        DateHelper.isoFormatDate(null);
        List<Date> items = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            items.add(DateHelper.addDays(null, i));
        }
        if (rvAdapter != null) {
            // set RV Slider items. (The RVAdapter needs to be initialized BEFORE calling this)
            rvAdapter.setItems(items);
        }
        _updateItems();
    }
    /**
     * When the theme is missing this returns before creating items, so on a first run items stays
     * null and _configureUI stops at its null check.
     */
    protected void _configureData() {
        theme = HIHelper.getThemeByTitle("Bus Schedule");
        if(theme == null) { LogHelper.error(true,this,"getTheme","UNEXPECTED MISSING THEME=","Bus Schedule"); return; }
        DAB.analyticsTrackGeneral("Bus");
        DAB.analyticsTrackTheme(theme);
        items = new ArrayList<>();
    }
	protected void _updateData() {
		_updateLocation();
		_updateItems();
	}
	/**
	 * Example: with no saved GUID and three stops, they are sorted by distance and then title, and
	 * the first gets the "select your stop" header; with no stops at all, location keeps its
	 * previous value.
	 */
	protected void _updateLocation() {
		if(tab == null) return;
		if(theme == null) return;
		String guid = tab.getSelectedBusLocationGUID();
		if(guid == null) {
			// select nearest location
			ArrayList<Location> options = new ArrayList<Location>();
			options.addAll(HIHelper.getLocationsForTheme(theme));
			LocationHelper.sortByDistanceTitle(options);
			if(options.size() > 0) {
				this.location = (LocationDB)options.get(0);
				this.location.setSectionHeader(Translations.translate("Please select your shuttle stop", "lHISelectYourStop"));
			}
		} else {
			// use saved location
			this.location = (LocationDB)HIHelper.getLocationByGUID(guid);
			if(this.location != null) this.location.setSectionHeader(Translations.translate("Your selected shuttle stop is:", "lHIYourSelectedBusStop"));
		}
		if(this.location == null) LogHelper.error(true,this,"unexpected no lineLocation");
	}
	/**
	 * Clears and refills the shared list; on any missing tab, stop or theme it returns first and
	 * leaves the old rows in place.
	 */
	protected void _updateItems() {
		if(tab == null) return;
		if(location == null) return;
		if(theme == null) return;

		this.items.clear();
        // With no slider adapter the date passed is null; the resulting flag selects today's
        // schedule and turns on the Green route cut-off below.
        boolean today = DateHelper.isToday(rvAdapter != null ? rvAdapter.selectedDate : null);
        int hh = DateHelper.getHour(null); // HH - Hour in day (0-23)
        int mm = DateHelper.getMinute(null); // mm - Minute in hour
        // Example: a sort value of D*10000+730 passes the day filter only when intizeYMD of the
        // selected date equals D, because integer division drops the last four digits.
        for(JSONObject d : HIScheduleItem.getEventSchedule(this.location, today)) {
            // only the picked day's departures ("sort" begins with the day); "All Days" keeps them all
            if(rvAdapter != null && !DateHelper.isEpoch(rvAdapter.selectedDate) && ItemJSON.getLong(d, "sort", -1L) / 10000 != DateHelper.intizeYMD(rvAdapter.selectedDate)) continue;
            HIScheduleItem event = new HIScheduleItem(d, true);
			
            // Cut-off example with today set: 22:44 is kept, 22:45 and 23:10 are dropped, 6:59 is
            // dropped and 7:00 is kept; on other days nothing is dropped.
            String routeTitle = ItemJSON.getString(d, "title", null);
            // the Green Shuttle Route is only in service 7am-10.45pm
            if(StringHelper.isSame(routeTitle, "Green Shuttle Route") && today && (hh < 7 || hh > 22 || (hh == 22 && mm >= 45))) {
                continue;
            }
			
            this.items.add(event);
        }
		// Sorting comes before the header loop so the header lands on the first departure left
		// after filtering.
		HIScheduleItem.filterAndSortScheduleItems(this.items, null);
		// the first schedule item gets the section header
		for(AbstractItem item : this.items) {
			if(item instanceof HIScheduleItem) {
				((HIScheduleItem)item).sectionHeader = Translations.translate("The next shuttle is timetabled to depart at:", "lHINextBusDeparts");
				break;
			}
		}
		// Inserted after sorting so the sort cannot move the stop row away from the top.
		this.items.add(0, location); // the selected stop is shown at the top of the list
	}

	/**
	 * A new list adapter is made on every resume and bound to the current items list; distance
	 * stays visible while icon and summary are hidden.
	 */
	protected void _configureUI() {
        HIHelper.setupBackgroundView(this, uiView);
		if(uiListView == null) { LogHelper.error(true,this,"_configureUI","unexpected uiListView=null"); return; }
		if(theme == null) { LogHelper.error(true,this,"_configureUI","unexpected theme=null"); return; }
		if(items == null) { LogHelper.error(true,this,"_configureUI","unexpected locations=null"); return; }
		listViewAdapter = new ITTAdapter(R.layout.hi_item_transit,this,items,null);
		StandardGraphics standardStyles = new StandardGraphics();
		standardStyles.setIconHidden(true);
		standardStyles.setSummaryHidden(true);
		standardStyles.setDistanceHidden(false);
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
	
	/**
	 * Example: with a saved GUID the same stop is found again and nothing happens; with no saved
	 * GUID, a new nearest stop makes the list rebuild and the adapter invalidate.
	 */
	public void onPostLocationUpdated(Intent intent) {
		if(location == null) return;
		if(listViewAdapter == null) return;
		String originalGUID = location.getGUID();
		_updateLocation();
		// location becomes null only when a saved GUID no longer resolves; an empty stop list
		// keeps the old stop.
		if(location == null) return;
		if(StringHelper.isSame(originalGUID, location.getGUID())) return;
		_updateItems();
		listViewAdapter.notifyDataSetInvalidated();		
	}

	public void uiTrackShuttleButton_onClick(Button _button) {
		HIHelper.goExternalWeb(this, "https://shuttle-tracker.example/a/resort/q");
	}

	// uiRightButton callback_button pattern - e.g. edit, settings, help, search
	public void uiRightButton_onClick(Button _button) {
		// Opens the bus map from the right-hand nav button, which _configureUI makes visible.
		HIHelper.goBusMap(this);
	}


}
