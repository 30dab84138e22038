/*
 * Opens ActivityHIWhatsOn when its tab is chosen, then calls makeCurrentTab, and holds a Theme
 * that callers set and read. isOK and needsDB both always return true.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;

import org.jsonx.JSONObject;

/**
 * A tab that opens the 'whats on' activity.
 */
public class TabHIWhatsOn extends AbstractTab {

	public static final String TAB_ID = "HIWhatsOnTab";

	public TabHIWhatsOn(JSONObject config) {
		super(config, R.drawable.top_youtube);
	}

	protected TabHIWhatsOn(JSONObject config, int id) {
		super(config, id);
	}

	/**
	 * Starts as null and changes only through setCurrentTheme; startActivity neither reads it nor
	 * puts it in the intent.
	 */
	private Theme currentTheme;

	public void setCurrentTheme(Theme theme) {
		currentTheme = theme;
	}

	public Theme getCurrentTheme() {
		return currentTheme;
	}

	/* (non-Javadoc)
	 * @see com.syvito.android.AbstractTab#startActivity(android.app.Activity)
	 */
	@Override
	public void startActivity(Activity parent) {
		Intent i = new Intent();
		i.setClass(parent, ActivityHIWhatsOn.class);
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
