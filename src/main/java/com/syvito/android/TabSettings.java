/*
 * Settings tab that opens ActivitySettingsList and works without the database. Its settings list
 * is static: it is built on the first construction and shared by later instances. A
 * SettingsSMFacebook is added only if its isValid check passes, and then the list is sorted. The
 * tab counts as usable only while that list is non-empty.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabSettings extends AbstractTab
{
	public static final String TAB_ID = "SettingsTab";
	protected static ArrayList<Settings> items;
	//*************************************
	//*************************************
	public TabSettings(JSONObject page)
	{
		super(page, R.drawable.top_settings);
		// Later constructions skip this block, so validity is judged once, at the first
		// construction.
		if (items==null)
		{
			items = new ArrayList<Settings>();
			Settings settings  = new SettingsSMFacebook();
			if (settings.isValid())
			{
				items.add(settings);
			}
			Collections.sort(items, new Settings.SettingsComparitor());
		}
	}
	//*************************************
	//*************************************
	@Override
	public boolean isOK()
	{
		return items.size()>0;
	}
	//*************************************
	//*************************************
	@Override
	public void startActivity(Activity parentx)
	{
			Intent intent = new Intent();
			intent.setClass(parentx, ActivitySettingsList.class);
			intent.putExtra("AbstractTab.title", getTitle());
			parentx.startActivity(intent);
	}
	@Override
	public boolean needsDB() 
	{
		return false;
	}
}
