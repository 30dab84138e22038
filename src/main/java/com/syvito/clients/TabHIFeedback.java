/*
 * Starts the feedback flow through HIHelper.sendFeedback; it reports needsDB false.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIFeedback extends AbstractTab
	{

	public static final String TAB_ID = "HIFeedbackTab";

	protected TabHIFeedback(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabHIFeedback(JSONObject jsonx)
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
		return (false);
		}
	
	@Override
	public void startActivity(Activity A)
		{
		// makeCurrentTab is not called, so the current tab stays as it was.
		HIHelper.sendFeedback(A);
		}

	}
