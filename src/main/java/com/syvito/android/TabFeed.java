/*
 * Tab that shows items from a feed URL given in the tab JSON. The constructor starts a FeedTask
 * when a URL is present; each result is sorted and compared with the current items, replacing them
 * and notifying listeners only on change, and then the next fetch is scheduled five minutes later,
 * so fetching repeats as long as results come back. The tab counts as available only once at least
 * one item has arrived.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.jsonx.JSONObject;

public class TabFeed extends AbstractTab implements FeedItem.FeedTaskInterface{
	public static final String TAB_ID="FeedTab";
	private ArrayList<FeedItem> items;
	private String url=null;
	
	public TabFeed(JSONObject jsonObject){
		super(jsonObject, R.drawable.top_youtube);
		items = new ArrayList<FeedItem>();
		url = getString("feed", null);
		// Without a "feed" URL no fetch starts and isOK stays false.
		if(StringHelper.isEmpty(url))return;
		new FeedItem.FeedTask(this).execute(url);
	}

	@Override
	public void startActivity(Activity caller) {
		Intent intent = new Intent();
		intent.setClass(caller, ActivityFeedList.class);
		intent.putExtra("AbstractTab.title", getTitle());
		caller.startActivity(intent);
		makeCurrentTab();
	}

	@Override
	public boolean isOK() {
		if(StringHelper.isEmpty(url))return false;
		if(items==null)items = new ArrayList<FeedItem>();
		return items.size()>0;
	}
	
	public boolean isShowIcon(){return false;}
	
	public boolean isClickToURL(){return true;}
	
	@Override public boolean needsDB() {return false;}

	public ArrayList<FeedItem> getItems(){return this.items;}

	@Override
	public FeedItem feedTaskNewFeedItem(Item item) {
		return new FeedItem(item);
	}

	@Override
	public void feedTaskFeedUpdated(final ArrayList<FeedItem> new_items) {
		Collections.sort(new_items, new FeedItem.ItemComparitor());
		if(FeedItem.isSame(new_items, items)){
			LogHelper.debug(true, this, "feed is unchanged");
		}else{
			LogHelper.debug(true, this, "feed is CHANGED");
			// The list is changed in place, so anyone holding the list from getItems sees the new
			// items.
			items.clear();
			items.addAll(new_items);
			PostHelper.postItemsUpdated(null, items);
			AbstractDAB.instance.notifyDataChangedListeners();
		}
		
		//reschedule again...5 minutes.
		new Timer(true).schedule(new TimerTask(){
			@Override public void run(){new FeedItem.FeedTask(TabFeed.this).execute(url);}}, 5*60*1000);
	}
}
