/*
 * Navigation drawer with five fixed entries: home, a map, events, explore and search. Each entry
 * is an ItemJSON whose "id" names the tab type and whose "title" is its label. configureUI needs
 * the list built by configureData. It checks the drawer layout, list view and items, then binds
 * them through an ITTAdapter that uses the fk_item_nav row layout, shows icons, and hides the
 * summary, distance, styling and arrow.
 */
package com.syvito.clients;

import android.app.Activity;

import androidx.core.view.GravityCompat;

import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;

import java.util.ArrayList;

public class FKDrawer extends AppDrawer {
	
	public FKDrawer(Activity activity) {
		super(activity);
	}

	@Override
	public void configureData() {
       
        // Rebuilt on every call, and the order of adds is the order shown in the drawer.
        drawerItems = new ArrayList<>();
		
		ItemJSON item;		
		
		item = new ItemJSON();
		// Adding an item before filling it works because the list holds the same reference that is
		// set afterwards.
		drawerItems.add(item);
		item.setString("id","FKHomeTab");
		item.setString("title","Home");
	        
		item = new ItemJSON();
		drawerItems.add(item);
		item.setString("id","HTMLTab");
		item.setString("title","Map");
		item.setString("url","https://www.google.com/maps/@24.913744,-80.9955285,9.15z");
		// Only this entry sets _open_with_browser.
		item.setInt("_open_with_browser",1);
		
        item = new ItemJSON();
        drawerItems.add(item);
        item.setString("id","EventsTab");
        item.setString("title","Events");
       
        item = new ItemJSON();
        drawerItems.add(item);
        item.setString("id","FKRegionTab");
        item.setString("title","Explore");
        // Only the explore entry carries a "theme" value.
        item.setString("theme","Things to See and Do");
        
        item = new ItemJSON();
        drawerItems.add(item);
        item.setString("id","SearchTab");
        item.setString("title","Search");
        
	}
	
    @Override
    public void configureUI() {
        App.instanceApp.setupBackgroundView(uiDrawerListView);

        // Any missing piece is logged and the method returns before an adapter is created, leaving
        // the drawer list unbound.
        if (uiDrawerLayout == null) {
            LogHelper.error(true,this,
                    "_configureUI","unexpected uiDrawerListView=null");
            return;
        }
        uiDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        if (uiDrawerListView == null) {
            LogHelper.error(true,this,
                    "_configureUI","unexpected uiDrawerListView=null");
            return;
        }
        if (drawerItems == null) {
            LogHelper.error(true,this,
                    "_configureUI","unexpected drawerItems=null");
            return;
        }
        
        drawerListViewAdapter = new ITTAdapter(R.layout.fk_item_nav,activity,drawerItems,null);

        StandardGraphics standardGraphics = new StandardGraphics();
        standardGraphics.setIconHidden(false);
        standardGraphics.setSummaryHidden(true);
        standardGraphics.setDistanceHidden(true);
        standardGraphics.setStyled(false);
        standardGraphics.setArrowHidden(true);
        drawerListViewAdapter.setStandardGraphics(standardGraphics);

        // A plain StandardHolder is used here, not CCHolder, so drawer rows get no login-arrow
        // handling.
        StandardHolder standardHolder = new StandardHolder();
        drawerListViewAdapter.setStandardHolder(standardHolder);

        uiDrawerListView.setAdapter(drawerListViewAdapter);        
        
        
    }

	
}
