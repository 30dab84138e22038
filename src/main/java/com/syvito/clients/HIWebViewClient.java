package com.syvito.clients;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.DAB;
import com.syvito.android.DABWebViewHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebViewClient that handles app links, media, pdf and external urls.
 */
public class HIWebViewClient extends WebViewClient {
	/**
	 * Host kept for the session; once set, later calls do not change it.
	 */
	String stayon;
	URL lastURL;
	Activity activity;
	String title;

	public HIWebViewClient(Activity activity) {
		super();

		this.activity = activity;
	}

	public HIWebViewClient(Activity activity, String title) {
		super();

		this.activity = activity;
		this.title = title;
	}

	// handle everything except local files
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Stays null for strings java.net.URL cannot parse, which skips the PDF check and the host
		// recording.
		URL u = null;
		
		try {
			// parse the url for format
			try { u = new URL(url); } catch (MalformedURLException e) { }

			Pattern p = Pattern.compile("^dam[^:]*://go/([^/]*)/?([^/]*)");
			Matcher m = p.matcher(url);

			if (m.find()) { // look for new go scheme
				String d_mode = m.group(1);
				String d_where = m.group(2);
				
				LogHelper.debug(true, this, "shouldOverrideUrlLoading",
						"damgo_mode=", d_mode, "damgo_where=", d_where); 

				if (StringHelper.isSame(d_mode, "location")) { // location -> location by guid
					HIHelper.goListing(activity, HIHelper.getLocationByGUID(d_where), false);
				} else if (StringHelper.isSame(d_mode, "title")) { // title -> location by title
					try {
						HIHelper.goListing(activity, HIHelper.getLocationByTitle(URLDecoder.decode(d_where, "UTF-8")), false);
					} catch (Exception e) { /* NO-OP */ }
				} else if (StringHelper.isSame(d_mode, "share")) { // share -> share
					HIHelper.goShare(activity, HIHelper.getLocationByGUID(d_where));
				} else if (StringHelper.isSame(d_mode, "map")) { // map -> map
					HIHelper.goMap(activity, HIHelper.getLocationByGUID(d_where), false);
				} else if (StringHelper.isSame(d_mode, "shuttle")) { // shuttle -> Shuttle
					HIHelper.goShuttleBus(activity);
				} else if (StringHelper.isSame(d_mode, "pizza")) { // pizza -> pizza
					HIHelper.goPizza(activity);
				} else if (StringHelper.isSame(d_mode, "fadd")) { // fadd -> add to faves
					HIHelper.addFavourites(activity, HIHelper.getLocationByGUID(d_where), true);
				} else if (StringHelper.isSame(d_mode, "fremove")) { // fremove -> remove from faves
					HIHelper.addFavourites(activity, HIHelper.getLocationByGUID(d_where), false);
				}								
			} else { // not a scheme we care about
				// The suffix test is on the whole string, so a query after the extension misses
				// this branch.
				if (url.endsWith("mp3") || url.endsWith("m4a")) {
					if (activity instanceof ActivityHIDetail) {
						ActivityHIDetail a = (ActivityHIDetail)activity;
						DAB.analyticsTrackMediaPlay(a.location, url);
						
					}
					new HIMediaPlayerTask().execute(url);
				} else if (DABWebViewHelper.handleTel(activity, view, url)) {
					// handled
				} else if (DABWebViewHelper.handleMailto(activity, view, url)) {
					// handled
				} else if (DABWebViewHelper.isFile(activity, view, url)) {
					// let the web view load local files itself
					return(false);
				} else if ((u != null) &&
							(StringHelper.endsWith(u.getPath().toLowerCase(), "pdf"))) {
					String gurl = "http://docs.google.com/gview?embedded=true&url="+ url;

					// If encoding fails, the unencoded URL built above is used.
					try {
						gurl = "http://docs.google.com/gview?embedded=true&url="+ URLEncoder.encode(url, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						LogHelper.error(true, this, "HERE:NOV26:A unexpected exception encoding url", e1);
					}

					// Set before the finally block runs, so that block will not replace it with
					// the PDF's own host.
					stayon = "docs.google.com";

					view.loadUrl(gurl);
					view.getSettings().setJavaScriptEnabled(true);
					view.setBackgroundColor(0xFFFFFFFF);
				} else {
					HIHelper.goExternalWeb(activity, url);
				}
			}
		} finally {
			// Runs on every path, including the early return for local files.
			if ((stayon == null) &&
				(u != null)) {
				stayon = u.getHost().replaceFirst("^(www|m)[.]", "");
				lastURL = u;
			}
		}

		return(true);
	}
	
	/**
	 * Logs the message and confirms the alert without showing a dialog.
	 */
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		LogHelper.debug(true, this, "ALERT=", message);

		result.confirm();
		return(true);
	}
}
