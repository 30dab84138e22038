/*
 * Intercepts WebView navigation and decides, link by link, whether to swallow it, play it as
 * audio, pass it to the tel/mailto helpers, let the WebView load a file, or open it outside the
 * app. Audio links drive one MediaPlayer held in static fields, so every instance shares one
 * current track. This class is also the player's prepared, completion and error listener, and
 * those callbacks reset the shared state that the next tap reads. After each navigation attempt,
 * the first URL that parses supplies the host stored in stayon and lastURL.
 */
package com.syvito.clients;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.syvito.android.ActivityLocationDetail;
import com.syvito.android.DAB;
import com.syvito.android.DABWebViewHelper;
import com.syvito.helper.LogHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FKWebViewClient extends WebViewClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * lastURL and stayon are set once, from the first URL that parses, and are never overwritten
	 * afterwards.
	 */
	URL lastURL;
	String stayon;
	Activity activity;
	String title;
	private static MediaPlayer mediaPlayer = null;
	private static boolean isAudioPlaying = false;
	private static String mediaPlaying = "";
	/**
	 * One toast is reused, so each new message replaces the text already shown instead of stacking
	 * a second toast.
	 */
	private Toast toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);


	public FKWebViewClient(Activity context){
		activity = context;
	}
	public FKWebViewClient(Activity context, String title){
		activity = context;
		this.title = title;
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		URL uri = null;
		try {
			try {
				uri = new URL(url);
			} catch (MalformedURLException e) {
				// A URL that java.net.URL cannot parse, such as one with an unknown scheme, still
				// goes through every check below; it only stays out of stayon.
				uri = null;
			}
			// damgo links are only logged and never loaded
			String t = "^dam[^:]*://go/([^/]*)/?([^/]*)";
			Pattern d = Pattern.compile(t);
			Matcher me = d.matcher(url);
			if (me.find()) {
				LogHelper.debug(true, this, "shouldOverrideUrlLoading", "damgo_mode=", me.group(1), "damgo_where=", me.group(2));
				return true;
			} 

			// Only the end of the string is checked, so a query string after ".mp3" sends the link
			// down the non-audio paths.
			if (url.endsWith("mp3") || url.endsWith("m4a")){
				try{

					// Tapping the current track again toggles pause and resume once onPrepared has
					// set isAudioPlaying; while it is still preparing the tap is ignored.
					if (url.equals(mediaPlaying)){
						if (isAudioPlaying){
							if (mediaPlayer.isPlaying()){
								mediaPlayer.pause();
								return true;
							} else {
								mediaPlayer.start();
								return true;
							}
						} else if (mediaPlayer != null) {
							// Here the player is still preparing. If onCompletion has already
							// released it, mediaPlayer is null, so this branch is skipped and the
							// same track is prepared again from the start.
							return true;
						}
					} else {
						// For a different track, the old player is released and the location
						// detail screen is told to drop its reference before a new player is
						// built.
						if (mediaPlayer != null) {
							//Means we are playing something else change medai type and stop
							mediaPlayer.release();
							ActivityLocationDetail.clearMediaPlayer();
						}
					}

					toast.setText("Your audio will begin shortly...");
					toast.show();
					// Cleared so that onPrepared starts the new player; it stays false until
					// preparation finishes.
					isAudioPlaying = false;
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnErrorListener(this);
					// prepareAsync returns at once. Playback begins in onPrepared, and failures
					// during loading arrive through onError.
					mediaPlayer.prepareAsync();

					// Set only after the data source is set and preparation has begun, so a URL
					// that failed is not treated as the current track on the next tap.
					mediaPlaying = url;
				} catch (IOException e){
					// Both failure paths release the half-built player and null it, so the next
					// tap builds a fresh one. mediaPlaying keeps the previous URL because its
					// assignment was skipped.
					LogHelper.error(this, " Error processing MP3", e);
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					toast.setText("There was an internal error with the media player, you may need to turn your device on and off: " + e.getLocalizedMessage());
					toast.show();

				} catch (IllegalStateException e) {
					LogHelper.error(this, " Media    Player    Issue    ", e);
					if (mediaPlayer != null) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					toast.setText("There was an internal error with the media player, you may need to turn your device on and off: " + e.getLocalizedMessage());
					toast.show();
				} catch (NullPointerException e) {
					LogHelper.error(this, " Media    Player  NullPointerException   ", e);
				}
				return true;
			}
			// Non-audio links are tried in this order: tel, then mailto, then files. Files return
			// false so the WebView loads them itself; anything else opens outside the app.
			if (DABWebViewHelper.handleTel(activity, view, url)) {
				return true;
			}
			if (DABWebViewHelper.handleMailto(activity, view, url)) {
				return true;
			}
			if (DABWebViewHelper.isFile(activity, view, url)) {
				return false;
			}

			FKHelper.goExternalWeb(activity, url);
			return true;
		} finally {
			if ((stayon == null) && (uri != null)) {
				stayon = uri.getHost().replaceFirst("^(www|m)[.]", "");
				lastURL = uri;
			}
		}
	}

	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		LogHelper.debug(true, this, "ALERT=", message);
		result.confirm();
		return true;
	}
	@Override
	public void onPrepared(MediaPlayer player) {
		// The flag keeps the player from starting twice, and it lets the tap toggle in
		// shouldOverrideUrlLoading pause or resume from now on.
		if (!isAudioPlaying){
			isAudioPlaying = true;
			player.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Releasing the player and nulling the shared field lets a later tap on the same URL
		// rebuild the player instead of toggling a released one.
		player.release();
		mediaPlayer = null;
		isAudioPlaying = false;
		ActivityLocationDetail.clearMediaPlayer();
	}
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {		

		// reset returns the player to its idle state. Returning false makes MediaPlayer also call
		// onCompletion, which releases the player and clears the shared fields.
		player.reset();
		String text;
		if (what == 100) {
			text = "There media player dired please try again";
		} else {
			text = "There was an unknown error with the media player";
		}
		LogHelper.error(this, "There was an error with the Media Player " +
                "what = (int)" + what + " extra = (int) " + extra);
		toast.setText(text);
		toast.show();
		return false;
	}
}
