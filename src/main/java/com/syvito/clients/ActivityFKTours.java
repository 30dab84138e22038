package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityThemesList;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManager;
import com.syvito.helper.LogHelper;

/**
 * Driving tours: the tours theme of the current tab (its "theme", else its title). The tours
 * (its subthemes) are listed in the FK themes list, and a tour lists its stops. A tours theme
 * without subthemes has its locations listed instead.
 */
public class ActivityFKTours extends ActivityThemesList {

	@Override public void onCreate(Bundle savedInstanceState) {
		AbstractTab tab = AbstractTab.getCurrentTab();
		Theme theme = null;
		if (tab != null) {
			String themeTitle = tab.getString("theme", tab.getTitle());
			theme = ThemeManager.instance().getThemeByTitle(themeTitle);
			if (theme == null) {
				LogHelper.error(true, this, "onCreate", "not found", "theme=", themeTitle);
			} else if (theme.hasSubthemes()) {
				tab.setThemeDetails(theme, null, theme.getSubthemesUsingSuperthemes(null));
			} else {
				tab.setThemeDetails(theme, null, null);
			}
		}

		super.onCreate(savedInstanceState);

		if (theme != null && !theme.hasSubthemes()) {
			Intent intent = new Intent();
			intent.putExtra("AbstractTab.title", theme.getTitle());
			intent.setClass(this, ActivityLocationsList.class);
			startActivity(intent);
			finish();
		}
	}
}
