/*
 * Launches ActivityFKSocialMedia and then marks itself current. It reports isOK true and needsDB
 * false without reading its configuration.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabFKSocialMedia extends AbstractTab
	{
	public static final String TAB_ID = "FKSocialMediaTab";


	protected TabFKSocialMedia(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabFKSocialMedia(JSONObject jsonx)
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
		intent.setClass(A, ActivityFKSocialMedia.class);
		// The launch is requested before the tab is marked current.
		A.startActivity(intent);
		this.makeCurrentTab();
		}

	}
