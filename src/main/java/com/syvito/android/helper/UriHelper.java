/*
 * String helpers for URLs: parseUrl gathers parameters into a Bundle, and the other two trim
 * separators.
 */
package com.syvito.android.helper;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Util;

import java.net.MalformedURLException;
import java.net.URL;

public class UriHelper {
	static public Bundle parseUrl(final String urlStr, final String urlScheme) {
		// hack to prevent MalformedURLException
		String url = urlStr.replaceFirst(urlScheme, "http");
		try {
			URL u = new URL(url);
			Bundle b = Util.decodeUrl(u.getQuery());
			b.putAll(Util.decodeUrl(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			Log.e("UriHelper.parseUrl", "Check your URL: " + url + " and scheme: " + urlScheme, e);
			return new Bundle();
		}
	}

	static public String stripUrlParams(String url) {
		int idx = url.indexOf("?");
		if (idx >= 0)
			url = url.substring(0, idx);
		return url;
	}

	static public String stripExtraParamSep(String params) {
		params = params.replace("?&", "?");
		return params;
	}
}
