package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabEMail extends AbstractTab
{
	public static final String TAB_ID = "EMailTab";

	//*************************************
	//*************************************
	public TabEMail(JSONObject page)
	{
		super(page, R.drawable.top_share);
	}
	//*************************************
	//*************************************
	@Override
	public boolean isOK()
	{
		return true;
	}
	//*************************************
	//*************************************
	@Override
	public void startActivity(Activity parentx)
	{
		String address = getString("email","");
		try
		{
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"+address));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			parentx.startActivity(intent);
		}
		catch (Exception e)
		{
			// If no activity can send mail, the address is shown in a plain dialog instead.
			AlertDialog dialog = new AlertDialog.Builder(parentx).create();
			dialog.setTitle("E-Mail");
			dialog.setMessage(address);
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
