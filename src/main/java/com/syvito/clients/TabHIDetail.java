/*
 * Opens the listing for one location, found by title through HIHelper, and marks the tab current.
 * The title comes from the "locationTitle" setting or, failing that, from the tab's own title. It
 * reports needsDB true.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

import org.jsonx.JSONObject;

public class TabHIDetail extends AbstractTab
	{
	public static final String TAB_ID = "HIDetailTab";

	protected TabHIDetail(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabHIDetail(JSONObject jsonx)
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
		// falls back to the tab title when no location title is configured
		String locationTitle = this.getString("locationTitle", null);
		if (StringHelper.isEmpty(locationTitle))
			locationTitle = this.getTitle();

        // If no location has that title, a toast naming it is shown, an error is logged, and the
        // method returns before the tab is made current.
        final Location location = HIHelper.getLocationByTitle(locationTitle);
		if (location == null)
			{
			UIHelper.showMinorIssueToast(DAB.instance.getContext(),"Sorry, cannot find: " + locationTitle);
			LogHelper.error(true, this, "startActivity", "HIWebTab requires 'lineLocation' -- not found?");
			return;
			}

		// The tab is marked current only after a location was found and its listing opened.
		HIHelper.goListing(A, location, false);
		this.makeCurrentTab();
		}

	}
