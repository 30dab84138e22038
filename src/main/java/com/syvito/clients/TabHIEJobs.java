/*
 * Launches ActivityHIEJobs with the configured image path and then marks itself current; it
 * reports needsDB true. It also holds a Theme that other code sets through setCurrentTheme, and
 * exposes THEME_NAME as a public constant.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIEJobs extends AbstractTab
	{
	public static final String TAB_ID = "HIEJobsTab";

	public static final String THEME_NAME = "Positions Vacant";

	protected TabHIEJobs(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabHIEJobs(JSONObject jsonx)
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
		intent.setClass(A, ActivityHIEJobs.class);
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(new String[] { getString("imagePath", null) }));
		
		A.startActivity(intent);
		this.makeCurrentTab();
		}
	
	/**
	 * Null until setCurrentTheme is called; startActivity neither reads nor resets it.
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
