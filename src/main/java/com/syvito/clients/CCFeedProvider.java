/*
 * Keeps one shared, sorted copy of an article feed and its category list, and refreshes them in a
 * polling loop. instance(Activity) creates the singleton and, the first time an Activity is
 * passed, starts the loop on that Activity's UI thread. startFeed launches a FeedItem.FeedTask,
 * which calls feedTaskNewFeedItem for each parsed entry and then feedTaskFeedUpdated with the
 * whole list. That update replaces items and rebuilds categories only when the list has changed,
 * then posts "CCFeedUpdated" and notifies data listeners. Every pass that gets past the URL check,
 * whether it fetched or skipped, ends in _schedule, which runs startFeed again 15 seconds later.
 */
package com.syvito.clients;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.FeedItem;
import com.syvito.android.Session;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

public class CCFeedProvider implements FeedItem.FeedTaskInterface {

	private static CCFeedProvider instance;

	/**
	 * Ensures the polling loop is started at most once; calls to instance() without an Activity
	 * never start it.
	 */
	private static boolean started;

	private ArrayList<CCFeedItem> items = new ArrayList<CCFeedItem>();
	private ArrayList<String> categories = new ArrayList<String>();
	
	/**
	 * Time of the last handled update. It starts at 0, so the first startFeed fetches at once.
	 * After that, the 15-second timer finds gaps of 15, 30 and 45 seconds (all under 55) and only
	 * reschedules, so the next fetch comes at about 60 seconds.
	 */
	private long lastCheck = 0;

	private Session session = new Session(DAB.context,"CCFeedProvider");
	private Timer timer = new Timer();

	private String feed_url;

	// private constructor

	private CCFeedProvider() {
		// Read once at construction; if it is empty, startFeed logs and stops the loop.
		feed_url = App.instanceApp.articleFeedURL();
	}



	// public static methods



	public static CCFeedProvider instance() {
		return instance(null);
	}

	public static CCFeedProvider instance(Activity a) {

		// create the singleton instance

		if (instance == null) {
			instance = new CCFeedProvider();
		}

		// the first time an Activity is supplied, start the feed on its UI thread

		if (!started && a != null) {
			// Set before the runnable is posted, so a second call made before the runnable runs
			// does not start a second loop.
			started = true;
			a.runOnUiThread(new Runnable() {
				public void run() {instance.startFeed();}
			});
		}

		return instance;
	}

	public ArrayList<CCFeedItem> getItems() {
		return items;
	}
	
	public ArrayList<String> getCategories() {
		return categories;
	}
	
	

	// private methods



	private void startFeed() {

		if (StringHelper.isEmpty(feed_url)) {
			// Returns without calling _schedule, so with no URL the loop ends for good.
			LogHelper.error(true, this, "CCFeedProvider.FeedTask._startFeed","feed_url is NULL - finished");
			return;
		}		
		// While the screen is off, or within 55 seconds of the last update, the pass only
		// reschedules itself and no network request is made.
		if (!ActivityTopList.isScreenOn()) {_schedule(); return;}  // but try again in 15 seconds
		else if ((System.currentTimeMillis() - lastCheck) < 55*1000) {_schedule(); return;}
		try {			
			new FeedItem.FeedTask(this).execute(feed_url);
		}
		catch (Error x) {
			//
			// unexpected exception - VERY SERIOUS
			// do not fail silently 
			//
			LogHelper.error(true, this, "unexpected exception - VERY SERIOUS","x=",x);
		}

	}

	//
	// FeedTaskInterface - asynch callback 
	//

	@Override
	public FeedItem feedTaskNewFeedItem(Item fpi) {
		return new CCFeedItem(fpi);
	}

	@Override
	public void feedTaskFeedUpdated(ArrayList<FeedItem> all) {

		// Sorted before comparison so isSame sees the list in the same order in which items were
		// stored last time.
		Collections.sort(all,new FeedItem.ItemComparitor());
		if (FeedItem.isSame(all,items)) {
			//
			// just an heartbeat check that was also successful - no change - do nothing
			//
			LogHelper.debug(true, this,"feed is unchanged");
		}
		else {
			LogHelper.debug(true, this,"feed is CHANGED");

			items.clear();
			for (FeedItem item : all) {
				// The cast holds because every item is built by feedTaskNewFeedItem, which returns
				// a CCFeedItem.
				items.add((CCFeedItem)item);
			}
			
			// sort key is category index * 1000 + position of the category in categoryArrayList
			ArrayList<String> categoryArrayList = new ArrayList<String>();
			ArrayList<Integer> categoryIndexArrayList = new ArrayList<Integer>();
			for (CCFeedItem i : items) {
				String category = i.getCategory();
				int category_index = i.getCategoryIndex();
				if (!categoryArrayList.contains(category)) {
					// Each category's first appearance is encoded as index*1000 + position.
					// Example: items in "B" (index 2), "A" (index 1), "B" give keys 2000 and 1001.
					// These sort to 1001 and 2000, and %1000 yields positions 1 and 0, so the
					// result is A, B. Equal indexes keep first-appearance order. Decoding holds
					// only while there are fewer than 1000 distinct categories.
					categoryIndexArrayList.add(category_index*1000+categoryArrayList.size());
					categoryArrayList.add(category);
				}
			}			
			Collections.sort(categoryIndexArrayList);
			
			// A new list replaces the old one, so a caller that kept the previous categories list
			// keeps its old contents. items, by contrast, is cleared and refilled in place.
			categories = new ArrayList<String>(categoryArrayList.size());
			for (Integer category_index : categoryIndexArrayList) {
				categories.add(categoryArrayList.get(category_index%1000));
			}
			
			
			//
			// post available change to interested listeners
			//

			PostHelper.post(null,"CCFeedUpdated");
			AbstractDAB.instance.notifyDataChangedListeners();

		}
		
		// Stamped on changed and unchanged results alike, so either one starts the 55-second wait.
		lastCheck = System.currentTimeMillis();
		_schedule();

	}

	private void _schedule() {
		// A Handler built without a Looper argument binds to the calling thread's Looper, so
		// startFeed runs again on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				startFeed();
			}
		};

		handler.sendEmptyMessageDelayed(0,15*1000);
	}

}
