/*
 * Opens the regions screen: on start it finds the "Artisan Regions" theme by title, hands its
 * subthemes to the tab's theme details when found, launches the activity, then clears the shared
 * header and marks itself current.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabCBARegions extends AbstractTab {
	public static String TAB_ID = "CapeBretonRegionsTab";

	String theme_name = "Artisan Regions";
	String ltype  = "listing";
	
	public TabCBARegions(JSONObject info) {		
		super(info, R.drawable.top_themes);
	}

	/**
	 * Logs and returns null when no theme has that title, so callers must check.
	 */
	private Theme getNamedTheme() {
		Theme theme = ThemeManagerDB.instance().getThemeByTitle(theme_name);
		
		if (theme == null) {
			LogHelper.error(true, this, "getNamedTheme: theme not found", "theme_name=", theme_name);
			theme = null;
		}
		
		return(theme);
	}
	
	@Override
	public List<Theme> _getRootThemes() {
		return ThemeManagerDB.instance().themes_for_listings(false);
	}

	@Override
	public void startActivity(Activity activity) {
		Intent intent = new Intent();

		intent.putExtra("AbstractTab.title", "Artisan Regions");

		Theme theme = getNamedTheme();

		if (theme != null) {
			setThemeDetails(theme, null, theme.getSubthemesUsingSuperthemes(null));
		}

		intent.setClass(activity, ActivityCBARegions.class);
		
		activity.startActivity(intent);
		
		// Static header state shared by tabs, cleared after launching.
		AbstractTab.headerd = null;
		this.makeCurrentTab();
	}
	
}
