/*
 * Tab for coupon locations: it is available only when the theme database has a coupon theme,
 * handles only locations of type "coupon", and opens the locations tab activity.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabCoupons extends AbstractTab {
	public static final String TAB_ID="ThemesCouponTab";
	public static final String TAB_ID2="ThemesCouponsTab";
	
	@Override public boolean isOK() {return ThemeManagerDB.instance().theme_for_coupons()!=null;}

	public TabCoupons(JSONObject jsonObject){super(jsonObject, R.drawable.top_coupons);}
	
	@Override public boolean isNavigationSupportedForLocation(Location location){
		if(StringHelper.isSame(location.ltype(), "coupon")==false)return false;
		return true;
	}

	@Override
	public void startActivity(Activity a_caller) {
		Intent intent = new Intent();
		intent.setClass(a_caller, ActivityLocationsTab.class);
		intent.putExtra("AbstractTab.title", getTitle());
		a_caller.startActivity(intent);

		// The coupon theme is fetched again at each launch, then this tab becomes current.
		theme = ThemeManagerDB.instance().theme_for_coupons();
		makeCurrentTab();
	}
	
	/**
	 * Shows the URL as content only when the tab JSON sets "show_url" to true.
	 */
	@Override public boolean showUrlAsContent(){return getBoolean("show_url", false);}
}
