/*
 * Defines the rating tab, which hands the launching activity to HIHelper.rateOnAppStore instead of
 * starting an activity of its own.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIRate extends AbstractTab
    {
    static public final String TAB_ID = "HIRateTab";


    public TabHIRate(JSONObject options)
        {
        super(options,R.drawable.top_youtube);
        }

    @SuppressWarnings("unused")
    protected TabHIRate(JSONObject options, int ix)
        {
        super(options,ix);
        }

    @Override
    public void startActivity(Activity sourceActivity)
        {
        // No makeCurrentTab call follows, unlike in the map and menu tabs.
        HIHelper.rateOnAppStore(sourceActivity);
        }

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
