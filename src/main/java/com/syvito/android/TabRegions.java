/*
 * Tab whose theme browser starts from the region themes. _getRootThemes supplies ThemeManagerDB's
 * region list as the top level, and startActivity opens ActivityThemesList with the tab title and
 * then makes this tab current.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;

import java.util.List;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabRegions extends AbstractTab
{
	public static final String TAB_ID = "ThemesRegionTab";

	//*************************************
	//*************************************
	public TabRegions(JSONObject page)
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
		// Returned as the manager gives it, with no sorting here, unlike TabThemes, which sorts
		// its roots.
		themes = theme_manager.themes_for_regions();
		return themes;
	}
	//*************************************
	//*************************************
	@Override
	public void startActivity(Activity parentx)
	{
		Intent intent = new Intent();
		intent.setClass(parentx, ActivityThemesList.class);
		intent.putExtra("AbstractTab.title", getTitle());
		parentx.startActivity(intent);
		makeCurrentTab();
	}
}
