/*
 * Lists the items of the current feed tab and, when that tab is set to click-to-URL, opens a
 * tapped item's URL through a system ACTION_VIEW intent. onCreate casts
 * AbstractTab.getCurrentTab() to TabFeed, builds the adapter over that tab's item list and
 * attaches it to the list view. onItemClick later reads the same tab's items, so the adapter and
 * the click handler index one shared list. onPostItemsUpdated only asks the adapter to redraw. The
 * banner ad and post helper are attached in onCreate and released in onDestroy.
 */
package com.syvito.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.util.ArrayList;

public class ActivityFeedList extends AbstractProviderActivity implements AdapterView.OnItemClickListener {

    private BannerAdHolder bannerAdHolder = new BannerAdHolder();

    /**
     * Set once in onCreate from the current tab; the click handler reads its items.
     */
    private TabFeed tab = null;
    private ITTAdapter topListAdapter;
    private ListView topList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.theme_list);

        PostHelper.onCreate(this);
        bannerAdHolder.onCreate(this);
        
        AbstractTab.commonActivityIntentSetup(this, this.getIntent());
        try {
            // A tab that is not a TabFeed throws ClassCastException here; that case and a null tab
            // both end onCreate after logging, leaving the layout shown with no adapter.
            tab = (TabFeed) AbstractTab.getCurrentTab();
	        if (tab == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
	        }
        }
        catch (ClassCastException cce) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", cce);
			return;
        }

		topListAdapter = new ITTAdapter(this, tab.getItems(), null);
		
        StandardGraphics icons = new StandardGraphics();
        // Icons are hidden when the tab says not to show them.
        icons.setIconHidden(!tab.isShowIcon());
        
        topListAdapter.setStandardGraphics(icons);

		this.topList = (ListView) findViewById(R.id.list);
		topList.setAdapter(this.topListAdapter);
		topList.setOnItemClickListener(this);


        App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
        App.instanceApp.setupListView(topList);
    }

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
        PostHelper.onDestroy(this);
        bannerAdHolder.onDestroy(this);
		topList = null;
        topListAdapter = null;

		System.gc();
		super.onDestroy();
	}


    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ArrayList<FeedItem> items = tab.getItems();

        // Rejects positions past the end, e.g. position 5 with 5 items, logging instead of
        // throwing IndexOutOfBoundsException.
        if (position >= items.size()) {
            LogHelper.error(true, this, "ActivityFeedList.onItemClick", "position=", position,
            "themes.size=", items.size());
            return;
        }

        FeedItem item = items.get(position);

        if (tab.isClickToURL()) {
            String url = item.getURL();
            if (StringHelper.isEmpty(url)) {
                LogHelper.error(true, this, "ActivityFeedList.onItemClick", "unexpected empty URL");
            } else {
                // ACTION_VIEW lets the system pick the handling app; the in-app browser setting
                // used by ActivityExternalWeb is not consulted here.
                startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(url)));
            }
        } else {
            LogHelper.error(true, this, "ActivityFeedList.onItemClick", "not implemented yet");
        }
     }

    public void onResume() {
        super.onResume();
        bannerAdHolder.onResume(this);

        // If a tab navigation is pending, this screen closes itself as soon as it returns to the
        // foreground.
        if (AbstractTab.hasNavigateToTab()) {
            finish();
        }
    }

    public void onPostItemsUpdated(Intent intent) {

        // The adapter is null if onCreate returned early and after onDestroy, so calls at those
        // times are ignored.
        if (topListAdapter != null) {
            topListAdapter.notifyDataSetChanged();
        }
    }
}
