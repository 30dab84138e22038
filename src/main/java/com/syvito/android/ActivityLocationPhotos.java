/*
 * Loads the photos page of the current tab's location into a WebView with JavaScript enabled and
 * keeps any links the user follows inside that view. When there is no current tab, or the location
 * has no photos URL, nothing is loaded.
 */
package com.syvito.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

public class ActivityLocationPhotos extends AbstractProviderActivity
  {
  private WebView webview;

  public void onCreate(Bundle savedInstanceState)
    {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    // The helper is built only when the field is still null, and before super.onCreate runs.
    if( providerHelper == null )
      { providerHelper = new ProviderHelper(3); providerHelper.onCreate(); }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.location_photos);
    webview = (WebView) this.findViewById(R.id.webview);
    webview.setWebViewClient(new PhotosWebViewClient());
    webview.getSettings().setJavaScriptEnabled(true);
    // Matches the app's background so the view blends in before the page loads.
    webview.setBackgroundColor(App.instanceApp.getBackgroundColor());
    AbstractTab tab = AbstractTab.getCurrentTab();
    if( tab == null )
      { LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",tab); return; }
    String url = tab.getLocation().getPhotosURL();
    if( url != null )
      { LogHelper.debug(true,this,"onCreate","url=",url); webview.loadUrl(url); }
    }
    
  // keeps link navigation inside the web view
  private class PhotosWebViewClient extends WebViewClient
    {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view,String url)
      {
      LogHelper.debug(true,this,"shouldOverrideUrlLoading","url=",url);
      // Loads the link in this same view, and returning true tells the WebView the load is handled
      // here, so no outside app is opened.
      view.loadUrl(url);
      return true;
      }
    }

  }
