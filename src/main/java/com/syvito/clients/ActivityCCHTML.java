/*
 * Shows one web page inside a WebView, with its URL and title taken from the AbstractTab.url and
 * AbstractTab.title intent extras. onCreate reads those extras before _configureUI, which needs
 * them to set the nav title and load the page, and it restores saved view state only after that
 * setup. A button opens the page the WebView is currently showing in an outside browser app
 * through an ACTION_VIEW intent. Breaking-news posts show the shared breaking-news display.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class
ActivityCCHTML
    extends AbstractProviderActivity {

    AbstractTab    tab;

	private String        url;
    private String        title;

    public View              uiView;
    public View              uiNavView;
    public TextView          uiNavTitle;
    public ImageButton       uiOpenCloseButton;
    public WebView           uiWebView;
    public Button            uiActionBrowserButton;

	@Override public void
	onCreate(Bundle state) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(state);
        Intent    i = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this, i);
        // Either extra may be absent. A missing title only leaves the nav title blank.
        this.url = i.getStringExtra("AbstractTab.url");
        this.title = i.getStringExtra("AbstractTab.title");
        this.setContentView(R.layout.cc_activity_web);
        UIHelper.bindViews(this);
        LogHelper.marker(true);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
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
		if (this.uiNavTitle != null) {
			this.uiNavTitle.setText(this.title);	
		}
		// Without the WebView there is nothing to load, so setup stops once the title is set.
		if (this.uiWebView == null) {
			LogHelper.error(true, this, "no uiWebView?");
			return ;
		}
		// Setting a WebViewClient makes link taps load inside this WebView instead of being handed
		// to another app.
		this.uiWebView.setWebViewClient(new DetailWebViewClient());
		// JavaScript stays on for every page shown here, including pages reached by following
		// links.
		this.uiWebView.getSettings().setJavaScriptEnabled(true);
		this.uiWebView.setBackgroundColor(Color.WHITE);
		this.uiWebView.loadUrl(this.url);
	}

    public void 
    onPostCCBreakingUpdated(Intent intentPostBreakingUpdated) {
        CCBreakingProvider.instance().showBreakingNews(this);
    }

	public void
	uiActionBrowserButton_onClick(Button view) {
		if (this.uiWebView == null) {
			LogHelper.error(true, this, "uiActionBrowserButton_onClick", "this.uiWebView=null");
			return ;
		}
		// getUrl follows navigation inside the WebView, so the browser opens the page now on
		// screen. The starting url is the fallback when the WebView reports none yet.
		String	currentURL = this.uiWebView.getUrl();
		if (StringHelper.isEmpty(currentURL)) {
			currentURL = this.url;			
		}
		if (StringHelper.isEmpty(currentURL)) {
			LogHelper.error(true, this, "uiActionBrowserButton_onClick", "currentURL=null");
			return ;
		}
		LogHelper.debug(true, this, "uiActionBrowserButton_onClick", "opening url=", currentURL);
		Intent	intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentURL));
		this.startActivity(intent);
	}

//--------------------------------------------------------------------------

	private class
	DetailWebViewClient extends WebViewClient {
	}
}
