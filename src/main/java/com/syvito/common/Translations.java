/*
 * Translates UI strings by handle, using a per-language JSON object read from the raw resource tr
 * and keyed by language code. translate returns the handle's entry when a table is loaded and the
 * English text otherwise, including when the handle is missing. load must run with a Context
 * before any translation is returned. The public static fields hold English labels.
 */
package com.syvito.common;

import android.content.Context;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import java.io.InputStream;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class Translations {
	/**
	 * Cached on the first translate call and never refreshed; it is consulted only when no table
	 * is loaded.
	 */
	private static String locale = null;

	
	/**
	 * The current language's table; it stays null until load finds that language's entry.
	 */
	private static JSONObject trd = null;
	
	
	public static String translate(String english,String handle) {
		String translated = english;

		if (locale == null) {
			locale = DAB.localeLanguage();
		}

		if(trd != null) {
			try {
				// A missing handle throws JSONException, which is swallowed, leaving the English
				// text.
				translated = trd.getString(handle);
			} catch (JSONException e) {
			}
		} else {
			if (StringHelper.isSame(locale, "en"))
				return english;

		}
		return translated;
	}

	/**
	 * Looks up the language with DAB.localeLanguage at load time rather than using the cached
	 * locale. If the file does not parse, or has no entry for the language, an error is printed
	 * and trd keeps its previous value.
	 */
	public static void load(Context ctx) {
		InputStream instream = ctx.getResources().openRawResource(R.raw.tr);
		JSONObject rd = DABIO.loadJSONObjectFromInputStream(instream);
		if(rd == null) {
			System.err.println("HERE:JAN23.1: no translations");
			return;
		}
		
		try {
			trd = rd.getJSONObject(DAB.localeLanguage());
		} catch (JSONException e) {
			System.err.println("HERE:JAN23.3: translations error"+e);
		}
	}

	// menu stuff
	public static String WELCOME = "Welcome";
	/**
	 * These fields are public and not final, so other code can reassign them.
	 */
	public static String HOME = "Home";
    public static String WHATS_NEARBY = "What's Nearby";
    public static String WHATS_NEAR_ME = "What's Near Me";
	public static String TODAY = "Today";
	public static String EVENTS = "Events";
	public static String ACTIONS = "Actions";
	public static String LOCATION = "Location";
	public static String FAVORITES = "Favorites";
	public static String MORE = "More";

	/**
	 * Indexes 0 to 11 hold the twelve month abbreviations, and indexes 12 and 13 hold "XXX".
	 */
	public static String[] months3 = new String[] { 
		"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct","Nov","Dec",
		"XXX", "XXX"
	};

	// base UI
	public static String BACK = "Back";
	public static String DISCOVER_ANYWHERE = "Discover Anywhere Mobile";

}
