package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabPhone extends AbstractTab
{
	public static final String TAB_ID = "PhoneTab";

	//*************************************
	//*************************************
	public TabPhone(JSONObject page)
	{
		super(page, R.drawable.top_share);
	}
	//*************************************
	//*************************************
	@Override
	public boolean isOK()
	{
		// Always available, even when no phone number is configured.
		return true;
	}
	//*************************************
	//*************************************
	@Override
	public void startActivity(Activity parentx)
	{
		// An empty number still opens the dialer with a bare "tel:" URI.
		startActivity(parentx, android.content.Intent.ACTION_DIAL, "tel:", getString("phone",""), "Phone");
	}
	//*************************************
	// opens scheme+uri with action in a new task; TabEMail opens its address the same way
	//*************************************
	protected void startActivity(Activity parentx, String action, String scheme, String uri, String title)
	{
		try
		{
			Intent intent = new Intent(action, Uri.parse(scheme+uri));
			// Starts the dialer (or mail app) in a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			parentx.startActivity(intent);
		}
		catch (Exception e)
		{
			// If no activity can take it, the number or address is shown in a plain dialog instead.
			AlertDialog dialog = new AlertDialog.Builder(parentx).create();
			dialog.setTitle(title);
			dialog.setMessage(uri);
			dialog.setButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}
	);
			dialog.show();
		}
	}
	@Override
	public boolean needsDB() 
	{
		return false;
	}
}
