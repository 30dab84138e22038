/*
 * Shows one web page inside the drawer layout, reading the URL from the IKEY_URL extra and the nav
 * title from IKEY_TITLE, which falls back to "Web". onCreate first requires a current tab from
 * AbstractTab. Without one it logs and returns before any layout is set. _configureUI then
 * attaches an HIWebViewClient, enables JavaScript and DOM storage, paints the page area white and
 * loads the URL.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityHIWeb extends AbstractActivityHIDrawerBasic
{
    public View uiView;
    
    public WebView uiWebView;
    
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;

    public String url;
    public String title;
    
    AbstractTab tab;
    
    @Override
    public void onCreate(Bundle _savedInstanceState)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        
        super.onCreate(_savedInstanceState);

        Intent data = getIntent();

        AbstractTab.commonActivityIntentSetup(this, data);

        try
        {
        	// A null tab and a ClassCastException from the lookup both end onCreate early, so no
        	// content view, drawer setup, state restore or PostHelper.onCreate happens.
        	tab = AbstractTab.getCurrentTab();
            if(null == tab)
            {
                LogHelper.error(true, this, "onCreate", 
                		"this should never happen - almost certainly a programming error", 
                		"tab=", tab);
                return;
            }
        }
        catch(ClassCastException e)
        {
            LogHelper.error(true, this, "onCreate", 
            		"this should never happen - almost certainly a programming error", 
            		e);
            return;
        }
        
        url = data.getStringExtra("IKEY_URL");
        // A missing URL is only logged here; _configureUI later returns before loading anything,
        // though only after the background setup.
        if(null == url)
        {
            LogHelper.error(true, this, "onCreate", 
            		"this should never happen - almost certainly a programming error", 
            		"url=", url);
        }
        
        title = data.getStringExtra("IKEY_TITLE");
        // This title is used for the nav bar and is also handed to the web client.
        if(null == title)
        {
            title = "Web";
        }
                
        setContentView(R.layout.hi_wrapper_detail);

        UIHelper.bindViews(this);

        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        _configureData();
        _configureUI();
    
        _configureDrawerData();
        _configureDrawerUI();
        
        UIBundleHelper.restoreActivityStateFromBundle(this, _savedInstanceState);
        
        PostHelper.onCreate(this);
    }
    
    @Override
    protected void onPause() 
    {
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
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _savedInstanceState) 
    {
        super.onSaveInstanceState(_savedInstanceState);
        UIBundleHelper.saveActivityStateToBundle(this, _savedInstanceState);
    }
    
    /**
     * Nothing to prepare here, because url and title are already read in onCreate.
     */
    protected void _configureData()
    {
    }
    
    protected void _configureUI()
    {
        HIHelper.setupBackgroundView(
            this,
            uiView);

        // The checks run in order, and any failure skips the client setup, the page load and the
        // nav title and icon.
        if(null == uiView)
        {
            LogHelper.error(true, this, "_configureUI", 
            		"unexpected uiHomeView=null");
            return;
        }
        
        if(null == uiWebView)
        {
            LogHelper.error(true, this, "_configureUI", 
            		"unexpected uiWebView=null");
            return;
        }

        if(null == url)
        {
            LogHelper.error(true, this, "_configureUI", 
            		"unexpected url=null");
            return;
        }

        WebViewClient client =
            new HIWebViewClient(this, title);

        uiWebView.setWebViewClient(client);

        WebSettings ws = uiWebView.getSettings();
        // JavaScript and DOM storage are both switched on, so pages that rely on scripts and web
        // storage can run in this view.
        ws.setJavaScriptEnabled(true);

        ws.setDomStorageEnabled(true);

        // The WebView and its enclosing view get the same white background.
        int color = Color.parseColor("#FFFFFF");
        uiWebView.setBackgroundColor(color);
        uiView.setBackgroundColor(color);
        
        uiWebView.loadUrl(url);
        
        HIHelper.setNavTitle(
            this, 
            uiNavTitle, 
            title);
        
        HIHelper.setNavIcon(
            this, 
            uiNavIcon, 
            "");
    }
}
