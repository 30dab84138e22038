/*
 * Starts ActivityFKHome as the root of a fresh task and then marks itself current; it reports
 * needsDB false.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabFKHome extends AbstractTab
	{	
	public static final String TAB_ID = "FKHomeTab";


	protected TabFKHome(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabFKHome(JSONObject jsonx)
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
		intent.setClass(A, ActivityFKHome.class);
		// NEW_TASK together with CLEAR_TASK removes every activity already in the task, the caller
		// included, so Back from the home screen does not return to earlier screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		A.startActivity(intent);
		this.makeCurrentTab();
		}

	}
