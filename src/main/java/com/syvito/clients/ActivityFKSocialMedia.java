/*
 * Shows the current tab's "url" page in a web view over the FK HTML layout, after the drawer and
 * nav title are set up; without a current tab the screen stays bare.
 */
package com.syvito.clients;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIHelper;

/**
 * "Let's Get Social": the current tab's "url" page of social links. File links load in place
 * and the social sites open outside, through FKWebViewClient.
 */
public class ActivityFKSocialMedia extends AbstractActivityFKDrawerBasic {

	/**
	 * Public so UIHelper.bindViews can fill them from the layout; they are null until that call.
	 */
	public TextView uiNavTitle;
	public WebView webview;

	public AppDrawer appDrawer;

	@Override public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		setContentView(R.layout.fk_html_wrapper_414);

		super.onCreate(savedInstanceState);

		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error",  "tab=", tab);
			// Returning here skips the drawer, the page load and the analytics.
			return;
		}

		UIHelper.bindViews(this);

		appDrawer = App.instanceApp.configureDrawer(this);
		appDrawer.configureData();
		appDrawer.configureUI();
		UIHelper.setNavTitle(this, uiNavTitle, tab);

		webview.setWebViewClient(new FKWebViewClient(this, tab.getTitle()));
		webview.getSettings().setJavaScriptEnabled(true);
		// Transparent, so the layout's own background shows behind the page.
		webview.setBackgroundColor(Color.TRANSPARENT);

		String url = tab.getString("url", null);
		LogHelper.debug(true, this, "onCreate", "url=", url);
		// A tab without a "url" leaves the view blank, but the visit is still tracked below.
		if (url != null) {
			webview.loadUrl(url);
		}

		DAB.analyticsTrackGeneral("Social Media");
	}
}
