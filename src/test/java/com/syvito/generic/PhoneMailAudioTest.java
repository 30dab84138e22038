/*
 * Starts a top list with a phone row, a mail row and a playlist row and checks each tap. The phone
 * row fires ACTION_DIAL with a tel: URI and the mail row fires ACTION_SENDTO with a mailto: URI.
 * The playlist row plays the stream its .pls file names, and a second tap stops it. The media
 * player is Robolectric's ShadowMediaPlayer, so the stream must be registered before the tap.
 */
package com.syvito.generic;

import static org.junit.Assert.*;

import android.content.Intent;
import android.media.MediaPlayer;

import com.syvito.android.*;
import com.syvito.host.Host;
import com.syvito.server.ContentServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PhoneMailAudioTest {

	@Test
	public void rowsDialMailAndPlayTheStream() throws Exception {
		new ContentServer(0).useAsProxy();
		ActivityTopList top = Generic.startTopList("[{\"id\":\"PhoneTab\",\"title\":\"Call us\",\"phone\":\"305-555-0100\"},"
			+ "{\"id\":\"EMailTab\",\"title\":\"Write to us\",\"email\":\"desk@keys.example\"},"
			+ "{\"id\":\"PlaylistTab\",\"title\":\"Keys Radio\",\"url\":\"http://radio.keys.example/live.pls\"}]");

		Generic.tap(top, 0);
		Intent dial = Shadows.shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:305-555-0100", dial.getDataString());

		Generic.tap(top, 1);
		Intent mail = Shadows.shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:desk@keys.example", mail.getDataString());

		// the .pls names the stream; a tap plays it, the next stops it
		DataSource STREAM = DataSource.toDataSource("http://radio.keys.example/live.mp3");
		// Registers the stream with a 60000 ms duration and no preparation delay.
		// ShadowMediaPlayer prepares only data sources it has been told about, so without this the
		// player would not reach STARTED.
		ShadowMediaPlayer.addMediaInfo(STREAM, new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Each MediaPlayer created from here on is collected, so the test can check that exactly
		// one was made and read its shadow's state and data source.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Generic.tap(top, 2);
		assertTrue(Generic.until(() -> players.size() == 1 && Shadows.shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED));
		assertEquals(STREAM, Shadows.shadowOf(players.get(0)).getDataSource());
		Generic.tap(top, 2);
		// The second tap ends that same player; END is the shadow's state after release.
		assertTrue(Generic.until(() -> Shadows.shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END));
	}
}
