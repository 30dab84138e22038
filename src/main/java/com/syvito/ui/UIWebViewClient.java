/*
 * Bridges a WebView's client events to optional public methods on the activity, named after its
 * WebView field. The constructor resolves those methods once by reflection; any not found stays
 * null, and its event is then ignored. Page start, page finish and load error each first call the
 * shared name_onChange(WebView) callback, then their own. tel: and mailto: links are passed to
 * UIWebViewHelper instead of being loaded.
 */
package com.syvito.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 
 * Forwards WebView events to activity methods named after the WebView field, e.g.
 * 
 * 
 * 	public void webView_onPageFinished(WebView webView, String url) {
 *		webView.loadUrl("javascript:...");
 *	}
 *	 
 *
 */
public class UIWebViewClient extends WebViewClient {
	
	/**
	 * Target of every reflective call; the callbacks below are looked up on its runtime class.
	 */
	Activity activity;
	Method onPageFinishedMethod;
	Method onPageStartedMethod;
	Method onReceivedErrorMethod;
	Method onChangeMethod;
	
	public UIWebViewClient(Activity activity, String fieldName) {
		this.activity = activity;
		
		try {
			final String onPageFinishedName = fieldName + "_onPageFinished";
			onPageFinishedMethod = activity.getClass().getMethod(onPageFinishedName, android.webkit.WebView.class, java.lang.String.class);
		} catch (NoSuchMethodException e) {
		}		

		try {
			final String onPageStartedName = fieldName + "_onPageStarted";
			onPageStartedMethod = activity.getClass().getMethod(onPageStartedName, android.webkit.WebView.class, java.lang.String.class, Bitmap.class);
		} catch (NoSuchMethodException e) {
		}		

		try {
			final String onReceivedErrorName = fieldName + "_onReceivedError";
			// The error code is declared as Integer, not int, so a callback with an int parameter
			// is not found; the int code is boxed when invoked.
			onReceivedErrorMethod = activity.getClass().getMethod(onReceivedErrorName, android.webkit.WebView.class, java.lang.Integer.class, java.lang.String.class, java.lang.String.class );
		} catch (NoSuchMethodException e) {
		}		


		// Only this lookup logs a miss; the other three callbacks may be absent without any trace.
		try {
			final String onChangeName = fieldName + "_onChange";
			onChangeMethod = activity.getClass().getMethod(onChangeName, android.webkit.WebView.class);
		} catch (NoSuchMethodException e) {
			// Just ignore.  They might have just not made a callback
			LogHelper.debug(true, activity, "no callback", "method=", fieldName + "_onChange");
		}
		
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		LogHelper.debug(true, this, "shouldOverrideUrlLoading", "url=", url);
		
		// Returning true stops the WebView from loading the URL itself. The helpers return true
		// for any tel: or mailto: link, even when no app could take it; any other URL returns
		// false and loads in the WebView.
		if (UIWebViewHelper.handleTel(activity, view, url)) {
			return true;
		}

		if (UIWebViewHelper.handleMailto(activity, view, url)) {
			return true;
		}

		return false;
	}
	
	@Override
	public void onPageFinished(WebView webView, String url) {
		// onChange runs before the specific callback, so name_onChange sees every start, finish
		// and error event first.
		this.onChange(webView);
		
		if (this.onPageFinishedMethod!=null) {
			try {
				onPageFinishedMethod.invoke(activity, webView, url);
			} catch (IllegalAccessException e) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onPageFinishedMethod, e);
			} catch (InvocationTargetException e) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onPageFinishedMethod, e);
			}
		}
	}
	
	@Override
	public void onPageStarted (WebView webView, String url, Bitmap favicon) {
		this.onChange(webView);

		if (this.onPageStartedMethod!=null) {
			try {
				onPageStartedMethod.invoke(activity, webView, url, favicon);
			} catch (IllegalAccessException e) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onPageStartedMethod, e);
			} catch (InvocationTargetException e) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onPageStartedMethod, e);
			}
		}
		
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		this.onChange(webView);

		if (this.onReceivedErrorMethod!=null) {
			try {
				onReceivedErrorMethod.invoke(activity, webView, errorCode, description, failingUrl);
			} catch (IllegalAccessException e) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onReceivedErrorMethod, e);
			} catch (InvocationTargetException e) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onReceivedErrorMethod, e);
			}
		}
	}


	 
	/**
	 * Shared hook for all three page events; exceptions from the callback are logged and not
	 * passed back to the WebView.
	 */
	protected void onChange(WebView webView) {

		if (this.onChangeMethod!=null) {
			try {
				onChangeMethod.invoke(activity, webView);
			} catch (IllegalAccessException e) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onChangeMethod, e);
			} catch (InvocationTargetException e) {
				LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onChangeMethod, e);
			}
		}
		
	}


}
