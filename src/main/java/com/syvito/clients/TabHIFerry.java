/*
 * Defines the ferry-schedule tab, which launches ActivityHIFerry with the configured image path.
 * When a _closest option is present, it records that location GUID on the tab before launching.
 * The GUID is kept only in the guid field, not in the Intent, so callers read it through
 * getSelectedFerryLocationGUID.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIFerry extends AbstractTab
    {
    static public final String TAB_ID = "HIFerryTab";
    static public final String THEME_NAME = "Ferry Schedule";
    static public String
        IKEY_EVENT_DAYS = "event_days",
        IKEY_SORT = "sort";

    public TabHIFerry(JSONObject options)
        {
        super(options,R.drawable.top_youtube);
        }

    @SuppressWarnings("unused")
    protected TabHIFerry(JSONObject options, int ix)
        {
        super(options,ix);
        }

	@Override
	public void startActivity(Activity sourceActivity) {
		Intent it = new Intent();
		it.setClass(sourceActivity, ActivityHIFerry.class);
		it.putExtra("IKEY_IMAGE_PATH",StringHelper.unnulled(getString("imagePath",null)));
		// preselect the closest ferry location, if one was given
		String guid = getString("_closest",null);
		// Only a non-empty GUID overwrites the field, so an earlier selection survives a launch
		// without _closest.
		if (StringHelper.isNotEmpty(guid)) setSelectedFerryLocationGUID(guid);
		sourceActivity.startActivity(it);
		makeCurrentTab();
	}
	
	public void setSelectedFerryLocationGUID(String guid) {
		this.guid=guid;
	}
	
	public String getSelectedFerryLocationGUID() {
		return guid;
	}

	/**
	 * Stays null until set, then holds the last selected ferry location GUID.
	 */
	String guid;

	@Override
	public boolean needsDB()
	    {
	    return true;
	    }

	@Override
	public boolean isOK() {
		return true;
	}	

    }
