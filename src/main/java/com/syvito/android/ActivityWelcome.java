/*
 * Displays one web page in a WebView, taking its URL, title and background choice from
 * "AbstractTab.*" intent extras, inside a layout picked by the app mode: FK, then PS, else the
 * welcome layout. onCreate reads the extras, sets the nav title, configures the drawer, and only
 * then attaches WelcomeWebViewClient and loads the URL. The client decides for each link: in PS
 * mode it starts another activity for every link, and otherwise tel and mailto links go to
 * DABWebViewHelper while anything else loads inside the WebView.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvito.clients.FKHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

public class ActivityWelcome extends AbstractProviderActivity
{
    /**
     * Passed as the enable flag to every debug log in this activity and its inner client.
     */
    boolean IS_DEBUG = true;

    private String url;
    private String path;
    private String index;
    private boolean is_white;

    private WebView webview;

    //========================================================================================================

    public TextView uiNavTitle;

    public AppDrawer appDrawer;

    //========================================================================================================
   
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(savedInstanceState);

        // FK mode is tested first, so if both FK and PS report true the FK layout wins.
        if(App.instanceApp.isFK())
        {
            if(FKHelper.isSmall(this))
            {
                setContentView(R.layout.fk_html_wrapper_414);
            }
            else
            {
                setContentView(R.layout.fk_html_wrapper_414);
            }
        }
        else
        if(App.instanceApp.isPS())
        {
            setContentView(R.layout.ps_html);
        }
        else
        {
            setContentView(R.layout.welcome);
        }

        Intent intent=getIntent();

        // getStringExtra gives null for an extra that was not supplied, and that null reaches
        // loadUrl below.
        url = intent.getStringExtra("AbstractTab.url");
        path = intent.getStringExtra("AbstractTab.path");
        index = intent.getStringExtra("AbstractTab.index");
        // An absent flag counts as false, which gives the app's own background color instead of
        // white.
        is_white = intent.getBooleanExtra("AbstractTab.is_white", false);

        AbstractTab.commonActivityIntentSetup(this, intent);

        LogHelper.debug(IS_DEBUG, this, "onCreate", "url=", url, "path=", path);

        uiNavTitle = (TextView)this.findViewById(R.id.uiNavTitle);
        // The title comes straight from the extra, so a screen opened without one passes null
        // here.
        UIHelper.setNavTitle(this, uiNavTitle, intent.getStringExtra("AbstractTab.title"));

        // fix up the drawer
        appDrawer = App.instanceApp.configureDrawer(this);
        appDrawer.configureData();
        appDrawer.configureUI();
        // END----fix up the drawer

        webview = (WebView) findViewById(R.id.webview);
        // The client is attached before loadUrl so navigations started from the loaded page pass
        // through shouldOverrideUrlLoading.
        webview.setWebViewClient(new WelcomeWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);

        if(is_white)
        {
            webview.setBackgroundColor(Color.WHITE);
        }
        else
        {
            webview.setBackgroundColor(App.instanceApp.getBackgroundColor());
        }

        // Loading starts last, after layout, title, drawer and WebView settings are in place.
        webview.loadUrl(url);
    }

    //========================================================================================================

    private class WelcomeWebViewClient extends WebViewClient
    {
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Here this is the inner client, not the activity, so the log is tagged with the
            // client.
            LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "url=", url);

            // In PS mode this page never navigates in place. URLs containing "syvito"
            // open a new ActivityWelcome, and all others go to ACTION_VIEW. Either way, true is
            // returned, even after a failure.
            if(App.instanceApp.isPS())
            {
                Activity welcomeActivity=ActivityWelcome.this;
                Intent myIntent=welcomeActivity.getIntent();

                try
                {
                    Intent i=null;
                    String myTitle=myIntent.getStringExtra("AbstractTab.title");
                    // This is a plain substring test on the whole URL; a link whose query string
                    // merely contains "syvito" also opens a new ActivityWelcome.
                    if(url.indexOf("syvito") > -1)
                    {
                        i=new Intent();
                        i.setClass(welcomeActivity, ActivityWelcome.class);
                        // The new screen receives only the title and url extras; with is_white
                        // absent it falls back to the app background color.
                        i.putExtra("AbstractTab.title", myTitle);
                        i.putExtra("AbstractTab.url", url);
                    }
                    else
                    {
                        i=new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                    }
                    welcomeActivity.startActivity(i);
                }
                catch(Exception e)
                {
                    // Failures such as startActivity throwing ActivityNotFoundException, when no
                    // app handles the URL, are shown as a toast rather than crashing.
                    UIHelper.showInternalIssueToast(welcomeActivity, e.toString());
                }

                return true;
            }

            // Tel is checked before mailto; a true result from either helper means it handled the
            // link and the WebView must not load it.
            if(DABWebViewHelper.handleTel(ActivityWelcome.this, view, url))
            {
                return true;
            }

            if(DABWebViewHelper.handleMailto(ActivityWelcome.this, view, url))
            {
                return true;
            }

            LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "RETURN 'false' -- page should load", "url=", url);

            // Returning false lets the WebView load the URL itself.
            return false;
        }
    }
}
