/*
 * Every post method passes through _post, which builds a POST_BROADCAST intent. The intent carries
 * the notification name under IKEY_NOTIFICATION and an optional value packed as extras. The weakly
 * held context set is filled by onCreate and emptied by onDestroy, and also pruned during
 * dispatch.
 */
package com.syvito.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syvito.helper.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * In-process notification dispatch. Each intent is handed directly to one shared
 * PostBroadcastReceiver, once for every registered context, on the main thread, and is also sent
 * once as a broadcast within this package for the receivers registered for POST_BROADCAST.
 */
public class PostHelper
{
	/*
	 * notifications
	 */
	public static final String NOTIFICATION_FAVORITES_UPDATED = "FavoritesUpdated";
	public static final String NOTIFICATION_DATABASE_READY = "DatabaseReady";
	public static final String NOTIFICATION_DATABASE_UPDATED = "DatabaseUpdated";
	public static final String NOTIFICATION_SEARCH_INDEX_UPDATING = "SearchIndexUpdating";
	public static final String NOTIFICATION_SEARCH_INDEX_UPDATED = "SearchIndexUpdated";
	
	public static final String NOTIFICATION_DATABASE_LOADING = "DatabaseLoading";

	
	public static final String NOTIFICATION_ITEMS_UPDATED = "ItemsUpdated";
	public static final String NOTIFICATION_IMAGE_UPDATED = "ImageUpdated";
	public static final String NOTIFICATION_LOCATION_UPDATED = "LocationUpdated";

	public static final String NOTIFICATION_STATUS_UPDATED = "StatusUpdated";
	public static final String NOTIFICATION_PUSH_REGISTRATION_ID = "PushRegistrationId";
	public static final String NOTIFICATION_PUSH_MESSAGE = "PushMessage";
	
	/*
	 * versioning
	 */
	public static final String NOTIFICATION_VERSION_AVAILABLE = "VersionAvailable";
	
	/*
	 * intent data
	 */
	public static final String IKEY_NOTIFICATION = "IKEY_NOTIFICATION";
	// generalized value
	public static final String IKEY_VALUE_STRING = "IKEY_VALUE_STRING";
	// Version # for NOTIFICATION_VERSION_AVAILABLE
	public static final String IKEY_VALUE_INTEGER = "IKEY_VALUE_INTEGER";
	
	/**
	 * The intent action shared by every notification.
	 */
	public static final String INTENT_POST = "POST_BROADCAST";

	
	/*
	 * A singleton receiver is used as an implementation detail; individual listeners
	 * register themselves in their onCreate() and are held by weak reference.
	 */

	public static void onCreate(Context context) {
		LogHelper.debug(true, context, "PostHelper.onCreate", "activity=", context, "register for broadcast=", PostHelper.INTENT_POST);
		// Each call adds a new WeakReference, and WeakReference does not override equals, so a
		// context registered twice gets two entries and two deliveries.
		activities.add(new WeakReference<Context>(context));
	}
	
	public static void onDestroy(Activity context) {
		try {
			// Removes every entry for the given context, and any entry whose context has already
			// been collected.
			for (Iterator<WeakReference<Context>> i = activities.iterator(); i.hasNext(); ) {
				Context activity = i.next().get();
				if (activity == null || activity == context) {
					i.remove();
				}
			}
		} catch (Exception e) {
			LogHelper.error(true, context, "IGNORING this error -- likely a View not set up correctly", e); 
		}
	}
		
	private static BroadcastReceiver receiver = new PostBroadcastReceiver();
	/**
	 * Read and changed by onCreate, by onDestroy and by the main-thread dispatch loop.
	 */
	private static Set<WeakReference<Context>> activities = new HashSet<WeakReference<Context>>();
	
	public static void post(Context context, String notification) {
		_post(context, notification, null, null);
	}
	
	public static void post(Context context, String notification, String value) {
		_post(context, notification, IKEY_VALUE_STRING, value);
	}
	
	/*
	 * Generalized Post... only String values are passed on
	 */
	public static void post(Context context, String notification, Bundle data) {
		// Keys are kept as they are; entries whose value is not a String are dropped.
		_post(context, notification, null, data);
	}
	
	/**
	 * Only entries where both key and value are Strings are copied.
	 */
	public static void post(Context context, String notification, Map data) {
		_post(context, notification, null, data);
	}

	public static void postItemsUpdated(Context context){
		_post(context, NOTIFICATION_ITEMS_UPDATED, null, null);
	}
	public static void postItemsUpdated(Context context, Object extra){
		_post(context, NOTIFICATION_ITEMS_UPDATED, null, null);
	}
	
	/**
	 * Also posts ItemsUpdated, so listeners for that notification alone refresh too.
	 */
	public static void postImageUpdated(Context context, String guid){
		_post(context, NOTIFICATION_IMAGE_UPDATED, IKEY_VALUE_STRING, guid);
		_post(context, NOTIFICATION_ITEMS_UPDATED, null, null);
	}
	
	public static void postFavoritesUpdated(Context context, String guid){
		_post(context, NOTIFICATION_FAVORITES_UPDATED, IKEY_VALUE_STRING, guid);
	}
	
	public static void postDatabaseUpdated(Context context) {
		_post(context, NOTIFICATION_DATABASE_UPDATED, null, null);
	}
	
	public static void postSearchIndexUpdating(Context context, String rows) {
		_post(context, NOTIFICATION_SEARCH_INDEX_UPDATING, IKEY_VALUE_STRING, rows);
	}
	
	public static void postSearchIndexUpdated(Context context) {
		_post(context, NOTIFICATION_SEARCH_INDEX_UPDATED, null, null);
	}
	
	public static void postVersionAvailable(Context context, int available) {
		// The version number goes under IKEY_VALUE_INTEGER.
		_post(context, NOTIFICATION_VERSION_AVAILABLE, IKEY_VALUE_INTEGER, new Integer(available));
	}
	
	public static void postLocationUpdated(Context context) {
		_post(context, NOTIFICATION_LOCATION_UPDATED, null, null);
	}
	
	private static void _post(Context _context, final String _notification, final String valueType, final Object value) {
		// A null context falls back to AbstractDAB's context. If that is null too, nothing is
		// posted.
		Context context = _context == null ? AbstractDAB.instance.getContext() : _context;
		if (context == null) {
			LogHelper.error(true, null, "post", "_context is NULL");
			return;
		}
		
		final Intent intent = new Intent(INTENT_POST);
		intent.putExtra(IKEY_NOTIFICATION, _notification);
		if (value != null) {
			if (value instanceof Bundle) {
				Bundle data = (Bundle)value;
				for (String key : data.keySet()) {
					Object v = data.get(key);
					if (v instanceof String) {
						intent.putExtra(key, (String)v);
					}
				}
			} else if (value instanceof Map) {
				Map<String,String> data = (Map<String,String>)value;
				for (Map.Entry entry : data.entrySet()) {
					Object k = entry.getKey();
					Object v = entry.getValue();
					if (k instanceof String && v instanceof String) {
						intent.putExtra((String)k, (String)v);
					}
				}
				
			} else {
				// Compared by reference; the helpers pass the constants themselves. Any other
				// valueType leaves the value out.
				if (valueType == IKEY_VALUE_STRING) {
					intent.putExtra(valueType, (String)value);
				} else if (valueType == IKEY_VALUE_INTEGER) {
					intent.putExtra(valueType, (Integer)value);
				}
			}
		}
		// The copy is limited to this app's package. The original intent stays unlimited and is
		// used for the direct dispatch below.
		context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
		// Receivers run on the main thread. An exception from one context is logged, and the
		// others still receive the intent.
		new Handler(Looper.getMainLooper()).post(new Runnable() { 
	        public void run() {
				for (Iterator<WeakReference<Context>> i = activities.iterator(); i.hasNext(); ) {
					Context activity = i.next().get();
					if (activity != null) {
						try {
							receiver.onReceive(activity, intent);
						} catch (Exception e) {
							LogHelper.error(true, activity, "post", "notification=", _notification, e);
						}
					} else {
						// Entries whose context has been collected are dropped as they are met.
						i.remove();
					}
				}
	        }; 
		});
	}
}
