/*
 * Defines the home tab, which starts no activity, does not mark itself current and reports needing
 * no database.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIHome extends AbstractTab
    {
    static public final String TAB_ID = "HIHomeTab";

    public TabHIHome(JSONObject options)
        {
        super(options,R.drawable.top_youtube);
        }

    @SuppressWarnings("unused")
    protected TabHIHome(JSONObject options, int ix)
        {
        super(options,ix);
        }
    
    /**
     * makeCurrentTab is not called here, as in TabHIRate, so launching this tab has no effect
     * beyond returning.
     */
    @Override
    public void startActivity(Activity sourceActivity)
        {
        // nothing to start for this tab
        return;
        }

	@Override
	public boolean needsDB()
	    {
	    // The only tab among these files whose needsDB returns false.
	    return false;
	    }

	@Override
	public boolean isOK() {
		return true;
	}	

    }
