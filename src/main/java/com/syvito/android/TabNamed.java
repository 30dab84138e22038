/*
 * Tab bound to one theme chosen by name in the page config. Each lookup resolves that name through
 * ThemeManagerDB. The result decides which activity startActivity opens, which locations the tab
 * lists and which list adapter it uses. Event themes get their own cached location list and a
 * lazily built events adapter, while other themes fall through to AbstractTab. The cached list is
 * dropped on construction and after each launch, so every launch reloads it.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.clients.ActivityRTList;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.List;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabNamed extends AbstractTab
{
	public static final String TAB_ID = "ThemesNamedTab";

	// TODO make private
	public String theme_name; 

	public TabNamed(JSONObject page)
	{
		super(page, R.drawable.top_themes);
		// The name comes from the page's "theme" key, falls back to its "title" key, and is null
		// when both are absent.
		theme_name = ItemJSON.getString(page, "theme", ItemJSON.getString(page,  "title", null));
		locations = null;
		headerd=null;
	}

	
	private Theme getNamedTheme()
	{
		ThemeManagerDB theme_manager = ThemeManagerDB.instance();
		// Looked up again on every call rather than kept, so each caller sees what the manager
		// holds at that moment.
		Theme theme = theme_manager.getThemeByTitle(theme_name);
		if (theme==null)
		{
			LogHelper.error(true, this, "getNamedTheme: theme not found", "theme_name=", theme_name);
			theme=null;
		}
		return theme;
	}
	
	@Override
	public void startActivity(Activity parentx)
	{
		Intent intent = new Intent();
		intent.setClass(parentx, ActivityLocationsTab.class);
		intent.putExtra("AbstractTab.title", getTitle());
		
		// The target stays ActivityLocationsTab unless a branch below replaces it, so a missing
		// theme, or a plain theme with no region or subthemes, opens the locations tab.
		Theme theme = getNamedTheme();
    	LogHelper.debug(true, this, "startActivity", "theme=",theme);
    	if (theme!=null)
    	{
    		// RT mode is checked first and wins over the region and subtheme cases.
    		if (App.instanceApp.isRT())
    		{
    			intent.setClass(parentx, ActivityRTList.class);
    			setTheme(theme);
    		}
    		else if (theme.isRegion())
			{
    			setThemeDetails(theme,null,theme.getThemesInThisRegion());
				intent.setClass(parentx, ActivityThemesList.class);
			}
			else if (theme.hasSubthemes())
			{
				setThemeDetails(theme,null,theme.getSubthemesUsingSuperthemes(null));
				intent.setClass(parentx, ActivityThemesList.class);
			}
			else
			{	// - otherwise the results list will pop up
				setThemeDetails(theme,null,null);
			}
    	}
    	else
    	{
    		LogHelper.error(this, "this.getNamedTheme is NULL -- very very bad");
    	}
        
        parentx.startActivity(intent);
        // Clearing the cache after launch makes the next _getLocations call rebuild the event list
        // for the theme just set; headerd is reset alongside it.
        locations = null;
        headerd=null;
        makeCurrentTab();
	}
	/* (non-Javadoc)
	 * @see com.syvito.android.AbstractTab#isOK()
	 */
	@Override
	public boolean isOK()
	{
		// Short-circuit order checks that the database exists and is ready before the theme is
		// looked up.
		return DAB.instance!=null && DAB.instance.isReady() && getNamedTheme()!=null;
	}
	//*************************************
	//-- only locations of the wanted type that carry the named theme
	//*************************************
	@Override
	public boolean isNavigationSupportedForLocation(Location location)
	{
		// The wanted type comes from the page's "ltype" key and defaults to "listing". A location
		// of any other type is rejected before the theme lookup.
		String desired_ltype = getString("ltype", "listing"); 
		if (!StringHelper.isSame(location.ltype(), desired_ltype))
		{
			return false;
		}
		Theme theme = getNamedTheme();
		return theme != null &&  location.hasTheme(theme);
	}


	//*************************************
	//** DATA
	//*************************************
	private List<Location> locations;
	
	@Override
	protected List<Location> _getLocations()
	{
		List<Location> loc_items=null;
		
		Theme theme = getNamedTheme();
		// Only event themes use this tab's own cached list; a missing theme or any other kind uses
		// AbstractTab's loading.
		if (theme!=null && theme.isEvent())
		{
			loc_items = _getLocationsForEvents(theme);
		}
		else
		{
			loc_items  = super._getLocations();
		}
		return loc_items;
	}
	//*************************************
	//*************************************
	private List<Location> _getLocationsForEvents(Theme theme)
	{
		// Filled on first use and kept until the constructor or startActivity sets it back to
		// null.
		if (locations==null)
		{
			locations = super.getLocationsForEventTheme(theme);
		}
		return locations;		
	}

	//*************************************
	//** DATA for grid adpater
	//*************************************
	private AbstractTab.ItemAdapterForEventsTab itemAdapterForEventsTabInstance = null;
	@Override
	public AbstractItemAdapter getLocationsListItemAdpater() 
	{
		Theme theme = getNamedTheme();
		if (theme!=null && theme.isEvent())
		{
			// One events adapter per tab, created on first request and reused afterwards.
			if (itemAdapterForEventsTabInstance==null)
			{
				itemAdapterForEventsTabInstance = new AbstractTab.ItemAdapterForEventsTab();
			}
			return itemAdapterForEventsTabInstance;
		}
		else
		{
			return super.getLocationsListItemAdpater();
		}
	}
}
