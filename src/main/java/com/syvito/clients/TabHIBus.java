/*
 * Opens the bus timetable screen with the configured image path and keeps the currently selected
 * bus location GUID. On each launch, a non-empty "_closest" value in the tab's data replaces that
 * selection before the activity starts.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIBus extends AbstractTab
	{
	public static final String TAB_ID = "HIBusTab";

	public static final String THEME_NAME = "Bus Schedule";

	protected TabHIBus(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabHIBus(JSONObject jsonx)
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
		intent.setClass(A, ActivityHIBus.class);
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(new String[] { getString("imagePath", null) }));
		
		// Example: if "_closest" is "g1", guid becomes "g1". If it is missing or empty, the guid
		// set earlier is kept.
		final String newGUID = this.getString("_closest", null);
		if (StringHelper.isNotEmpty(newGUID)) // to prevent clobbering it
	    	this.setSelectedBusLocationGUID(newGUID);
		
		A.startActivity(intent);
		this.makeCurrentTab();
		}
	
    /**
     * Package-visible, and null until set by startActivity or by setSelectedBusLocationGUID.
     */
    String guid;
	
	public void setSelectedBusLocationGUID(final String guid)
		{
		this.guid = guid;
		}
	
	public String getSelectedBusLocationGUID()
		{
		return(this.guid);
		}
	
	}
