/*
 * Defines a listings tab that turns its theme option into a Theme through HIHelper and hands that
 * Theme to HIHelper.goTheme. getTheme does the lookup, and startActivity relies on it returning
 * null for an unknown title.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;

import org.jsonx.JSONObject;

public class TabHIListings extends AbstractTab
    {
    static public final String TAB_ID = "HIListingsTab";


    public TabHIListings(JSONObject options)
        {
        super(options,R.drawable.top_youtube);
        }

    @SuppressWarnings("unused")
    protected TabHIListings(JSONObject options, int ix)
        {
        super(options,ix);
        }

    @Override
    public void startActivity(Activity sourceActivity)
        {
        Theme theme = getTheme();
		// An unresolved theme stops here, so no screen opens and the tab is not made current.
		if (theme == null) return;

		HIHelper.goTheme(sourceActivity, theme);
		makeCurrentTab();
        }

    @Override
	public Theme getTheme()
		{
        // Entries built with this tab's id in TabHIMainOptions put a title such as Sleep under
        // this same theme key.
        final String themeTitle = getString("theme", null);
		final Theme theme = HIHelper.getThemeByTitle(themeTitle);
		if (theme==null)  
            {
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=",themeTitle);
			return null;
            }
		return theme;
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
