/*
 * Tab that holds a list of child tabs and opens ActivitySubtabs with its title. It is usable only
 * when that list has at least one entry, and it needs no database.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabSubtabs extends AbstractTab
{
	//*************************************
	//*************************************
	protected ArrayList<AbstractTab> items;

	public TabSubtabs(JSONObject page)
	{
		super(page, R.drawable.top_youtube);
		if (items==null)
		{
			items = new ArrayList<AbstractTab>();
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
			// This tab becomes current before ActivitySubtabs is launched, whereas TabRegions and
			// TabThemes launch first and then make themselves current.
			makeCurrentTab();
			Intent intent = new Intent();
			intent.setClass(parentx, ActivitySubtabs.class);
			intent.putExtra("AbstractTab.title", getTitle());
			parentx.startActivity(intent);
	}
	@Override
	public boolean needsDB() 
	{
		return false;
	}
}
