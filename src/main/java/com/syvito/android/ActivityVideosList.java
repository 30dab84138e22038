/*
 * Shows the shared TabVideos.items list in a ListView through ITTAdapter, and opens an item's
 * "url" value with ACTION_VIEW when it is tapped. onCreate creates DAB and DABLL before the
 * superclass runs, inflates theme_list, registers with PostHelper and the banner holder, then
 * binds the adapter; onDestroy unregisters from the same two and drops the list references.
 * onPostItemsUpdated redraws the list when posts change, and onResume closes this screen while a
 * tab navigation is pending.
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

public class ActivityVideosList extends AbstractProviderActivity implements AdapterView.OnItemClickListener
{
    private ITTAdapter topListAdapter;
    private ListView topList;
    private BannerAdHolder bannerAdHolder;

    //===========================================================================================================================

    public ActivityVideosList()
    {
        // Built in the constructor so the holder already exists when onCreate, onResume and
        // onDestroy forward their lifecycle calls to it.
        bannerAdHolder = new BannerAdHolder();
    }

    /**
     * Called when the activity is first created.
     *
     */

    public void onCreate(Bundle savedInstanceState)
    {
        // These run ahead of super.onCreate, so the superclass setup sees them already created.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theme_list);

        PostHelper.onCreate(this);
        bannerAdHolder.onCreate(this);

        AbstractTab.commonActivityIntentSetup(this, getIntent());

        // The adapter reads the static TabVideos.items list itself, so later changes to that list
        // show up only after notifyDataSetChanged, as done in onPostItemsUpdated.
        topListAdapter = new ITTAdapter(this, TabVideos.items, null);

        topList = (ListView)findViewById(R.id.list);
        topList.setAdapter(topListAdapter);
        topList.setOnItemClickListener(this);

        App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
        App.instanceApp.setupListView(topList);
    }

    //===========================================================================================================================
    /**
     * release resources when the activity is destroyed
     *
     */

    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true, this, "onDestroy", "called");

        PostHelper.onDestroy(this);
        bannerAdHolder.onDestroy(this);

        // With the adapter nulled, a later onPostItemsUpdated call finds null and does nothing.
        topList = null;
        topListAdapter = null;

        System.gc();

        super.onDestroy();
    }

    //===========================================================================================================================

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Rejects a position at or past the end of the shared list, for example position 5 when it
        // holds 5 items, which get would otherwise throw on.
        if(position >= TabVideos.items.size())
        {
            LogHelper.error(true, this, "ActivityVideosList.Adapter.onItemClick",
                "position=", position, "themes.size=", TabVideos.items.size());
            return;
        }

        // A missing or empty "url" makes the tap do nothing.
        String url = TabVideos.items.get(position).getString("url", null);

        if(StringHelper.isNotEmpty(url))
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    //===========================================================================================================================

    @Override
    public void onResume()
    {
        super.onResume();

        bannerAdHolder.onResume(this);

        // leave this screen when a tab navigation is pending
        if(AbstractTab.hasNavigateToTab())
        {
            finish();
        }
    }

    //===========================================================================================================================
    /**
     * if posts have been updated, make sure to reflect them in the UI
     *
     */

    public void onPostItemsUpdated(Intent intent)
    {
        // The null check covers calls that arrive before onCreate sets the adapter or after
        // onDestroy clears it.
        if(topListAdapter != null) topListAdapter.notifyDataSetChanged();
    }
}
