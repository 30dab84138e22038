/*
 * Theme-browsing tab for listings. Its root themes are ThemeManagerDB's listing themes sorted by
 * Theme.ThemeOrderComparator. startActivity opens ActivityThemesList with the tab title and makes
 * this tab current. Navigation is offered only for locations of the configured type.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import java.util.Collections;
import java.util.List;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabThemes extends AbstractTab
{
	public static final String TAB_ID = "ThemesListingTab";

	//*************************************
	//*************************************
	public TabThemes(JSONObject page)
	{
		super(page, R.drawable.top_themes);
	}
	//*************************************
	//*************************************
	@Override
	public List<Theme> _getRootThemes()
	{
		List<Theme> themes;
		ThemeManagerDB theme_manager = ThemeManagerDB.instance();
		// Collections.sort then reorders the returned list in place before it is handed on.
		themes= theme_manager.themes_for_listings(false);
		Collections.sort(themes,new Theme.ThemeOrderComparator());
		return themes;
	}
	//*************************************
	//*************************************
	@Override
	public void startActivity(Activity parentx)
	{
		Intent intent = new Intent();
		intent.putExtra("AbstractTab.title", getTitle());
	    intent.setClass(parentx, ActivityThemesList.class);
		parentx.startActivity(intent);
		makeCurrentTab();
	}

	//*************************************
	//-- this is the TabThemes
	//-- here is is listing only
	//*************************************
	@Override
	public boolean isNavigationSupportedForLocation(Location location)
	{
		boolean isOK = true;
		// Only the location type is checked, with the page's "ltype" key defaulting to "listing".
		// Unlike TabNamed, no theme membership is required.
		String desired_ltype = getString("ltype", "listing"); 
		if (!StringHelper.isSame(location.ltype(), desired_ltype))
		{
			isOK = false;
		}
		return isOK;
	}

}
