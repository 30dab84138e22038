package com.syvito.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.TabHost;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;

// An activity that represents a Tab of locations:
// a list tab (ActivityLocationsList) and, except for pages, a map tab (ActivityLocationsGoogleMap)
public class ActivityLocationsTab extends AbstractProviderActivityTab
{
    @Override
    // Called when the activity is first created.
    public void onCreate(Bundle savedInstanceState)
    {
        // Both createIfNeeded calls run before super.onCreate. Keep that order.
        DAB.createIfNeeded(this);

        // ensure DABLL
        DABLL.createIfNeeded(this);

        // call parent
        super.onCreate(savedInstanceState);

        // get the tabHost
        TabHost tabHost = getTabHost();
        if (tabHost == null)
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tabHost=", tabHost);
            return;
        }

        // get the current tab config
        AbstractTab currentTab = AbstractTab.getCurrentTab();
        if (currentTab == null)
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", currentTab);
            return;
        }

        // make a new Intent and configure it for our list activity
        Intent listIntent = new Intent();
        listIntent.setClass(this, ActivityLocationsList.class);

        // search details...
        Intent intent = getIntent();
        // The search flag and title are passed on unchanged under the same keys that
        // ActivityLocationsList reads. A missing title stays null, and the list then falls back to
        // the tab title.
        boolean isSearch = intent.getBooleanExtra("AbstractTab.is_search", false);
        listIntent.putExtra("AbstractTab.is_search", isSearch);
        listIntent.putExtra("AbstractTab.title", intent.getStringExtra("AbstractTab.title"));

        // title of the list tab, based on the type of listing
        String type = currentTab.getString("ltype", "");
        String title = "Listings";
        if (StringHelper.isSame(type, "event"))
        {
            title = "Events";
        }
        else
        if (StringHelper.isSame(type, "coupon"))
        {
            title = "Coupons";
        }
        else
        {
            title = "Listings";
        }

        // we use the bitmap from our theme (presumably an icon), and then convert to a drawable
        tabHost.addTab(tabHost.newTabSpec("tab_list")
                .setIndicator(title, new BitmapDrawable(DAB.context.getResources(), (Bitmap) currentTab.getIconBitmap()))
                .setContent(listIntent));

        // for pages, we ONLY have a list
        // for other types, we add map
        if (!StringHelper.isSame(type, "page"))
        {
            // make a new Intent and configure it for our map activity
            Intent mapIntent = new Intent();
            mapIntent.setClass(this, ActivityLocationsGoogleMap.class);

            // add a tab for the map...
            tabHost.addTab(tabHost.newTabSpec("tab_map")
                    .setIndicator("Map", DAB.context.getResources().getDrawable(R.drawable.tab_map))
                    .setContent(mapIntent));
        }

        // only after we do this can we add the title bar stuff
        ActivityTopList.configureTabActivity(tabHost);

        updateTabs();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true, this, "onDestroy", "called");

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // While a navigate-to request is pending, this activity finishes on every resume.
        // ActivityLocationsList clears the request when it acts on it.
        if (AbstractTab.hasNavigateToTab())
        {
            finish();
        }
    }

    // this is called when the orientation is changed between landscape mode and portrait mode
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // updateTabs has no body, so a configuration change only reaches the parent.
        updateTabs();
    }

    private void updateTabs()
    {
    }

}
