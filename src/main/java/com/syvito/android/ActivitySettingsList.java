package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;

// this activity provides a list of the settings items
// the actual list is taken from TabSettings.items
public class ActivitySettingsList extends AbstractProviderActivity implements AdapterView.OnItemClickListener
{
	// list view and adapter
	private ListView topList;
	private ITTAdapter topListAdapter;

    // this is called when the app is first launched, or if the app was previously shut down, or if the phone orientation has changed
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both createIfNeeded calls run before super.onCreate. Keep that order.
        DAB.createIfNeeded(this);

        DABLL.createIfNeeded(this);

        // call our parent
        super.onCreate(savedInstanceState);

        // do this to support UIHelper.post...() calls
        PostHelper.onCreate(this);

        // handle home page specially...
        AbstractTab.commonActivityIntentSetup(this, null);

        // this is what we do around here
        setContentView(R.layout.theme_list);

        // instantiate the adapter and bind it to the list view
        topListAdapter = new ITTAdapter(this, TabSettings.items, null);
        // The adapter is given no delegate and reads TabSettings.items, the same list that
        // onItemClick indexes.
        topList = (ListView)findViewById(R.id.list);
        topList.setAdapter(topListAdapter);
        topList.setOnItemClickListener(this);

        // background
        App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
    	App.instanceApp.setupListView(topList);
    }

    // we are shutting down; free up memory...
    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true, this, "onDestroy", "called");

        // do this to support UIHelper.post...() calls
        PostHelper.onDestroy(this);

        // try and help memory/GC. These are tend to be large memory hogs when we
        // destroy this activity, so we queue them up for release...
        topList = null;
        topListAdapter = null;

        System.gc();

        // call parent
        super.onDestroy();
    }

    // view listeners..
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    	{
        // A position at or past the end of TabSettings.items is logged and ignored.
        if (position >= TabSettings.items.size())
        {
            LogHelper.error(true, this, "ActivitySettingsList.Adapter.onItemClick", "position=", position, "themes.size=", TabSettings.items.size());
            return;
        }

        // launch the tab for this item of the top list
        TabSettings.items.get(position).startActivity(this);
    }

    // refresh the list
    @Override
        public void onResume()
        {
        super.onResume();

        LogHelper.debug(this, " # * * * # Activity Settings onResume ");
        // The list is redrawn on every resume, so changes to TabSettings.items made while away
        // show up on return.
        topListAdapter.notifyDataSetChanged();
        // While a navigate-to request is pending, this activity finishes on resume.
        if (AbstractTab.hasNavigateToTab()) finish();
    }

    // update the UI of the list when items are updated
    public void onPostItemsUpdated(Intent intent)
    	{
        // The adapter is null after onDestroy, so a late post does nothing.
        if (this.topListAdapter != null)
        {
            this.topListAdapter.notifyDataSetChanged();
        }
    }
	}
