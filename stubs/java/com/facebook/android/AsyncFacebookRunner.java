/* Stand-in for the legacy Facebook Android SDK (the served one lacks requestSynchronous with a
   listener, and Graph needs Facebook's servers): answers the Graph requests the app makes as that API
   does, in JSON text, and keeps every post in `posted` so a run can read it. */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	/**
	 * One Bundle per accepted POST: its parameters plus "graphPath" and the "id" answered.
	 */
	public static final List<Bundle> posted = Collections.synchronizedList(new ArrayList<Bundle>());

	private static final AtomicLong nextId = new AtomicLong(200000000000001L);

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public interface RequestListener {
		public void onComplete(String response);
		public void onIOException(IOException e);
		public void onFileNotFoundException(FileNotFoundException e);
		public void onMalformedURLException(MalformedURLException e);
		public void onFacebookError(FacebookError e);
	}

	/**
	 * GET on a new thread; the listener is called on that thread.
	 */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override public void run() {
				requestSynchronous(graphPath, new Bundle(), "GET", listener);
			}
		}.start();
	}

	/**
	 * Answers on the caller's thread: "me" (GET) gives {"id","name"}; a POST to ".../feed",
	 * ".../albums" or ".../photos" is kept and gives {"id"}. Without a valid session, or for any
	 * other request, the answer is a Graph error.
	 */
	public void requestSynchronous(String graphPath, Bundle parameters, String httpMethod, RequestListener listener) {
		try {
			listener.onComplete(answer(graphPath, parameters, httpMethod).toString());
		} catch (JSONException x) {
			listener.onIOException(new IOException(x));
		}
	}

	private JSONObject answer(String path, Bundle parameters, String method) throws JSONException {
		if (!fb.isSessionValid()) return error("An active access token must be used to query information about the current user.", "OAuthException", 2500);
		if (method.equals("GET") && path.equals("me")) {
			return new JSONObject().put("id", Facebook.userId).put("name", Facebook.userName);
		}
		if (method.equals("POST") && (path.endsWith("/feed") || path.endsWith("/albums") || path.endsWith("/photos"))) {
			String id = String.valueOf(nextId.getAndIncrement());
			if (path.endsWith("/feed")) id = Facebook.userId + "_" + id;
			Bundle post = new Bundle(parameters);
			post.putString("graphPath", path);
			post.putString("id", id);
			posted.add(post);
			return new JSONObject().put("id", id);
		}
		return error("Unsupported " + method + " request.", "GraphMethodException", 100);
	}

	private static JSONObject error(String message, String type, int code) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
	}
}
