/*
 * Launches ActivityFKNews and marks itself current. It also supplies its own location list: the
 * locations of the theme titled "News", ordered by LocationHelper.StartComparator.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.LocationHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;

import java.util.Collections;
import java.util.List;

import org.jsonx.JSONObject;

public class TabFKNews extends AbstractTab
	{
	public static final String TAB_ID = "FKNewsTab";


	protected TabFKNews(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabFKNews(JSONObject jsonx)
		{
		super(jsonx, R.drawable.top_youtube);
		}


	@Override
	public boolean isOK()
		{
		return (true);
		}

	@Override
	public boolean needsDB()
		{
		return (false);
		}

	@Override
	public void startActivity(Activity A)
		{
		Intent intent = new Intent();
		intent.setClass(A, ActivityFKNews.class);
		A.startActivity(intent);
		this.makeCurrentTab();
		}
	
	@Override
	protected List<Location> _getLocations() {
		final Theme theme = ThemeManagerDB.instance().getThemeByTitle("News");
		LogHelper.debug(true, this, "_getLocations", "called", "theme=", theme);
		if (theme == null)
			{
			LogHelper.debug(true, this, "_getLocations: SANITY ERROR: this.theme == null");
			return (null);
			}
		final List<Location> list = theme.getLocations();
		// Collections.sort reorders the list object returned by getLocations in place and expects
		// it to be non-null.
		Collections.sort(list, new LocationHelper.StartComparator());
        return(list);
	}

	
	}
