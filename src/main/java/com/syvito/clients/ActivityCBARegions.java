/*
 * Lists the regions and shows them on a map, as two tabs: a Regions list from ActivityThemesList
 * and a Map tab from ActivityCBARegionsMap. Picking a list row in onItemClick turns the row's
 * theme title into a region name and looks for a location with that exact title. If one is found,
 * it stores the location as both the current tab's location and its CBA region, then starts
 * ActivityCBARegion, which reads them. A ProviderHelper is created before super.onCreate, gets
 * pause and resume calls after the superclass's, and is cleared in onDestroy.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityThemesList;
import com.syvito.android.ActivityTopList;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;
import com.syvito.provider.ProviderHelper;

import java.util.List;

public class ActivityCBARegions extends AbstractProviderActivityTab {

    /* ================================================================================================================================================================ *
     *  Activity
     * ================================================================================================================================================================ */

    @Override public void onCreate(Bundle savedInstanceState) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        // Only built when null, so that it is in place before super.onCreate; onDestroy sets it
        // back to null.
        if (providerHelper == null) {
            providerHelper = new ProviderHelper(3);
            providerHelper.onCreate();
        }

        super.onCreate(savedInstanceState);

        TabHost tabHost = getTabHost();

        if (tabHost == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error","tabHost=",tabHost);
            return;
        }

        // A null current tab stops setup before any tab is added, since the list tab's icon comes
        // from it.
        AbstractTab tab = AbstractTab.getCurrentTab();
        if (tab == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error","tab=",tab);
            return;
        }

       /* ---------------------------------------------------------------------------- *
        *  "List" tab
        * ---------------------------------------------------------------------------- */

        if (true) {
            Intent intent;

            intent = new Intent();
            intent.setClass(this, ActivityThemesList.class);
            // The Regions indicator uses the current tab's icon bitmap, cast to Bitmap, instead of
            // a fixed drawable.
            tabHost.addTab(tabHost.newTabSpec("tab_list").setIndicator("Regions",
                    new BitmapDrawable(DAB.context.getResources(), (Bitmap) tab.getIconBitmap())).setContent(intent));
        }

       /* ---------------------------------------------------------------------------- *
        *  "Map" tab
        * ---------------------------------------------------------------------------- */

        if (true) {
            Intent intent;

            intent = new Intent();
            // The map tab loads its own HTML and reaches ActivityCBARegion through
            // ActivityCBARegionsMap.goCBARegion, which sets the same tab state as onItemClick does
            // here.
            intent.setClass(this, ActivityCBARegionsMap.class);
            tabHost.addTab(tabHost.newTabSpec("tab_map").setIndicator("Map", DAB.context.getResources().getDrawable(R.drawable.tab_map)).setContent(intent));
        }
        ActivityTopList.configureTabActivity(tabHost);

        DAB.analyticsTrackTab(AbstractTab.getCurrentTab());
    }

    /**
     * position indexes tab.getThemes(), the list shown. Item titles end in " Artisans", which is stripped to
     * find the region location by exact title. For example, "Coastal Artisans" becomes "Coastal".
     * A title without the suffix is used unchanged.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        LogHelper.debug(true, this, "onItemClick", "position=", position);
        AbstractTab tab = AbstractTab.getCurrentTab();

        if (tab == null) {
            LogHelper.error(true, this, "onItemClick", "this should never happen - almost certainly a programming error","tab=",tab);
            return;
        }

        List<Theme> themes = tab.getThemes();
        // A position at or past the end of the list is logged and ignored.
        if (position < themes.size()) {

            String region = themes.get(position).getTitle().replaceFirst("(.*) Artisans$", "$1");

            Location l = null;
            // A linear search over every location; the first location whose title matches wins,
            // and the loop stops there.
            for (Location c : LocationManager.instance().getLocations()) {
                if (StringHelper.isSame(c.getTitle(), region)) { l = c; break; }
            }

            // If no location has that title, nothing happens and nothing is logged.
            if (l != null) {
                tab.setLocation(l);
                // Both values are set because ActivityCBARegion.onResume reads the CBA region and
                // copies it back into the location.
                tab.setCBARegion(l);

                Intent i = new Intent();
                // The region title also goes along as the "AbstractTab.title" extra.
                i.putExtra("AbstractTab.title", l.getTitle());
                i.setClass(this, ActivityCBARegion.class);
                startActivity(i);
            }

        }
        else {
            LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=",position, "themes.size=",themes.size());
        }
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
        providerHelper.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        providerHelper.onResume();
    }

}
