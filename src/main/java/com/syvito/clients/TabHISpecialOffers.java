/*
 * Opens ActivityHISpecialOffers when its tab is chosen, passing the configured image path as an
 * extra, then calls makeCurrentTab; isOK and needsDB both always return true.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * A tab with the passed information.
 */
public class TabHISpecialOffers extends AbstractTab {

	public static final String TAB_ID = "HISpecialOffersTab";

	public TabHISpecialOffers(JSONObject config) {
		super(config, R.drawable.top_youtube);
	}

	protected TabHISpecialOffers(JSONObject config, int id) {
		super(config, id);
	}

	/* (non-Javadoc)
	 * @see com.syvito.android.AbstractTab#startActivity(android.app.Activity)
	 */
	@Override
	public void startActivity(Activity parent) {
		Intent i = new Intent();
		i.setClass(parent, ActivityHISpecialOffers.class);
		// The 'imagePath' setting is read with a null default and passed through
		// StringHelper.unnulled before it becomes the IKEY_IMAGE_PATH extra.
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
