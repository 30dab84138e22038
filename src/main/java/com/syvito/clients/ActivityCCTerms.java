/*
 * Shows the terms and conditions page as local HTML inside a WebView, and is opened from the
 * news-tip submit screen's "Review" button. onCreate binds the views, then _configureUI sets the
 * title and loads the page from the file that DAB resolves for a fixed relative path. Nothing is
 * loaded if that file is missing.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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

import java.io.File;

public class ActivityCCTerms extends AbstractProviderActivity 
{
  public TextView       uiNavTitle;
  public View           uiNavView;
  public View           uiView;

  public WebView        uiWebView;

  AbstractTab                tab;

  public void onCreate(Bundle savedInstanceState) 
  {
    DAB.createIfNeeded( this );
    DABLL.createIfNeeded( this );
    super.onCreate(savedInstanceState);
    AbstractTab.commonActivityIntentSetup(this,this.getIntent());
    try
    {
      this.tab       = AbstractTab.getCurrentTab();
      // Returning here skips setContentView, so a missing tab leaves an empty screen. A
      // ClassCastException is logged and setup continues.
      if ( this.tab == null ) { LogHelper.error(true, this, "onCreate","this should never happen - almost certainly a programming error", "tab=", tab); return; }
    }
    catch( ClassCastException e )
    {
      LogHelper.error(true, this, "onCreate","this should never happen - almost certainly a programming error", e);
    }

    setContentView(R.layout.cc_activity_web);

    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);

    _configureData  ();
    _configureUI    ();

    UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
    PostHelper.onCreate(this);

  }

  protected void onPause() 
  {
    LogHelper.debug(true, this, "onPause", "called"); super.onPause();
  }

  protected void onResume() 
  {
    LogHelper.debug(true, this, "onResume", "called"); super.onResume(); 
  }

  protected void onDestroy() 
  {
    LogHelper.debug(true, this, "onDestroy", "called"); System.gc(); super.onDestroy(); 
    PostHelper.onDestroy(this);
  }

  protected void onSaveInstanceState(Bundle outState) 
  { super.onSaveInstanceState(outState); UIBundleHelper.saveActivityStateToBundle(this, outState); }

  protected void _configureData()
  {
  }

  protected void _configureUI()
  {
    if ( uiNavTitle != null ) { uiNavTitle.setText("Terms & Conditions"); }

    // Without the WebView there is nowhere to show the terms, so the page load is skipped.
    if ( uiWebView == null ) { LogHelper.error(true, this, "no uiWebView?"); return; }

    // DAB may return null for the agreement file. The WebView is then left blank and no error is
    // shown. toURI turns the path into a file: URL the WebView can load.
    File file = DAB.instance.getCurrentFile("l/welcome/agreement.html");
    if ( file != null ) { uiWebView.loadUrl(file.toURI().toString()); }
  };

  public void onPostCCBreakingUpdated( Intent intent )
  { CCBreakingProvider.instance().showBreakingNews(this); }

}
