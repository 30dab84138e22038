/*
 * Launches ActivityCCSubmit and then marks itself current. It reports isOK true and needsDB false
 * without checking its configuration.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabCCSubmit extends AbstractTab
	{

	public static final String TAB_ID = "CCSubmit";

	protected TabCCSubmit(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabCCSubmit(JSONObject jsonx)
		{
		super(jsonx, R.drawable.top_html);
		}

	public String getURL()
		{
		// Returns the configured content_url, or null when the key is absent; startActivity does
		// not read it.
		return (getString("content_url", null));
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
		intent.setClass(A, ActivityCCSubmit.class);
		A.startActivity(intent);
		this.makeCurrentTab();
		}

	}
