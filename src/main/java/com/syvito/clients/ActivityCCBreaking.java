/*
 * Shows a single item, handed over through the static setItem, in a WebView that uses
 * ActivityCCArticle's layout with the action bar hidden. The item lives in a static field, so
 * setItem has to run before the activity resumes; each onResume renders it again through
 * _updateUI. _updateUI fills data/content.html.djolt through FakeDjolt and loads the result on the
 * UI thread.
 */
package com.syvito.clients;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class ActivityCCBreaking extends AbstractProviderActivity {
    
    /*
     * Like ActivityCCArticle but without the action bar. It just
     * displays the item handed over through setItem().
     */
    
    private static CCFeedItem item;

    /*
     * UI elements - bound by UIHelper.bindViews() after the layout is set
     */

    public View uiNavView;
    public ImageButton uiOpenCloseButton;
    public TextView uiNavTitle;
    /*
     * webView is to display a HTML Web view
     */
    public WebView uiWebView;
    public View uiActionBarView;
    public View uiView;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	
	DAB.createIfNeeded(this);

	/* be sure to bind up DABLL - before inflate'ing layouts */
	DABLL.createIfNeeded(this);
	
        super.onCreate(savedInstanceState);
                
        AbstractTab.commonActivityIntentSetup(this, getIntent());

	// Reuses ActivityCCArticle's layout, which includes the action bar that _updateUI hides.
	setContentView(R.layout.cc_activity_article);

	/* 
	 * bindViews MUST happen first so that the other calls below can
	 *    more easily automate research of the layout views
	 */
	UIHelper.bindViews(this);

	UIHelper.hookupButtons(this);
	UIHelper.hookupImageButtons(this);
	UIHelper.hookupListViews(this);

	_configureUI();

        UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
        PostHelper.onCreate(this);
    }


    /*
     * (non-Javadoc)
     * @see com.syvito.android.AbstractActivity#onPause()
     */
    @Override
    protected void onPause() {
	
	LogHelper.debug(true, this, "onPause", "called");
	super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see com.syvito.android.AbstractActivity#onResume()
     */
    @Override
    protected void onResume() {
	
	LogHelper.debug(true, this, "onResume", "called");
	// Each resume re-renders from the static item, so an item set by setItem after creation shows
	// up on the next resume.
	_updateUI();
	super.onResume();
    }

    /*
     * (non-Javadoc)
     * @see com.syvito.android.AbstractActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {

	LogHelper.debug(true, this, "onDestroy", "called");
	System.gc();
	super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UIBundleHelper.saveActivityStateToBundle(this, outState);
    }
    
    /*
     * really just build the interface
     */
    protected void _configureUI() {

	if(uiWebView == null) {
	    LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
	    return;
	}

	App.instanceApp.setupBackgroundView(uiView);
        // A plain WebViewClient subclass, so page navigations load inside this WebView instead of
        // opening ActivityExternalWeb as the article screen does.
        uiWebView.setWebViewClient(new DetailWebViewClient());
        uiWebView.setBackgroundColor(Color.WHITE);
    }

    
    private void _updateUI() {

	// Null until setItem is called with a non-null item; then this method logs and returns without
	// rendering.
	CCFeedItem i = ActivityCCBreaking.item;
	
	if(i==null) {
            LogHelper.error(true, this, "updateHTML", "ActvitityCCBreaking.item == null");
	    return;
	}

	if(this.uiWebView == null) {
            LogHelper.error(true, this, "updateHTML", "this.uiWebView == null");
	    return;
	}

	// The action bar is hidden right after this without a null check, so the layout must bind
	// uiActionBarView.
	if(this.uiNavTitle!=null) {
	    this.uiNavTitle.setText(i.getTitle());
	}
	
	/* 
	 * hide the action bar
	 */
	this.uiActionBarView.setVisibility(View.GONE);
	
        String fileName = AbstractDAB.instance.getPath("data", "content.html.djolt");
        if(fileName==null) {
            LogHelper.error(true, this, "renderLocationContent", "no data/content.html.djolt");
        } else {
            Map<String,Object> d = new HashMap<String,Object>();            
            Map<String,Object> item = new HashMap<String,Object>();
            
            // No "images" entry is set here, so the template gets only the content, title and
            // authors.
            item.put("content", ActivityCCBreaking.item.getContent());
            item.put("title", ActivityCCBreaking.item.getTitle());
            item.put("authors", ActivityCCBreaking.item.getAuthors());

            d.put("item", item);
            
            Map<String,Object> prefs = new HashMap<String,Object>();
            int color = App.instanceApp.getTextColor();
            // Turns the app's packed ARGB text color into a CSS rgb() string and drops the alpha;
            // for example 0xFF336699 becomes "rgb(51,102,153)".
            prefs.put("fontColor", "rgb("+Color.red(color)+","+Color.green(color)+","+Color.blue(color)+")");
            prefs.put("fontScale", "100");
            d.put("preferences", prefs);
	    
            String output = null;
            FakeDjolt djolt = new FakeDjolt();
            output = djolt.renderFile(fileName, d);
            if(output!=null) {
                System.err.println("--- BODY ---");
                System.err.println(output);
                System.err.println("--- END ---");
                final String x = output;
                Runnable runnable= new Runnable() {
                    @Override
                    public void run() {
                	// Relative media paths in the HTML resolve under ORIGINAL_PATH + "/l/media/".
                	String baseURL= "file://"+AbstractDAB.ORIGINAL_PATH+"/l/media/";
                	uiWebView.loadDataWithBaseURL(baseURL, x, "text/html", "utf-8", null);
                    }
                };
                this.runOnUiThread(runnable);
		return;
            }
        }
        
        LogHelper.error(true, this, "updateHTML", "not expecting to get here!");        
    }

    /**
     * The field is static and shared by every instance, so the next _updateUI of any
     * ActivityCCBreaking shows this item.
     */
    public static void setItem(CCFeedItem i) {
	ActivityCCBreaking.item = i;
    }

    private class DetailWebViewClient extends WebViewClient {
    }
}
