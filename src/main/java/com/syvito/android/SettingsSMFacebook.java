/*
 * Facebook settings entry: whether it applies depends on App.instanceApp.hasSMFacebook(), its
 * summary comes from FacebookHelper, and it contributes an album and a wall posting work item.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.syvito.android.helper.FacebookHelper;

import java.util.List;

public class SettingsSMFacebook extends SettingsSM {
	public SettingsSMFacebook() {
		super(BitmapFactory.decodeResource(DAB.context.getResources(), R.drawable.elegant_facebook));
	}
	
    @Override public boolean isSM(){return App.instanceApp.hasSMFacebook();}

	@Override public int getSort() {return 0;}

	@Override public String getTitle() {return "Facebook";}
	
	@Override public String getSummary() {return FacebookHelper.getSummary();}
	
	@Override
	public void addPosters(List<PostWork> a_works) {
		// Album is appended first, then wall, to the caller's list.
		a_works.add(new PostWorkFacebook.Album(this));
		a_works.add(new PostWorkFacebook.Wall(this));
	}

	@Override
	public void startActivity(Activity a_activity){
		Intent intent = new Intent();
		intent.setClass(a_activity, ActivitySMFacebook.class);
		// Passes the title under the same extra key the tab classes use when they start their
		// activities.
		intent.putExtra("AbstractTab.title", getTitle());
		a_activity.startActivity(intent);
	}

	@Override public boolean isValid(){return App.instanceApp.hasSMFacebook();}

	/**
	 * Configured only when a new FacebookHelper reports a valid session and the app has Facebook
	 * enabled; the session check runs first.
	 */
	@Override public boolean isConfigured(){
		FacebookHelper fb = new FacebookHelper();
		return fb.isSessionValid() && isValid();
	}

	@Override public void setString(String a_key, String a_value){}
}
