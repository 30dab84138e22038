/*
 * Lists the child tabs of the current `TabSubtabs` using the base class's list and filter. It also
 * drives a banner ad holder through `onCreate`, `onResume` and `onDestroy`. Opening an entry lets
 * the tab handle the location and then start its own activity. When the data changes, the filter
 * is recomputed and the list refreshed on the UI thread.
 */
package com.syvito.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvito.common.Location;
import com.syvito.helper.LogHelper;

public class ActivitySubtabs extends ActivityTabs {

   private BannerAdHolder bannerAdHolder = new BannerAdHolder();

   @Override
   protected void goToTab(AbstractTab _tab, Location _location) {
      _tab.handleGoToTab(_location);
      _tab.startActivity(ActivitySubtabs.this);
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      DAB.createIfNeeded(this);
      DABLL.createIfNeeded(this);

      super.onCreate(savedInstanceState);
      
      this.bannerAdHolder.onCreate(this);
      
      AbstractTab.commonActivityIntentSetup(this, getIntent());
      
      TextView tv = (TextView)findViewById(R.id.updateStatus);
      if (tv != null) tv.setVisibility(View.GONE);
      
      AbstractTab _tab = AbstractTab.getCurrentTab();
      // If there is no current tab, or it is not a `TabSubtabs`, the list stays empty.
      if (_tab == null) {
         LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", _tab);
         return;
      }
      
      if (!(_tab instanceof TabSubtabs)) {
         LogHelper.error(true, this, "onCreate", "CONFUSED!!!", "_tab=", _tab);
         return;
      }
      
      TabSubtabs tab = (TabSubtabs)_tab;

      // Cleared before refilling, so repeated setup cannot duplicate entries. `computeTabsOK` then
      // fills the `tabsOK` list that the adapter shows.
      this.tabs.clear();
      this.tabs.addAll(tab.items);
      computeTabsOK();
      LogHelper.debug(true, this, "tabs=", tab.items, "ok=", this.tabsOK);
   }

   @Override
   public void onResume() {
      super.onResume();
      this.bannerAdHolder.onResume(this);
   }

   
   @Override
   protected void onDestroy() {
      this.bannerAdHolder.onDestroy(this);
      super.onDestroy();
   }

   
   @Override
   public void onDataChanged() {
      LogHelper.marker(true);
      LogHelper.debug(true, this, "CALLED");
      // Posting to the list view runs the recompute and the refresh on the UI thread, where the
      // adapter's list may be changed.
      topList.post(
         new Runnable() {

            @Override
            public void run() {
               ActivitySubtabs.this.computeTabsOK();
               ActivitySubtabs.this.topListAdapter.notifyDataSetChanged();
            }
         });
      
   }
}
