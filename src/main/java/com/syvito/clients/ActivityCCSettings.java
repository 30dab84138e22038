/*
 * A settings screen with two toggles that mirror the notification and alert switches of the
 * CCBreakingProvider singleton. _configureUI reads both values into the toggles, and each toggle's
 * change handler writes its new state straight back to the provider, so there is no separate save
 * step. The toggle hooks are installed before _configureUI runs, so the initial setChecked calls
 * can already trigger those handlers, which then store the value just read. Breaking-news posts
 * show the shared breaking-news display.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityCCSettings
    extends AbstractProviderActivity {

    /**
     * Looked up in onCreate only to check that it exists. A null tab ends onCreate before the
     * layout is set.
     */
    AbstractTab    tab;

    public View              uiView;
    public View              uiNavView;
    public TextView          uiNavTitle;
    public ToggleButton      uiNotificationsToggleButton;
    public ToggleButton      uiAlertsToggleButton;

    @Override public void
	onCreate(Bundle state) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(state);
        AbstractTab.commonActivityIntentSetup(this, getIntent());
        try {
            this.tab = AbstractTab.getCurrentTab();
            if (this.tab == null) {
                LogHelper.error(true, 
                                this, "onCreate",
                                "this should never happen - almost certainly a programming error",
                                "tab=", this.tab);
                return ;
            }
        }
        catch (ClassCastException anyE) {
            LogHelper.error(true, 
                            this, "onCreate",
                            "this should never happen - almost certainly a programming error",
                            anyE);
        }
        this.setContentView(R.layout.cc_activity_settings);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        // Toggles are hooked before _configureUI, so the setChecked calls made there already count
        // as changes.
        UIHelper.hookupToggleButtons(this);
        this._configureData();
        this._configureUI();
        UIBundleHelper.restoreActivityStateFromBundle(this, state);
        PostHelper.onCreate(this);
    }

	@Override protected void
    onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

	@Override protected void
    onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
    }

	@Override protected void
	onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override protected void 
    onSaveInstanceState(Bundle outState) {
		UIBundleHelper.saveActivityStateToBundle(this, outState);
    }

	protected void
	_configureData() {
	}

	protected void
	_configureUI() {
        CCBreakingProvider provider = CCBreakingProvider.instance();
        App.instanceApp.setupBackgroundView(this.uiView);
        if (this.uiNavTitle != null) {
            this.uiNavTitle.setText("Settings");
        }
        // Each toggle is optional. A missing toggle is skipped, and its provider value is left as
        // it is.
        if (this.uiNotificationsToggleButton != null) {
            this.uiNotificationsToggleButton.setChecked(provider.getNotifications());
        }
        if (this.uiAlertsToggleButton != null) {
            this.uiAlertsToggleButton.setChecked(provider.getAlerts());
        }
    }

	/**
	 * Called on each change of a ToggleButton's checked state, so isChecked is already the new
	 * value.
	 */
	public void
	uiNotificationsToggleButton_onCheckedChanged(ToggleButton view) {
        LogHelper.debug(true, this, "uiNotificationsToggleButton_onClick");
        CCBreakingProvider provider = CCBreakingProvider.instance();
        // Writes the new state on every change, with no confirm step.
        provider.setNotifications(view.isChecked());
	}

	public void
	uiAlertsToggleButton_onCheckedChanged(ToggleButton view) {
        LogHelper.debug(true, this, "uiAlertsToggleButton_onClick");
        CCBreakingProvider provider = CCBreakingProvider.instance();
        // Works the same way for alerts: the provider value follows the toggle at once.
        provider.setAlerts(view.isChecked());
	}

    public void 
    onPostCCBreakingUpdated(Intent intentPostBreakingUpdated) {
        CCBreakingProvider.instance().showBreakingNews(this);
    }
}
