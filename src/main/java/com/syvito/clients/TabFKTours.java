/*
 * Launches ActivityFKTours and then marks itself current. Like the regions tab, it reports needsDB
 * true.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabFKTours extends AbstractTab
	{
	public static final String TAB_ID = "FKToursTab";


	protected TabFKTours(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabFKTours(JSONObject jsonx)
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
		intent.setClass(A, ActivityFKTours.class);
		// The launch is requested before the tab is marked current.
		A.startActivity(intent);
		this.makeCurrentTab();
		}

	}
