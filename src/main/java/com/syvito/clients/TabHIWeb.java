/*
 * Shows a configured web page when its tab is chosen. It requires a non-empty 'url', then either
 * hands the link to HIHelper.goExternalWeb or opens ActivityHIWeb with the url, tab title and
 * image path as extras. isOK and needsDB both always return true.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * A tab with the passed information.
 * 
 */
public class TabHIWeb extends AbstractTab {

	public static final String TAB_ID = "HIWebTab";

	public TabHIWeb(JSONObject config) {
		super(config, R.drawable.top_youtube);
	}

	protected TabHIWeb(JSONObject config, int id) {
		super(config, id);
	}

	/* (non-Javadoc)
	 * @see com.syvito.android.AbstractTab#startActivity(android.app.Activity)
	 */
	@Override
	public void startActivity(Activity parent) {
	    String url = getString("url", null);
	    // Without a url, an error is logged and nothing opens, so makeCurrentTab is not called
	    // either.
	    if (StringHelper.isEmpty(url)) {
	      LogHelper.error(true, this, "startActivity", TAB_ID + " requires 'url' -- missing or empty");
	      return;
	    }
	    // Any non-zero 'openLinksInBrowser' takes the external route, which also returns before
	    // makeCurrentTab.
	    if (getInt("openLinksInBrowser", 0) != 0) {
	      HIHelper.goExternalWeb(parent, url);
	      return;
	    }
		Intent i = new Intent();
		i.setClass(parent, ActivityHIWeb.class);
		i.putExtra("IKEY_URL", url);
		i.putExtra("IKEY_TITLE", getTitle());
		i.putExtra("IKEY_IMAGE_PATH", 
				     StringHelper.unnulled(getString("imagePath", null)));
		parent.startActivity(i);
		makeCurrentTab();
	}

	/* (non-Javadoc)
	 * @see com.syvito.android.AbstractTab#isOK()
	 */
	@Override
	public boolean isOK() { return true; }

	@Override
	public boolean needsDB() {
		return true;
	}

}
