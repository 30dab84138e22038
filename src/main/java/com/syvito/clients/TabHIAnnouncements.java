package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that opens ActivityHIAnnouncements. It reports needsDB as true.
 */
public class TabHIAnnouncements extends AbstractTab
	{
	public static final String TAB_ID = "HIAnnouncementsTab";

	protected TabHIAnnouncements(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabHIAnnouncements(JSONObject jsonx)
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
		intent.setClass(A, ActivityHIAnnouncements.class);
		// The tab's "imagePath" setting goes to the activity under IKEY_IMAGE_PATH, passed through
		// StringHelper.unnulled as a one-element array.
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(new String[] { getString("imagePath", null) }));
		A.startActivity(intent);
		this.makeCurrentTab();
		}
		
	}
