/*
 * Tab with fixed answers, isOK true and needsDB false, built from its JSON configuration with
 * top_youtube as the default icon.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIEHome extends AbstractTab
	{

	public static final String TAB_ID = "HIEHomeTab";

	/**
	 * Lets a subclass pass a different default icon.
	 */
	protected TabHIEHome(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabHIEHome(JSONObject jsonx)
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

		}

	}
