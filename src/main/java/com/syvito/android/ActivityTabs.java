/*
 * Base for screens that show tabs in a list. It keeps every tab in `tabs` and the visible entries
 * in `tabsOK`, which is the same list object the adapter displays. `computeTabsOK` refills
 * `tabsOK`, and a click maps the row position into it and calls the subclass's `goToTab`. In CC
 * mode it uses the `cc_item` layout with styled graphics and expands each `TabCCFeed` into one tab
 * per category. It is registered as a data listener on `DAB.instance` from `onCreate` until
 * `onDestroy`. Here `onDataChanged` does nothing, so subclasses refresh the list themselves.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syvito.clients.CCBreakingProvider;
import com.syvito.clients.CCFeedProvider;
import com.syvito.clients.CCHolder;
import com.syvito.clients.TabCCFeed;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemAdapterNull;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

abstract public class ActivityTabs extends AbstractProviderActivity implements AdapterView.OnItemClickListener, AbstractITAdapter.Delegate, AbstractDAB.DataChangedListener {

   protected ListView topList;
   protected AbstractITAdapter topListAdapter;
   protected List<AbstractTab> tabs;
   /**
    * Created once in `onCreate` and handed to the adapter, so it is only cleared and refilled,
    * never reassigned.
    */
   protected List<AbstractTab> tabsOK;
   
   /**
    * Rebuilds `tabsOK` from `tabs`. A plain tab is kept when `isOK` is true, and only plain tabs
    * update `lastGroup`. In CC mode a `TabCCFeed` becomes one tab per category, and only the first
    * of these gets the group, plus a section header when that group differs from `lastGroup`. For
    * example, after a tab in group "News", a feed in group "Sports" with categories A and B gives
    * A with group and header "Sports", and B with neither.
    */
   public void computeTabsOK() {
      boolean isCC = App.instanceApp.isCC();
      this.tabsOK.clear();
      String lastGroup = null;
      for (final AbstractTab tab: this.tabs) {
         // Outside CC mode, a `TabCCFeed` is treated like any other tab and filtered by `isOK`.
         if (isCC && tab instanceof TabCCFeed) {
            final String group = tab.getString("group", null);
            boolean any = false;
            for (String category: CCFeedProvider.instance().getCategories()) {
               try {
                  JSONObject tabJSON = new JSONObject();
                  tabJSON.put("title", category);
                  TabCCFeed tabCCFeed = new TabCCFeed(tabJSON);
                  tabCCFeed.setCategory(category);
                  if (!any) {
                     tabCCFeed.setString("group", group);
                     if (!StringHelper.isSame(group, lastGroup)) {
                        tabCCFeed.setString("_sectionHeader", group);
                     }
                  }
                  this.tabsOK.add(tabCCFeed);
                  any = true;
               }
               catch (JSONException x) {   // shouldn't happen!
                  LogHelper.error(true, this, "LocationManager.persistAnnotations", "unexpected exception", "x=", x);
               }
            }
            // When there are no categories yet, a single placeholder row is shown instead.
            if (!any) {
               JSONObject tabJSON = new JSONObject();
               ItemJSON.setString(tabJSON, "title", "... Stories Loading ...");
               this.tabsOK.add(new TabCCFeed(tabJSON));
            }
         }
         else {
            if (tab.isOK()) {
               this.tabsOK.add(tab);
               lastGroup = tab.getString("group", null);
            }
         }
      }
   }

   protected void goToTab(AbstractTab _tab) {
      // Opens the tab with no location.
      goToTab(_tab, null);

   }

   protected abstract void goToTab(AbstractTab _tab, Location location);
   
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      onCreate(savedInstanceState, R.layout.top_list);
   }
   
   /**
    * A custom layout must still contain `R.id.list` and `R.id.page_top_list`.
    */
   public void onCreate(final Bundle savedInstanceState, final int layout_id) {
      
      super.onCreate(savedInstanceState);
      setContentView(layout_id);
      
      // The lists are created before the adapter because the adapter is given `tabsOK`.
      this.tabs = new ArrayList<AbstractTab>();
      this.tabsOK = new ArrayList<AbstractTab>();
      
      this.topList = (ListView)findViewById(R.id.list);
      if (App.instanceApp.isCC()) {
         // The CC adapter gets null where the plain adapter gets this activity as its third
         // argument.
         this.topListAdapter = new ITTAdapter(R.layout.cc_item, this, tabsOK, null);
         
         StandardGraphics graphics = new StandardGraphics();
         
         graphics.setIconHidden(true);
         graphics.setSummaryHidden(true);
         graphics.setDistanceHidden(true);
         graphics.setStyled(true);
         graphics.setArrowHidden(false);
         
         this.topListAdapter.setStandardGraphics(graphics);
         
         CCHolder holder = new CCHolder();
         this.topListAdapter.setStandardHolder(holder);
      }
      else {
         this.topListAdapter = new ITTAdapter(this, tabsOK, this);
         this.topListAdapter.setStandardGraphics(new StandardGraphics("ActivityTabs"));
      }
      
      this.topList.setAdapter(this.topListAdapter);
      this.topList.setOnItemClickListener(this);
      App.instanceApp.setupBackgroundView(findViewById(R.id.page_top_list));
      App.instanceApp.setupListView(this.topList);
      
      // Registers this activity as a listener on DAB.instance, until onDestroy.
      DAB.instance.addDataReadyListener(this);
   }

   @Override
   protected void onDestroy() {
      // Balances the `addDataReadyListener` call in `onCreate`.
      DAB.instance.removeDataReadyListener(this);
      super.onDestroy();
   }

   public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      // Out-of-range rows are logged and ignored.
      if (position >= this.tabsOK.size()) {
         System.err.println("ActivityLocationsList.Adapter.onItemClick: ERROR: position=" + position + " but tabs.size=" + tabsOK.size());
         return;
      }
      final AbstractTab tab = this.tabsOK.get(position);
      goToTab(tab);
   }

   @Override
   public AbstractItemAdapter getItemAdapter() {
      // Returns a new `ItemAdapterNull` on each call.
      return new ItemAdapterNull();
   }

   @Override
   public void customizeHolder(final StandardHolder _holder) {
      if (_holder.icon != null) {
         // The default is 0, and only -1 or lower leaves the icon's layout unchanged. A value of
         // 48 makes the icon 48 wide and centered.
         final int width = App.instanceApp.getInt("droid.ActivityTopList.iconWidth", 0);
         LogHelper.debug(true, this, "_holder.icon=", _holder.icon, "width=", width);
         if (width > -1) {
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            _holder.icon.setLayoutParams(lp);
         }
      }
   }

   @Override
   public void onDataChanged() {
      // nothing for now ...
   }
   
   public void onPostCCBreakingUpdated(Intent intent) {
      // Hands this activity to `CCBreakingProvider` to display the breaking news.
      CCBreakingProvider.instance().showBreakingNews(this);
   }
}
