/*
 * Keeps one shared list of breaking-news feed items, refreshes it in the background and shows
 * unseen items to the user. The first instance(activity) call that supplies an activity starts a
 * loop on that activity's UI thread. In that loop, startFeed runs a FeedItem.FeedTask, entries
 * come back through the two callbacks, and each pass queues the next one. showBreakingNews turns
 * unseen items into dialogs and toasts, then records their GUIDs in a Session so they are not
 * offered again across launches.
 */
package com.syvito.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.FeedItem;
import com.syvito.android.Session;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CCBreakingProvider implements FeedItem.FeedTaskInterface
{
	private static CCBreakingProvider instance = null;
	private static boolean started = false;
	private ArrayList<CCFeedItem> items = new ArrayList<CCFeedItem>();
	/**
	 * GUIDs already offered, stored as one string joined with "@@" under the session key seens.
	 */
	private Set<String> seens = new HashSet<String>();
	private long lastCheck = 0;
	private Session session = new Session(DAB.context, "CCBreakingProvider");
	private String feed_url = null;

    private CCBreakingProvider()
    {
    	feed_url = App.instanceApp.breakingFeedURL();
		String s = StringHelper.unnulled(session.getString(
				"seens",
				""));
    	for (String sp : s.split("@@")) seens.add(sp);
    }

    public static CCBreakingProvider instance()
    {
    	return instance(null);
    }

    /**
     * Creates the singleton on first use. Only the first call that supplies an activity starts the
     * feed loop, and the started flag stops later calls from starting a second one.
     */
    public static CCBreakingProvider instance(final Activity _activity)
    {
    	if (instance == null) instance = new CCBreakingProvider();
    	if (!started && _activity != null)
    	{
    		started = true;
    		_activity.runOnUiThread(new Runnable()
	    	{
				@Override
				public void run()
				{
					instance.startFeed();
				}
	    	});
    	}
    	return instance;
    }

    public ArrayList<CCFeedItem> getItems()
    {
    	return items;
    }

    private void startFeed()
    {
    	// Without a feed URL the loop ends here and is not queued again.
    	if (StringHelper.isEmpty(feed_url))
    	{
    		LogHelper.error(true, this, "CCBreakingProvider.FeedTask._startFeed", "feed_url is NULL - finished");
    		return;
    	}
		// While the screen is off, or less than 55 seconds after the last completed fetch, nothing
		// is fetched and another check is queued in 15 seconds. Example: a fetch finishing at 0 s
		// leads to skipped checks at 15, 30 and 45 s, then a fetch at 60 s.
		if (!ActivityTopList.isScreenOn()) {_schedule(); return;}
    	if (System.currentTimeMillis()-lastCheck < 55*1000) {_schedule(); return;}
    	try
    	{
        	FeedItem.FeedTask task = new FeedItem.FeedTask(this);
    		task.execute(feed_url);
    	}
    	catch (java.lang.Error x)
    	{
    		LogHelper.error(true, this, "unexpected exception - VERY SERIOUS", "x=", x);
    	}
    }

	@Override
	public FeedItem feedTaskNewFeedItem(Item _item)
	{
		// Entries are built as CCFeedItem here, which the cast in feedTaskFeedUpdated relies on.
		return new CCFeedItem(_item);
	}

	@Override
	public void feedTaskFeedUpdated(ArrayList<FeedItem> _items)
	{
		// items is always filled from a list sorted the same way, so both sides of the comparison
		// share one order.
		Collections.sort(_items, new FeedItem.ItemComparitor());

		if (FeedItem.isSame(_items, items))
		{
			LogHelper.debug(true, this, "feed is unchanged");
		}
		else
		{
			LogHelper.debug(true, this, "feed is CHANGED");

			// The list is refilled in place, so the reference returned by getItems sees the new
			// entries. Listeners are notified only when the feed changed.
			items.clear();
			for (FeedItem i : _items) items.add((CCFeedItem)i);

			LogHelper.debug(true, this, "BREAKING ITEMS", items);

		    PostHelper.post(null, "CCBreakingUpdated");
			AbstractDAB.instance.notifyDataChangedListeners();
		}

		lastCheck = System.currentTimeMillis();
		_schedule();
	}

	private void _schedule()
	{
		// A Handler created without a Looper binds to the calling thread's looper. The first pass
		// runs on the UI thread, so its delayed startFeed runs there too.
		Handler h = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
		    	startFeed();
			}
		};
		h.sendEmptyMessageDelayed(0, 15*1000);
	}

	public void showBreakingNews(final Activity _activity)
	{
		// Does nothing unless called from a running provider activity, since the dialogs need a
		// live window.
		if (!(_activity instanceof AbstractProviderActivity)) return;
		if (!((AbstractProviderActivity)_activity).isRunning()) return;
		
		if (getNotifications())
		{
			// Shows one dialog per unseen item. The View button is added only for items with
			// content, and it opens ActivityCCBreaking with that item.
			for (final CCFeedItem fitem: items)
			{
				String guid = StringHelper.unnulled(fitem.getGUID());
				if (seens.contains(guid)) continue;

				AlertDialog a = new AlertDialog.Builder(_activity).create();
				a.setTitle("News Alert");
				a.setMessage(fitem.getTitle());
				a.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {} });

				if (StringHelper.isNotEmpty(fitem.getContent()))
				{
					a.setButton(AlertDialog.BUTTON_POSITIVE, "View", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
			    		{
							ActivityCCBreaking.setItem(fitem);
							Intent intent = new Intent();
							intent.setClass(_activity, ActivityCCBreaking.class);
							_activity.startActivity(intent);
			    		} });
				}

				a.show();
			}
		}

		if (getAlerts())
		{
			for (CCFeedItem fitem: items)
			{
				String guid = StringHelper.unnulled(fitem.getGUID());
				if (seens.contains(guid)) continue;
				Toast.makeText(DAB.context, StringHelper.unnulled(fitem.getTitle()+"/"+fitem.getGUID()), Toast.LENGTH_LONG).show();
			}
		}

		// Every unseen GUID is marked seen whether or not dialogs or toasts were enabled, so each
		// item is offered once. Example: with A already seen and items A and B, B gets a dialog
		// and a toast. seens then holds A and B, saved joined by "@@" in the set's iteration
		// order.
		boolean changed = false;
		for (CCFeedItem fitem: items)
		{
			String guid = StringHelper.unnulled(fitem.getGUID());
			if (seens.contains(guid)) continue;
			seens.add(guid);
			changed = true;
		}
		if (changed)
		{
			ArrayList<String> l = new ArrayList<String>();
			l.addAll(seens);
			session.set("seens", StringHelper.join(l, "@@"));
		}
	}

	public boolean getNotifications()
	{
		// Both settings default to true when never stored.
		return session.getBoolean("notifications", true);
	}
	public void setNotifications(boolean _b)
	{
		session.set("notifications", _b);
	}
	public boolean getAlerts()
	{
		return session.getBoolean("alerts", true);
	}
	public void setAlerts(boolean _b)
	{
		session.set("alerts", _b);
	}
}
