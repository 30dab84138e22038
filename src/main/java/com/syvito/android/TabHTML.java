/*
 * Tab that shows a web page or a local file, taken from "url" or else "content_path" in the tab
 * JSON, either in the system browser or in ActivityWelcome.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHTML extends AbstractTab {
	public static final String TAB_ID="HTMLTab";
	String url=null;
	
	public TabHTML(JSONObject jsonObject){super(jsonObject, R.drawable.top_html);}

	protected TabHTML(JSONObject jsonObject, int iconId){super(jsonObject, iconId);}

	public String getURL(){
		if(StringHelper.isEmpty(url))url=getString("url", null);
		if(StringHelper.isEmpty(url)){
			String s = getString("content_path", null);
			if(StringHelper.isNotEmpty(s))url="file://"+DAB.instance.getCurrentFile(s);
		}
		LogHelper.debug(true, this, "url=",url);
		return url;
	}
	
	/**
	 * Only local content needs the database.
	 */
	@Override public boolean needsDB(){
		String s = getString("content_path",null);
		return !StringHelper.isEmpty(s);
	}
	
	@Override public boolean isOK() {return !StringHelper.isEmpty(getURL());}

	@Override
	public void startActivity(Activity caller) {
		// Either flag sends the URL to the system browser through ACTION_VIEW.
		if(getBoolean("_open_with_browser", false) || getBoolean("openInBrowser", false)){
			caller.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getURL())));
		}else{
			Intent intent = new Intent();
			intent.setClass(caller, ActivityWelcome.class);
			intent.putExtra("AbstractTab.title", getTitle());
			intent.putExtra("AbstractTab.url", getURL());
			intent.putExtra("AbstractTab.is_white", true);
			caller.startActivity(intent);
		}
	}
}
