/*
 * Turns tel: and mailto: links clicked in a WebView into dialer and mail intents. Each handler
 * returns false only when the URL has a different scheme, so the caller can let the WebView load
 * it.
 */
package com.syvito.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIWebViewHelper {

	/**
	 * Passed to every LogHelper call here; as a static boolean it starts false.
	 */
	public static boolean IS_DEBUG;

	public static boolean handleTel(Activity activity, WebView webView, String url) {
		// The scheme match is case-sensitive and anchored at the start, so a link starting TEL: is
		// not handled.
		Pattern pattern = Pattern.compile("^tel:(.*)");
		Matcher m = pattern.matcher(url);			
		if (!m.find()) {
			return false;
		}

		// Example: tel:+12 (345) 678 gives 12345678; the leading plus is stripped too, since only
		// digits survive.
		String tel = m.group(1);

		// Keep only the digits
		tel = Pattern.compile("[^0-9]").matcher(tel).replaceAll("");
		
		LogHelper.debug(IS_DEBUG, UIWebViewHelper.class, "shouldOverrideUrlLoading", "tel=", tel);

		try {
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			activity.startActivityForResult(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel)), 1);
		} catch (ActivityNotFoundException e) {
			LogHelper.debug(IS_DEBUG, UIWebViewHelper.class, "shouldOverrideUrlLoading", "no dialer for tel=", tel);
		}
		
		return true;
		
	}

	public static boolean handleMailto(Activity activity, WebView webView, String url) {
		
		Pattern pattern = Pattern.compile("^mailto:(.*)");
		Matcher m = pattern.matcher(url);	
		
		if (!m.find()) {
			return false;
		}

		// Everything after mailto:, including any query such as ?subject=, is passed on unchanged.
		final String mailto = m.group(1);
		
		final Intent callIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+mailto));
		// NEW_TASK starts the mail app in its own task rather than on top of this activity's.
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			LogHelper.debug(IS_DEBUG, UIWebViewHelper.class, "shouldOverrideUrlLoading", "no mail app for mailto=", mailto);
		}
		  
		return true;
		
	}
	
	public static boolean isFile(Activity activity, WebView webView, String url) {
		if (StringHelper.startsWith(url, "file://")) {
			return true;
		}
		
		return false;
	}
}
