/*
 * Changes only startActivity: it opens ActivityHIAnnouncements, passes the configured imagePath as
 * the IKEY_IMAGE_PATH extra, and then marks the tab current.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that opens ActivityHIAnnouncements; like the staff tab it extends, it reports needsDB as true.
 */
public class TabHIAnnouncements extends TabHIEAnnouncements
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
	public void startActivity(Activity A)
		{
		Intent intent = new Intent();
		intent.setClass(A, ActivityHIAnnouncements.class);
		// imagePath comes from this tab's own configuration and passes through
		// StringHelper.unnulled before it becomes the extra.
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(new String[] { getString("imagePath", null) }));
		A.startActivity(intent);
		this.makeCurrentTab();
		}
		
	}
