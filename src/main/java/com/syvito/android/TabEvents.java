/*
 * Tab for event locations. Launching resets the cached location list and header, takes the events
 * theme from the theme database, opens an events activity chosen by isFK, and makes this tab
 * current; locations are then loaded from that theme on first request. It is available only when
 * DAB is ready and an events theme exists.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.clients.ActivityFKEvents;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.Location;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabEvents extends AbstractTab {
	public static final String TAB_ID="EventsTab";
	
	public TabEvents(JSONObject jsonObject){super(jsonObject, R.drawable.top_events);}
	private List<Location> locations;
	private AbstractTab.ItemAdapterForEventsTab itemAdapterForEventsTabInstance=null;

	@Override
	public void startActivity(Activity a_activity) {
		theme = ThemeManagerDB.instance().theme_for_events();
		// Clearing the cache makes _getLocations reload for the newly fetched theme.
		locations = null;
		headerd = null;

		if(App.instanceApp.isFK()){
			Intent intent = new Intent();
			intent.setClass(a_activity, ActivityFKEvents.class);
			intent.putExtra("AbstractTab.title", getTitle());
			a_activity.startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(a_activity, ActivityLocationsList.class);
			intent.putExtra("AbstractTab.title", getTitle());
			a_activity.startActivity(intent);
		}
		
		makeCurrentTab();
	}
	
	@Override public boolean isOK() {
		// DAB.instance is null-checked first so isReady is never called on null.
		return DAB.instance!=null && DAB.instance.isReady() && ThemeManagerDB.instance().theme_for_events()!=null;
	}

	@Override protected List<Location> _getLocations(){
		// Loaded once per launch and kept until the next startActivity clears it.
		if(locations==null)locations=super.getLocationsForEventTheme(theme);
		return locations;
	}
	
	@Override public boolean isNavigationSupportedForLocation(Location location){
		if(StringHelper.isSame(location.ltype(), "event")==false)return false;
		return true;
	}
	
	@Override public AbstractItemAdapter getLocationsListItemAdpater(){
		// Created on first request and reused after that.
		if(itemAdapterForEventsTabInstance==null)itemAdapterForEventsTabInstance = new AbstractTab.ItemAdapterForEventsTab();
		return itemAdapterForEventsTabInstance;
	}
}
