/*
 * Base activity with a side navigation drawer, sharing the same DAB lifecycle hooks and database
 * callbacks. The drawer's items come from TabHIMainOptions. A click turns the chosen item into an
 * AbstractTab and stores it as the pending navigate-to tab. _doTabNavigation then runs, both on
 * click and on each resume. The three home activity classes start and clear the pending tab. Any
 * other subclass finishes instead, leaving the tab pending for the next activity that resumes.
 * _configureDrawerData must run before _configureDrawerUI, because the adapter is only built when
 * drawerItems is set.
 */
package com.syvito.clients;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.List;

import org.jsonx.JSONObject;

public abstract class AbstractActivityHIDrawerBasic extends AbstractProviderActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.startOnCreate(this, savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			checkShowLoading();
			_doTabNavigation();
		} finally {
			DAB.finishOnResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		checkDismissLoading();
 }
	public void checkShowLoading() {
		// Boxed Boolean so the log can show null when there is no DAB instance.
		Boolean ready = DAB.instance != null ? DAB.instance.isReady() : null;
		LogHelper.debug(true, this, "checkShowLoading", "AUG14", "DAB.instance=", DAB.instance, "DAB.instance.isReady()=", ready);
		if (DAB.instance != null) {
			DAB.instance.isReady();
		}

	}

	public void checkDismissLoading() {
		LogHelper.debug(true, this, "checkDismissLoading", "AUG14", "progressDialog=", progressDialog);
		// new Handler() binds to the calling thread's looper, so dismissal runs there about 100 ms
		// later.
		if (progressDialog != null) {
			// dismiss slightly later, on the main thread
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						LogHelper.debug(true, this, "checkDismissLoading", "JUL15:A", "progressDialog=", progressDialog);
						// Checked again because the field may have been cleared between posting
						// and running.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					} catch (Exception error) {
						LogHelper.error(true, this, "checkDismissLoading", "JUL15:B", "Error dismissing progressDialog", error);
					} finally {
						LogHelper.debug(true, this, "checkDismissLoading", "JUL15:C", "progressDialog=", progressDialog);
						// Cleared in finally so a dismiss that throws still leaves no dialog
						// reference.
						progressDialog = null;
					}
				}
			}, 100);
		}
	}


	public ImageButton uiOpenCloseButton;
	
	public ListView uiDrawerListView;
	public DrawerLayout uiDrawerLayout;
	private ProgressDialog progressDialog;
	
	protected ITTAdapter drawerListViewAdapter;
	protected List<AbstractItem> drawerItems;

	/**
	 * If no tab is pending and isOK holds, nothing happens. If a tab is pending and the exact
	 * class is one of the three homes, it is started. In every other case, including !isOK, the
	 * activity finishes. Class comparison uses ==, so subclasses of a home class take the finish
	 * branch.
	 */
	protected void _doTabNavigation() {
		if (AbstractTab.hasNavigateToTab() == false && isOK()) {
			// nothing to navigate to
		} else if (getClass() == ActivityHIHome2014.class) {
			AbstractTab navigateToTab = AbstractTab.getNavigateToTab();
			// Cleared before starting so a later resume cannot start the same tab twice.
			AbstractTab.clearNavigateToTab();		
			if (navigateToTab != null) {
				navigateToTab.startActivity(this);
			}
		} else if (getClass() == ActivityHIHome2019.class) {
			AbstractTab navigateToTab = AbstractTab.getNavigateToTab();
			AbstractTab.clearNavigateToTab();
			if (navigateToTab != null) {
				navigateToTab.startActivity(this);
			}
		} else if (getClass() == ActivityHIEHome.class) {
			AbstractTab navigateToTab = AbstractTab.getNavigateToTab();
			AbstractTab.clearNavigateToTab();		
			if (navigateToTab != null) {
				navigateToTab.startActivity(this);
			}
		} else {
			if (!isOK()) {
				LogHelper.error(true, this, "_doTabNavigation", "ABORTING because !isOK");
			}
			finish();
		}
	}

	protected void _configureDrawerData() {
	    // Items come from a tab built on an empty JSON object.
	    TabHIMainOptions tab = new TabHIMainOptions(new JSONObject());
		this.drawerItems = tab.getItems();
    }
	

	protected void _configureDrawerUI() {
		// Runs before the null checks below, so it receives uiDrawerListView even when that field
		// is null.
		App.instanceApp.setupBackgroundView(this.uiDrawerListView);
		if (this.uiDrawerLayout == null) {
			
			LogHelper.error(true, this, "_configureUI", "unexpected uiDrawerListView=null");
		} else if (App.instanceApp.isHIE()) {
			UIHelper.makeVisible(this.uiOpenCloseButton, Boolean.valueOf(false));
		} else {
			this.uiDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
			if (this.uiDrawerListView == null) {
				LogHelper.error(true, this, "_configureUI", "unexpected uiDrawerListView=null");
			} else if (drawerItems == null) {
				LogHelper.error(true, this, "_configureUI", "unexpected drawerItems=null");
			} else {
				this.uiDrawerListView.setBackgroundColor(HIHelper.colorBackground2019());
				// Adapter rows use hi_item, with an HIHolder and graphics that show only the icon
				// among the optional parts.
				this.drawerListViewAdapter = new ITTAdapter(R.layout.hi_item, this, drawerItems, null);
                StandardGraphics gfx = new StandardGraphics();
                gfx.setIconHidden(false);
				gfx.setSummaryHidden(true);
				gfx.setDistanceHidden(true);
				gfx.setStyled(false);
                gfx.setArrowHidden(true);
                this.drawerListViewAdapter.setStandardGraphics(gfx);
				HIHolder holder = new HIHolder();
				this.drawerListViewAdapter.setStandardHolder(holder);
				this.uiDrawerListView.setAdapter(drawerListViewAdapter);
			}
		}
	}

	public void uiDrawerListView_onItemClick(ListView _listView, Object _item) {
		// The drawer closes before the item type is checked, so even a rejected click closes it.
		this.uiDrawerLayout.closeDrawer(uiDrawerListView);
		if ((_item instanceof ItemJSON) == false) {
			LogHelper.error(true, this, "unexpected item type", "_item=", _item);
		} else {
			ItemJSON item = (ItemJSON)_item;
			AbstractTab tab = AbstractTab.createTab(item.getD());
			// createTab returns null for items with no matching tab, which shows a toast instead
			// of navigating.
			if (tab == null) {
				UIHelper.showMinorIssueToast(this, "Not implemented - yet!");
			} else {
				AbstractTab.setNavigateToTab(tab);
				// On a home class this starts the tab at once; on any other class it finishes this
				// activity.
				_doTabNavigation();
			}
		}
		
	}
	
	public void uiOpenCloseButton_onClick(ImageButton _button) {
		if (this.uiDrawerLayout == null) {
			LogHelper.error(true, this, "uiOpenCloseButton_onClick", "_button=", _button);
		} else {
			// Toggles the drawer on uiDrawerListView depending on its current state.
			if (this.uiDrawerLayout.isDrawerOpen(uiDrawerListView)) {
				this.uiDrawerLayout.closeDrawer(uiDrawerListView);
			} else {
				this.uiDrawerLayout.openDrawer(uiDrawerListView);
			}
		}
	}


	public void onPostDatabaseUpdated(android.content.Intent _intent) {
		LogHelper.debug(true, this, "onPostDatabaseUpdated", "AUG14");
		if (DAB.instance != null) {
			DAB.instance.reloadDatabase();
		}
	}

	public void onPostDatabaseLoading(android.content.Intent _intent) {
		LogHelper.debug(true, this, "onPostDatabaseLoading", "AUG14");
		checkShowLoading();
	}

	public void onPostDatabaseReady(android.content.Intent _intent) {
		LogHelper.debug(true, this, "onPostDatabaseReady", "AUG14");
		checkDismissLoading();
		recreateThisActivity();
	}
	public void recreateThisActivity(){
		finish();
		Intent intent = getIntent();
		startActivity(intent);
	}

	/**
	 * Default true; returning false makes _doTabNavigation finish the activity even with no tab
	 * pending.
	 */
	protected boolean isOK() {
		return true;
	}


}
