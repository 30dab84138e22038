/*
 * Checks two video lists reached from the top list. The first is read from a videos.json written
 * into the data bundle and shows titles and bundle thumbnails; a tap opens the video's url. The
 * second is built from a YouTube Atom feed served through a local ContentServer and shows title,
 * summary and a thumbnail that can arrive later; a tap opens the entry with ACTION_VIEW. Each call
 * to the row helpers builds a fresh row through the adapter, so they see the item's current state.
 */
package com.syvito.generic;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.*;
import com.syvito.host.Host;
import com.syvito.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	/**
	 * Passing null as the convert view makes the adapter inflate a new row instead of reusing one.
	 */
	static View row(Activity a, int i) {
		ListView l = Generic.list(a);
		return l.getAdapter().getView(i, null, l);
	}

	static String title(Activity a, int i) {
		return ((TextView) row(a, i).findViewById(R.id.title)).getText().toString().trim();
	}

	static boolean hasThumb(Activity a, int i) {
		return ((ImageView) row(a, i).findViewById(R.id.icon)).getDrawable() != null;
	}

	@Test
	public void videoRowsShowTitleAndThumbnailAndOpenTheVideo() throws Exception {
		new ContentServer(0).useAsProxy();
		Host.startLauncher();
		Generic.bundleFile("l/data/videos.json", "[{\"title\":\"Snorkel Looe Key\",\"thumb\":\"l/media/dive-snorkel.jpg\",\"url\":\"http://videos.keys.example/looe-key.mp4\"},"
			+ "{\"title\":\"Lobster Mini-Season\",\"thumb\":\"l/media/lobster-season.jpg\",\"url\":\"http://videos.keys.example/lobster.mp4\"}]");
		ActivityTopList top = Generic.startTopList("[{\"id\":\"VideosTab\",\"title\":\"Videos\"},"
			+ "{\"id\":\"YouTubeTab\",\"title\":\"YouTube\",\"feed\":\"http://videos.keys.example/youtube.rss?alt=atom\"}]");
		// Waits until the top list counts both rows before any tap.
		assertTrue(Generic.until(() -> Generic.rows(top) == 2));

		Generic.tap(top, 0);
		ActivityVideosList videos = Generic.follow(top);
		assertEquals(2, Generic.rows(videos));
		assertEquals("Lobster Mini-Season", title(videos, 1));
		// This thumbnail is the bundle file named by the entry's thumb value.
		assertTrue(hasThumb(videos, 1));
		Generic.tap(videos, 1);
		// The started intent's data is the url value of the tapped entry.
		assertEquals("http://videos.keys.example/lobster.mp4", Shadows.shadowOf(videos).getNextStartedActivity().getDataString());

		Generic.tap(top, 1);
		ActivityYouTubeList youtube = Generic.follow(top);
		assertEquals(2, Generic.rows(youtube));
		assertEquals("Dry Tortugas by seaplane", title(youtube, 0));
		assertEquals("Fort Jefferson from the air", ((TextView) row(youtube, 0).findViewById(R.id.summary)).getText().toString().trim());
		// The first look may find no feed thumbnail yet; its result is ignored, and the check
		// below polls until the thumbnail shows.
		hasThumb(youtube, 1);
		assertTrue(Generic.until(() -> hasThumb(youtube, 1)));
		Generic.tap(youtube, 1);
		Intent open = Shadows.shadowOf(youtube).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.youtube.com/watch?v=kw-sunset1&feature=youtube_gdata", open.getDataString());
	}
}
