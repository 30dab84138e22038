/*
 * Favorites tab: opens a list activity chosen by isFK and isHI, then uses a fresh ThemeFavorites
 * as its theme and becomes current.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.clients.ActivityHIListings;
import com.syvito.common.ThemeFavorites;

import org.jsonx.JSONObject;

public class TabFavorites extends AbstractTab {
	public static final String TAB_ID="FavoritesLocationTab";

	public TabFavorites(JSONObject jsonObject){super(jsonObject, R.drawable.top_favorites);}

	@Override
	public void startActivity(Activity a_activity) {
		Intent intent = new Intent();
		// isFK takes precedence; otherwise isHI chooses ActivityHIListings, and else
		// ActivityLocationsTab is used.
		if(App.instanceApp.isFK()){
			intent.setClass(a_activity, ActivityLocationsList.class);
		}else{
			intent.setClass(a_activity, (App.instanceApp.isHI() ? ActivityHIListings.class : ActivityLocationsTab.class));
		}
		intent.putExtra("AbstractTab.title", getTitle());
		a_activity.startActivity(intent);

		theme = new ThemeFavorites();
		makeCurrentTab();
	}

	@Override
	public String getNoResultsMessage(){return "No Favorites Added";}
}
