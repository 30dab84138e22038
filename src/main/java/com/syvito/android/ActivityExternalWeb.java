/*
 * Opens a web address either in the device's browser or in an in-app WebView screen, chosen by a
 * boolean app setting. The static starters build the launch Intent, rewrite any address whose path
 * ends in ".pdf" into an embedded document-viewer address, and pass the url and background flag as
 * extras. onCreate reads those extras back, configures the WebView and loads the page. Links
 * tapped inside the page go through DetailWebViewClient, which hands tel and mailto links to a
 * helper and keeps every other link in the same WebView.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class ActivityExternalWeb extends AbstractProviderActivity {

    private boolean is_white;
    /**
     * Placeholder only; onCreate replaces it with the url extra before anything is loaded.
     */
    private String url = "http://www.google.com/";
    private WebView webview;

    /**
     * if the "droid.openLinksInBrowser" setting is true, just show the url in the browser,
     * else startActivityExternalWeb with is_white=true
     */
    public static void startActivityExternalWeb(Activity activity, String url) {

        // An unset setting counts as false, so in-app viewing with a white background is the
        // default.
        if (App.instanceApp.getBoolean("droid.openLinksInBrowser", false)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } else {
            boolean is_white = true;
            startActivityExternalWeb(activity, url, is_white);
        }
    }

    /**
     * is_white is true if you want a white background
     *
     * if url ends with ".pdf" then start on http://docs.google.com/gview?embedded=true&url=URL
     * to view the pdf
     */
    public static void startActivityExternalWeb(Activity activity, String url, boolean is_white) {

        try {
            URL url_java = new URL(url);
            String spec = url_java.getPath();
            int index = spec.lastIndexOf('.');
            if (index > -1) {
                // Step past the dot: in "/a/report.PDF" the last dot is at index 9, so
                // substring(10) is "PDF", which lowercases to a match; a dot in a directory, as in
                // "/v1.2/file", gives "2/file" and no match.
                index++;
                // Uri.encode leaves only ':' and '/' unescaped, so the original's '?', '&' and '='
                // are percent-encoded and stay inside the viewer's url parameter.
                if (StringHelper.isSame(spec.substring(index).toLowerCase(), "pdf")) {
                    // show pdf with google docs
                    url = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url_java.toString(), ":/");
                }
            }
        }
        catch (MalformedURLException mue) {
            // not a parseable URL, open it as is
        }

        Intent intent;
        intent = new Intent();
        intent.setClass(activity, ActivityExternalWeb.class);
        // These extra keys must match the ones read in onCreate.
        intent.putExtra("AbstractTab.url", url);
        intent.putExtra("AbstractTab.is_white", is_white);
        activity.startActivity(intent);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.external_web);

        Intent intent = getIntent();
        url = intent.getStringExtra("AbstractTab.url");
        // A missing flag falls back to the white background.
        is_white = intent.getBooleanExtra("AbstractTab.is_white", true);

        AbstractTab.commonActivityIntentSetup(this, intent);
        webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new DetailWebViewClient());

		webview.getSettings().setJavaScriptEnabled(true);

        if (is_white) {
            webview.setBackgroundColor(Color.WHITE);
        }
        else {
            // Without the white flag the page sits on the app-wide background view.
            App.instanceApp.setupBackgroundView(webview);
        }

		webview.loadUrl(url);

		LogHelper.debug(true, this, "onCreate", "url=", url);
	}
	
	/**
	 * Handles tel: and mailto: links, loads every other link in the same WebView.
	 */
	private class DetailWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			LogHelper.debug(true, this, "shouldOverrideUrlLoading", "url=", url);
			
			// Returning true tells the WebView the navigation was handled here; tel is tried
			// before mailto.
			if (DABWebViewHelper.handleTel(ActivityExternalWeb.this, view, url)) {
				return true;
			}
			
			if (DABWebViewHelper.handleMailto(ActivityExternalWeb.this, view, url)) {
				return true;
			}
			
			// Loading explicitly and returning true keeps every other link inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
	    }
	}
}
