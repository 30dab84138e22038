/*
 * Lists the shared TabYouTube.items in a ListView through ITTAdapter and opens the tapped item's
 * YouTube URL with ACTION_VIEW. onCreate creates DAB and DABLL before the superclass runs, then
 * inflates theme_list, registers with PostHelper and the banner holder, and binds the adapter;
 * onDestroy reverses those registrations. onResume closes the screen while a tab navigation is
 * pending, and onPostItemsUpdated redraws the list when posts change.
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
import com.syvito.provider.AbstractProviderActivity;

public class ActivityYouTubeList extends AbstractProviderActivity implements AdapterView.OnItemClickListener
{
    private ITTAdapter topListAdapter;
    private ListView topList;
    private BannerAdHolder bannerAdHolder;

    //===========================================================================================================================

    public ActivityYouTubeList()
    {
        // Created in the constructor so every lifecycle method can forward to it without a null
        // check.
        bannerAdHolder = new BannerAdHolder();
    }

    /**
     * Called when the activity is first created.
     *
     */

    public void onCreate(Bundle savedInstanceState)
    {
        // Kept ahead of super.onCreate so both objects are created before the superclass setup
        // runs.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theme_list);

        PostHelper.onCreate(this);
        bannerAdHolder.onCreate(this);

        AbstractTab.commonActivityIntentSetup(this, getIntent());

        // The adapter shares the static TabYouTube.items list rather than a copy, so an edited
        // list needs notifyDataSetChanged to be shown.
        topListAdapter = new ITTAdapter(this, TabYouTube.items, null);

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

        // Nulling the adapter turns later onPostItemsUpdated calls into no-ops.
        topList = null;
        topListAdapter = null;

        System.gc();

        super.onDestroy();
    }

    //===========================================================================================================================

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Skips taps whose position the shared list no longer covers, for example position 3 when
        // it holds 3 items.
        if(position >= TabYouTube.items.size())
        {
            LogHelper.error(true, this, "ActivityYouTubeList.Adapter.onItemClick",
                "position=", position, "themes.size=", TabYouTube.items.size());
            return;
        }

        ItemYouTube item = TabYouTube.items.get(position);

        // The system picks which app views the URL; if none is available startActivity throws
        // ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getYouTubeURL())));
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
        // Guards against calls made before onCreate or after onDestroy.
        if(topListAdapter != null) topListAdapter.notifyDataSetChanged();
    }
}
