package com.syvito.android;

import com.syvito.common.ItemJSON;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

/**
 * Hands out the banner ads of the app config's "bannerads" array in turn. Each entry holds
 * bannerad_text, bannerad_thumb_url, bannerad_image_url, and a url or a location guid.
 */
public class BannerAdProvider {

	private static BannerAdProvider instance = null;

	/**
	 * Index of the banner the next choose returns.
	 */
	private int next = 0;

	public static BannerAdProvider instance() {
		if (instance == null) {
			instance = new BannerAdProvider();
		}
		return instance;
	}

	/**
	 * The next banner, starting over after the last one. Null when the config has none.
	 */
	public JSONObject chooseBannerObject() {
		JSONArray banners = App.instanceApp.getJSONArray("bannerads");
		if (banners == null || banners.length() == 0) {
			return null;
		}
		if (next >= banners.length()) {
			next = 0;
		}
		JSONObject result = ItemJSON.getJSONObject(banners, next, null);
		next++;
		return result;
	}

	/**
	 * Starts the rotation again from the first banner.
	 */
	public void reset() {
		next = 0;
	}
}
