/*
 * Registers audio for two tour stops with ShadowMediaPlayer and records every MediaPlayer the app
 * creates. It then opens Driving Tours, the first tour's stops and two stops' details. Tapping an
 * audio link is simulated by calling the detail page's WebViewClient and idling the looper. The
 * players list grows in order of creation, so its indexes show when the app makes a new player.
 * The last steps open Let's Get Social and check that an outside link leaves the app.
 */
package com.syvito.fk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.syvito.android.ActivityLocationsList;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityFKHome;
import com.syvito.clients.ActivityFKSocialMedia;
import com.syvito.clients.ActivityFKTours;
import com.syvito.host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Driving Tours lists the tours, a tour its stops, and a stop's audio guide plays in the app; Let's Get Social links go out. */
@RunWith(RobolectricTestRunner.class)
public class FKToursTest {

	/**
	 * The stop number and ".mp3" are appended to AUDIO, so stop 1 plays AUDIO + "1.mp3".
	 */
	static final String AUDIO = "http://floridakeys.cityguide.example/audio/upper-keys-";

	@Test
	public void toursListTheirStopsAndTheStopsAudioPlays() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener is set before any player exists, so index 0 is the first player the app
		// creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		for (int stop = 1; stop <= 2; stop++) {
			// ShadowMediaPlayer needs MediaInfo for each data source it plays; each stop gets a
			// 60000 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Host.context(), Uri.parse(AUDIO + stop + ".mp3")),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		ActivityFKHome home = (ActivityFKHome) Host.startLauncher();
		FK.tap(home.uiTours);
		ActivityFKTours tours = Host.follow(home, ActivityFKTours.class);
		assertEquals("[Upper Keys Drive, Lower Keys Drive]", FK.rows(tours).toString());
		FK.tapRow(tours, 0);
		ActivityLocationsList stops = Host.follow(tours, ActivityLocationsList.class);
		assertEquals("[Stop 1: Key Largo Visitor Center, Stop 2: Windley Key Fossil Reef, Stop 3: Long Key Viaduct Overlook]",
				FK.rows(stops).toString());

		FK.tapRow(stops, 0);
		ActivityFKDetail stop1 = Host.follow(stops, ActivityFKDetail.class);
		assertTrue(shadowOf(stop1.uiWebView).getLastLoadDataWithBaseURL().data.contains(AUDIO + "1.mp3"));
		tapLink(stop1, AUDIO + "1.mp3");
		// The first tap on the link creates player 0 and starts it.
		assertTrue(players.get(0).isPlaying());
		tapLink(stop1, AUDIO + "1.mp3"); // the same link pauses
		assertEquals(false, players.get(0).isPlaying());
		tapLink(stop1, AUDIO + "1.mp3");
		// This tap's effect is left unchecked; once completion fires, the next assertion shows
		// that the playing player is a new one, players.get(1).
		shadowOf(players.get(0)).invokeCompletionListener(); // the guide ends; a tap plays it again
		tapLink(stop1, AUDIO + "1.mp3");
		assertTrue(players.get(1).isPlaying());

		FK.tapRow(stops, 1); // another stop's guide takes over
		ActivityFKDetail stop2 = Host.follow(stops, ActivityFKDetail.class);
		tapLink(stop2, AUDIO + "2.mp3");
		// END is the shadow's state after release(): stop 2's link releases the stop 1 player and
		// starts a third player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		assertTrue(players.get(2).isPlaying());

		FK.tap(home.uiLetsGetSocial);
		ActivityFKSocialMedia social = Host.follow(home, ActivityFKSocialMedia.class);
		// On the social page, an outside link is taken by the app and sent out as a VIEW.
		assertTrue(shadowOf(social.webview).getWebViewClient().shouldOverrideUrlLoading(social.webview, "https://www.facebook.com/floridakeys"));
		Intent out = shadowOf(social).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://www.facebook.com/floridakeys", out.getDataString());
	}

	/**
	 * Asserts that the client took the URL, then idles the looper so that the player's preparation
	 * and start can run.
	 */
	private static void tapLink(ActivityFKDetail detail, String url) {
		WebViewClient links = shadowOf(detail.uiWebView).getWebViewClient();
		assertTrue(links.shouldOverrideUrlLoading(detail.uiWebView, url));
		ShadowLooper.idleMainLooper();
	}
}
