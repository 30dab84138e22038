/*
 * Opens the nearby-locations view: a plain locations list in FK mode, otherwise the tabbed
 * locations activity, passing the tab title. Each launch installs a new ThemeNearby as the tab's
 * theme and then makes this tab current.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ThemeNearby;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabNearby extends AbstractTab
{
	public static final String TAB_ID = "TabNearby";

	//*************************************
	//*************************************
	public TabNearby(JSONObject page)
	{
		super(page, R.drawable.top_nearby);
	}
	
	//*************************************
	//*************************************
	@Override
	public void startActivity(Activity parentx)
	{
			Intent intent = new Intent();
			intent.putExtra("AbstractTab.title", getTitle());
			if (App.instanceApp.isFK())
			{
				intent.setClass(parentx, ActivityLocationsList.class);
			}
			else
			{
				intent.setClass(parentx, ActivityLocationsTab.class);
			}
			parentx.startActivity(intent);
			theme = new ThemeNearby();
    		makeCurrentTab();
	}
}
