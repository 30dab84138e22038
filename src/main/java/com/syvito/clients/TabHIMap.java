/*
 * Defines the map tab, which launches ActivityHIMap with no extras and then marks itself current.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIMap extends AbstractTab
    {
    static public final String TAB_ID = "HIMapTab";
    
    public TabHIMap(JSONObject options)
        {
        super(options,R.drawable.top_youtube);
        }

    @SuppressWarnings("unused")
    protected TabHIMap(JSONObject options, int ix)
        {
        super(options,ix);
        }
  
    @Override
    public void startActivity(Activity sourceActivity)
        {
        Intent it = new Intent();
        // Unlike the menu tabs, no title or image path is passed, so ActivityHIMap receives a bare
        // Intent.
        it.setClass(sourceActivity, ActivityHIMap.class);
        sourceActivity.startActivity(it);
        // Called after startActivity, in the same order as the other launching tabs.
        makeCurrentTab();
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
