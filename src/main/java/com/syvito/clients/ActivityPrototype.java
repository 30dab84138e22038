/*
 * Shows the common shape of a tab activity. onCreate creates the DAB instances, binds the current
 * TabPrototype, inflates the list layout, then binds views and hooks up their handlers. It then
 * runs _configureData and _configureUI before restoring saved state. PostHelper is registered on
 * create and released on destroy, and both configure hooks are empty here.
 */
package com.syvito.clients;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

/**
 * Prototype class which shows the common structure of tab activities
 */
public class ActivityPrototype extends AbstractProviderActivity
{
    TabPrototype tab;

    // UI
    public View uiView; public View uiNavView; public TextView uiNavTitle;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(savedInstanceState);
        AbstractTab.commonActivityIntentSetup(this, getIntent());
        try
        {
            // A null tab stops setup before setContentView; a tab of another type is logged and
            // setup goes on with tab left null.
            tab = (TabPrototype)AbstractTab.getCurrentTab();
            if (tab == null) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab); return; }
        } catch(ClassCastException e) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e); }
        setContentView(R.layout.hi_activity_list);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        _configureData();
        _configureUI();
        UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
        PostHelper.onCreate(this);
    }

    @Override
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc(); // request garbage collection before tearing down
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        UIBundleHelper.saveActivityStateToBundle(this, savedInstanceState);
    }

    /**
     * Empty hooks, called once from onCreate in this order after the views are bound and before
     * saved state is restored.
     */
    protected void _configureData() {}

    protected void _configureUI() {}
}
