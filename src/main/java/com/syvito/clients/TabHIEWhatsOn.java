/*
 * Staff variant of the what's-on tab. It overrides the launch to open ActivityHIEWhatsOn, marks
 * itself current, reports isOK and needsDB true, and keeps a currentTheme that other code sets.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;

import org.jsonx.JSONObject;

public class TabHIEWhatsOn extends TabHIWhatsOn
	{
	public static final String TAB_ID = "HIEWhatsOnTab";


	protected TabHIEWhatsOn(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabHIEWhatsOn(JSONObject jsonx)
		{
		super(jsonx, R.drawable.top_youtube);
		}


	@Override
	public boolean isOK()
		{
		return (true);
		}

	@Override
	public boolean needsDB()
		{
		return (true);
		}

	@Override
	public void startActivity(Activity A)
		{
		Intent intent = new Intent();
		intent.setClass(A, ActivityHIEWhatsOn.class);
		A.startActivity(intent);
		this.makeCurrentTab();
		}
	/**
	 * Null until setCurrentTheme is called; startActivity neither reads nor changes it.
	 */
	private Theme currentTheme;
	
	public void setCurrentTheme(Theme currentTheme)
    	{
        this.currentTheme = currentTheme;
    	}
		
	public Theme getCurrentTheme()
		{
		return(this.currentTheme);
		}
	}
