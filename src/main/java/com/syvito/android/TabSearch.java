/*
 * Opens a search over locations. The activity gets the tab title and an is_search flag set to
 * true. After each launch a new ThemeSearch becomes this tab's theme, and then the tab is made
 * current.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ThemeSearch;
import com.syvito.helper.LogHelper;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabSearch extends AbstractTab
{
	public static final String TAB_ID = "SearchTab";

	//*************************************
	//*************************************
	public TabSearch(JSONObject page)
	{
		super(page, R.drawable.top_search);
	}
	
	//*************************************
	//*************************************
	@Override
	public void startActivity(Activity parentx)
	{
			boolean is_search = true;
			LogHelper.debug(true, this, "AbstractTab.IKEY_IS_SEARCH=",is_search);
			Intent intent = new Intent();
			// FK mode uses the plain locations list and other modes use the tabbed locations
			// activity, the same choice TabNearby makes.
			if (App.instanceApp.isFK())
			{
				intent.setClass(parentx, ActivityLocationsList.class);
			}
			else
			{
				intent.setClass(parentx, ActivityLocationsTab.class);
			}
			intent.putExtra("AbstractTab.title", getTitle());
			
			intent.putExtra("AbstractTab.is_search", is_search);
			parentx.startActivity(intent);
			
			theme = new ThemeSearch();
    		makeCurrentTab();
	}
	
	@Override
	public String getNoResultsMessage()
	{
		// Overrides the no-results text with one worded for searches.
		return "No Matches";
	}
	
	/* (non-Javadoc)
	 * @see com.syvito.android.AbstractTab#isSearch()
	 */
	@Override
	public boolean isSearch()
	{
		boolean flag = false;
		return flag;
	}
}
