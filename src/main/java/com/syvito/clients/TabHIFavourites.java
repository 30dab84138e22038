/*
 * Hands navigation to HIHelper.goFavourites and then marks itself current. It reports needsDB
 * true, and isOK returns true.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIFavourites extends AbstractTab
	{
	public static final String TAB_ID = "HIFavouritesTab";


	protected TabHIFavourites(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabHIFavourites(JSONObject jsonx)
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
		HIHelper.goFavourites(A);
		// Marking happens after the helper call returns.
		this.makeCurrentTab();
		}

	}
