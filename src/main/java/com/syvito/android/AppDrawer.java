/*
 * Binds the activity's navigation drawer views, toggling the drawer from an open/close button and
 * turning a tapped list row into a tab activity. The constructor looks up the layout, list and
 * button and wires their listeners. The list listener indexes drawerItems by row position, so
 * drawerItems must be filled in the same order as the adapter's rows before any tap. configureData
 * and configureUI do nothing here.
 */
package com.syvito.android;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

public class AppDrawer
{
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public Activity activity;

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public DrawerLayout uiDrawerLayout;
	public ListView uiDrawerListView;
	public ImageButton uiOpenCloseButton;

	public List<AbstractItem> drawerItems;
	public ITTAdapter drawerListViewAdapter;

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public AppDrawer(Activity activity) {
		this.activity = activity;

		uiDrawerLayout = (DrawerLayout)activity.findViewById(R.id.uiDrawerLayout);
		// Returns early when the layout or the list is missing from the activity, leaving the
		// remaining view fields and listeners unset.
		if (uiDrawerLayout == null) return;

		uiDrawerListView = (ListView)activity.findViewById(R.id.uiDrawerListView);
		if (uiDrawerListView == null) return;
		uiDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes drawerItems directly, so drawerItems must match the
				// list's rows one for one.
				uiDrawerListView_onItemClick(uiDrawerListView, drawerItems.get(position));
			}
		});
		uiOpenCloseButton = (ImageButton)activity.findViewById(R.id.uiOpenCloseButton);
		uiOpenCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				uiOpenCloseButton_onClick(uiOpenCloseButton);
			}
		});
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void configureData() {
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void configureUI() {
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void uiOpenCloseButton_onClick(ImageButton _button) {
		// Without a drawer layout, the tap is only logged.
		if (this.uiDrawerLayout == null) {
			LogHelper.error(true, this, "uiOpenCloseButton_onClick", "_button=", _button);
			return;
		}
		// Toggles on the list's current state: an open drawer closes, and a closed one opens.
		if (uiDrawerLayout.isDrawerOpen(this.uiDrawerListView)) {
			uiDrawerLayout.closeDrawer(this.uiDrawerListView);
		} else {
			uiDrawerLayout.openDrawer(this.uiDrawerListView);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void uiDrawerListView_onItemClick(ListView _listView, Object _item) {
		// The drawer closes before the item is checked, so even a rejected item dismisses it.
		uiDrawerLayout.closeDrawer(uiDrawerListView);
		if (_item instanceof ItemJSON == false) { LogHelper.error(true, this, "unexpected item type", "_item=", _item); return; }
		// Only ItemJSON items reach here, and their JSON decides the tab; a null from createTab
		// shows a toast instead of navigating.
		AbstractTab tab = AbstractTab.createTab(((ItemJSON) _item).getD());
		if (tab == null) {
			UIHelper.showMinorIssueToast(activity, "Not implemented - yet!");
		} else {
			// The tab's activity is started before the tab is marked current.
			tab.startActivity(activity);
			tab.makeCurrentTab();
		}
	}
}
