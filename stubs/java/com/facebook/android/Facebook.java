/* Stand-in for the legacy Facebook Android SDK (the served one lacks a member the app calls; signing
   in needs Facebook's servers): signs the local user in at once with a made-up access token and keeps
   the session, which AsyncFacebookRunner checks. */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class Facebook {

	/**
	 * The account that signs in; a run may set them before signing in.
	 */
	public static String userId = "100000000000001";
	public static String userName = "Local User";

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	/**
	 * Grants the session at once, with no dialog: a new token that never expires (expires_in 0, as
	 * with offline_access), handed to the listener as the dialog's result would be.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + "|" + userId + "|" + UUID.randomUUID();
		accessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	/**
	 * Nothing to finish: authorize completes without an activity result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
	}

	/**
	 * A token, and an expiry that is 0 (never) or still ahead.
	 */
	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
