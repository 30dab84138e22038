/*
 * Tab that opens ActivityShare with its title and needs no database. It is usable only when
 * App.instanceApp.hasSMComment() returns true, so that check alone decides whether it can be used.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabShare extends AbstractTab
{
	public static final String TAB_ID = "SMCommentTab";
	//*************************************
	//*************************************
	public TabShare(JSONObject page)
	{
		super(page, R.drawable.top_share);
	}
	
	//*************************************
	//*************************************
	@Override
	public boolean isOK()
	{
		return App.instanceApp.hasSMComment();
	}
	
	//*************************************
	//*************************************
	@Override
	public void startActivity(Activity parentx)
	{
			Intent intent = new Intent();
			intent.setClass(parentx, ActivityShare.class);
			intent.putExtra("AbstractTab.title", getTitle());
			parentx.startActivity(intent);
	}
	@Override
	public boolean needsDB() 
	{
		return false;
	}
}
