/*
 * Opens ActivityPrototype when its tab is chosen, then calls makeCurrentTab; isOK and needsDB both
 * always return true.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * A prototype test.
 */
public class TabPrototype extends AbstractTab {

	public static final String TAB_ID = "PrototypeTab";

	public TabPrototype(JSONObject config) {
		super(config, R.drawable.top_youtube);
	}

	protected TabPrototype(JSONObject config, int id) {
		super(config, id);
	}

	/* (non-Javadoc)
	 * @see com.syvito.android.AbstractTab#startActivity(android.app.Activity)
	 */
	@Override
	public void startActivity(Activity parent) {
		Intent i = new Intent();
		i.setClass(parent, ActivityPrototype.class);
		parent.startActivity(i);
		// The activity is started before makeCurrentTab is called, the same order the other tabs
		// use.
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
