/*
 * Tab that groups themes whose titles are listed in the tab JSON. On launch it looks up each title
 * in the theme database; one match opens the locations tab on that theme, several open the themes
 * list, and none opens nothing. It is available only when DAB is ready and at least one title is
 * listed.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

public class TabMobile extends AbstractTab {
	public static final String TAB_ID="MobileTab";
	public ArrayList<String> include_titles = new ArrayList<String>();
	String ltype="listing";

	public TabMobile(JSONObject jsonObject){
		super(jsonObject, R.drawable.top_themes);

		// "includes" holds the titles of the themes shown by this tab
		JSONArray array = ItemJSON.getJSONArray(jsonObject, "includes");
		if(array!=null)for(int i=0;i<array.length();i++){
			String title = ItemJSON.getString(array, i, null);
			// Empty titles are skipped.
			if(StringHelper.isNotEmpty(title))include_titles.add(title);
		}
		
		headerd = null;
	}
	
	@Override
	public void startActivity(Activity caller) {
		Intent intent = new Intent();
		intent.setClass(caller, ActivityLocationsTab.class);
		intent.putExtra("AbstractTab.title", getTitle());

		ArrayList<Theme> themes = new ArrayList<Theme>();
		for(String title : include_titles){
			Theme theme = ThemeManagerDB.instance().getThemeByTitle(title);
			if(theme!=null)themes.add(theme);
		}

		// Returns without starting an activity or becoming current when no title matched.
		if(themes.size()==0)return;
		if(themes.size()==1) setThemeDetails(themes.get(0),null,null);
		else{
			// Passes the tab's current theme field along with the matched list.
			setThemeDetails(theme, null, themes);
			intent.setClass(caller, ActivityThemesList.class);
		}
		
		caller.startActivity(intent);
		headerd = null;
		makeCurrentTab();
	}

	@Override
	public boolean isOK() {
		if(!(DAB.instance!=null && DAB.instance.isReady()))return false;
		if(include_titles!=null && include_titles.size()>0)return true;
		return false;
	}
	
	/**
	 * Navigation is not offered for any location.
	 */
	@Override public boolean isNavigationSupportedForLocation(Location location){return false;}
}
