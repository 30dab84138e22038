/* Stand-in for Firebase Analytics (needs Google's servers): logged events are kept in loggedEvents (name and
   a copy of the parameters); nothing is sent anywhere. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics
{
	public static final class Event
	{
		public static final String APP_OPEN = "app_open";
		public static final String VIEW_ITEM = "view_item";
		public static final String VIEW_ITEM_LIST = "view_item_list";
	}

	public static final class Param
	{
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String CONTENT_TYPE = "content_type";
	}

	public static final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();
	private static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	public void logEvent(String name, Bundle params)
	{
		loggedEvents.add(new Pair<>(name, new Bundle(params)));
	}
}
