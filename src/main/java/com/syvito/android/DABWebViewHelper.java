package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DABWebViewHelper {

    public static boolean IS_DEBUG = false;

	
	/**
	 * Capture a tel: link in a web page and jump to the phone dialer;
	 * if that fails, the number is shown in a dialog
	 */
	static public boolean handleTel(final Activity activity, WebView view, String url) {
	
			// Returns false for anything other than a tel: URL, so the caller handles it normally.
			Matcher matcher = Pattern.compile("^tel:(.*)").matcher(url);
			if ( !matcher.find()) {
				return false;
			}
		
			String tel=matcher.group(1);
			// Every non-digit is dropped, including a leading plus. For example, "tel:+1 (555)
			// 010-2000" dials "15550102000".
			tel = Pattern.compile("[^0-9]").matcher(tel).replaceAll("");
	    
	        LogHelper.debug(IS_DEBUG,DABWebViewHelper.class,"shouldOverrideUrlLoading","tel=",tel);
	    
			try {
                                Intent i = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + tel));
                                // Required when the context is not an activity task, and harmless
                                // otherwise.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(i);
            } catch (Exception e) {
                    // Fallback when no dialer can be started: the digits are shown instead. OK
                    // only dismisses the dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                     alertDialog.setTitle("Phone");
                     alertDialog.setMessage(tel);
                     alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {

                        } }); 
                    alertDialog.show();
			}
			// True even when the dialog fallback was used, because the URL is consumed either way.
			return true;
		}
	
	
		/**
		 * Capture a mailto: link in a web page and jump to associated email dialer
		 * 
		 * @param activity the active activity
		 * @param view  the related view, optional, null ok
		 * @param url  the url specified in the web page
		 * @return true == this method handled provided url, and 'did the needful'
		 */
		static public boolean handleMailto(Activity activity,WebView view, String url) {
	
			Matcher matcher = Pattern.compile("^mailto:(.*)").matcher(url);
			if ( !matcher.find()) {
				return false;
			}
	
			// Everything after "mailto:" is passed through unchanged, including any query such as
			// "?subject=x".
			String email=matcher.group(1);
	
	        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // A missing mail app is only logged; the link still counts as handled.
	        try {
	            activity.startActivity(i);
	        } catch (ActivityNotFoundException e) {
	            LogHelper.debug(IS_DEBUG, DABWebViewHelper.class, "shouldOverrideUrlLoading", "no mail app for mailto=", email);
	        }
	        
			return true;
		}
	
		/**
		 * Capture anything that looks like a file
		 * 
		 * @param activity
		 * @param view
		 * @param url
		 * @return true if the url starts with file://
		 */
		static public boolean isFile(Activity activity,WebView view, String url) {
	
			return StringHelper.startsWith(url, "file://");
		}

}
