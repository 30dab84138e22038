/*
 * Shows one region as a set of tabs in a TabHost: Detail, then Photos only when the current
 * location has photos, then an Artisans list that uses the current tab's icon. It depends on
 * AbstractTab.getCurrentTab() already holding the region as its location and CBA region.
 * ActivityCBARegions.onItemClick and ActivityCBARegionsMap.goCBARegion set both before they start
 * this activity. A ProviderHelper is created before super.onCreate and receives pause and resume
 * calls after the superclass's. onResume makes the region the tab's location again and picks the
 * matching theme.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.TabHost;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationDetail;
import com.syvito.android.ActivityLocationPhotos;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityTopList;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivityTab;
import com.syvito.provider.ProviderHelper;

public class ActivityCBARegion extends AbstractProviderActivityTab {

    /* ================================================================================================================================================================ *
     *  Activity
     * ================================================================================================================================================================ */

    @Override public void onCreate(Bundle savedInstanceState) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        // Only built when null, so that it is in place before super.onCreate runs. onDestroy
        // clears it, so a later instance builds a fresh one.
        if (providerHelper == null) {
            providerHelper = new ProviderHelper(3);
            providerHelper.onCreate();
        }

        super.onCreate(savedInstanceState);

        TabHost tabHost = getTabHost();

        // Returning here leaves the host with no tabs and skips the analytics call at the end.
        if (tabHost == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error","tabHost=",tabHost);
            return;
        }

        AbstractTab tab = AbstractTab.getCurrentTab();
        if (tab == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error","tab=",tab);
            return;
        }

       /* ---------------------------------------------------------------------------- *
        *  "Details" tab
        * ---------------------------------------------------------------------------- */

        if (true) {
            Intent intent;

            intent= new Intent();
            intent.setClass(this, ActivityLocationDetail.class);
            tabHost.addTab(tabHost.newTabSpec("tab_list").setIndicator("Detail", DAB.context.getResources().getDrawable(R.drawable.tab_about)).setContent(intent));
        }

        // Reads the location through getCurrentTab() again; the Photos tab is added only when
        // hasPhotos() is true, so the order is Detail, optional Photos, Artisans.
        if (AbstractTab.getCurrentTab().getLocation().hasPhotos()) {
            Intent intent;

            intent = new Intent();
            intent.setClass(this, ActivityLocationPhotos.class);
            tabHost.addTab(tabHost.newTabSpec("tab_photos").setIndicator("Photos", DAB.context.getResources().getDrawable(R.drawable.tab_photos)).setContent(intent));
        }

        /* ---------------------------------------------------------------------------- *
        *  "List" tab
        * ---------------------------------------------------------------------------- */

        if (true) {
            Intent intent;

            intent = new Intent();
            intent.setClass(this, ActivityLocationsList.class);
            // The Artisans indicator uses the current tab's icon bitmap rather than a fixed
            // drawable, so it follows whatever tab opened this screen.
            tabHost.addTab(tabHost.newTabSpec("tab_artisans").setIndicator("Artisans",
                    new BitmapDrawable(DAB.context.getResources(), (Bitmap) tab.getIconBitmap())).setContent(intent));
        }
        // Runs after every tab has been added, so it sees the complete set.
        ActivityTopList.configureTabActivity(tabHost);

        DAB.analyticsTrackTab(AbstractTab.getCurrentTab());
    }

    /** Called when the Activity is destroyed. */
    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        providerHelper = null;
        System.gc();
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
        // Forwarded after super.onPause; onResume follows the same order.
        providerHelper.onPause();
    }

    @Override public void onResume() {
        super.onResume();

        AbstractTab tab = AbstractTab.getCurrentTab();
        if (tab != null) {
            // When a region is set, it replaces the tab's location on every resume, so coming back
            // to this screen restores the region even if the location was changed in the meantime.
            Location region = tab.getCBARegion();
            if (region != null) {
                tab.setLocation(region);

                // The theme title is built from the region title, for example "Coastal" becomes
                // "Coastal Artisans (Artisan Regions)". If no theme has that exact title, the tab
                // keeps its current theme.
                String title = region.getTitle() + " Artisans (Artisan Regions)";
                Theme theme = ThemeManagerDB.instance().getThemeByTitle(title);
                if (theme != null) tab.setTheme(theme);
            }
        }
        providerHelper.onResume();
    }

}
