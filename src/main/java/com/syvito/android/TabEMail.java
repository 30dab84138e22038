/*
 * Mail tab built on TabPhone, where only the launch differs: it sends a send-to intent with the
 * mailto scheme.
 */
package com.syvito.android;

import android.app.Activity;

import org.jsonx.JSONObject;

//*************************************
// the phone tab's sibling: opens a mail to the tab's "email" address
//*************************************
public class TabEMail extends TabPhone
{
	public static final String TAB_ID = "EMailTab";

	//*************************************
	//*************************************
	public TabEMail(JSONObject page)
	{
		super(page);
	}
	//*************************************
	//*************************************
	@Override
	public void startActivity(Activity parentx)
	{
		// A tab without an "email" key passes an empty string as the address.
		startActivity(parentx, android.content.Intent.ACTION_SENDTO, "mailto:", getString("email",""), "E-Mail");
	}
}
