/*
 * Launches ActivityFKRegions and then marks itself current. Unlike the FK home, news and social
 * media tabs, it reports needsDB true.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabFKRegions extends AbstractTab
	{
	public static final String TAB_ID = "FKRegionTab";


	protected TabFKRegions(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabFKRegions(JSONObject jsonx)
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
		return (true);
		}

	@Override
	public void startActivity(Activity A)
		{
		Intent intent = new Intent();
		intent.setClass(A, ActivityFKRegions.class);
		// The launch is requested before the tab is marked current.
		A.startActivity(intent);
		this.makeCurrentTab();
		}

	}
