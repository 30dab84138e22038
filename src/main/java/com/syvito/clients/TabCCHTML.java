/*
 * Opens the configured content_url with a view intent, so the system chooses the app that handles
 * the link. The tab counts as usable only when that URL is non-empty.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabCCHTML extends AbstractTab
	{

	public static final String TAB_ID = "CCHTML";

	protected TabCCHTML(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabCCHTML(JSONObject jsonx)
		{
		super(jsonx, R.drawable.top_html);
		}

	public String getURL()
		{
		// Null when the configuration has no content_url key.
		return (getString("content_url", null));
		}

	@Override
	public boolean isOK()
		{
		return (!StringHelper.isEmpty(getURL()));
		}

	@Override
	public void startActivity(Activity A)
		{
		// Uri.parse is given whatever getURL returns, so isOK should hold first; this tab is not
		// marked current after launching.
		A.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getURL())));
		}

	@Override
	public boolean needsDB()
		{
		return (false);
		}

	}
