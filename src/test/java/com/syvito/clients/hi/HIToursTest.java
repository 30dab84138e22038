/*
 * Checks the self-guided tours end to end. A local ContentServer serves the tour audio, with Wi-Fi
 * connected and disk space available. The test waits for both audio files to download and confirms
 * the stored file and the server's request log. It then lists a tour's stops by distance, re-sorts
 * them after the user moves, and plays a stop's audio from the downloaded file. The download must
 * finish first, because the playback check uses the local file path found then.
 */
package com.syvito.clients.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.clients.ActivityHIDetail;
import com.syvito.clients.ActivityHIHome2019;
import com.syvito.clients.ActivityHIThemes;
import com.syvito.clients.ActivityHITours;
import com.syvito.clients.HIDownloadProvider;
import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.host.Host;
import com.syvito.server.ContentServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HIToursTest {

	@Test
	public void toursListStopsByDistanceAndTheirAudioIsDownloaded() throws Exception {
		// Port 0 lets the server pick a free port. As a proxy it answers the audio host's requests
		// and records each one in server.requests.
		ContentServer server = new ContentServer(0).useAsProxy();
		HIData.start();
		// on Wi-Fi with room on the disk
		ConnectivityManager cm = (ConnectivityManager) DAB.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Total, free and available blocks are all set to 100000 for the app's root path.
		ShadowStatFs.registerStats(DABIO.buildRootPath(), 100000, 100000, 100000);

		ActivityHIHome2019 home = Robolectric.buildActivity(ActivityHIHome2019.class).setup().get();
		// the data is ready again (as after an update): the home starts the tour audio download
		DAB.instance.reloadDatabase();
		Host.waitReady();
		// idleUntil polls for up to 20000 ms until two files are downloaded. available() also
		// being 2 means every tour file was fetched.
		assertTrue(Host.idleUntil(() -> HIDownloadProvider.instance().downloaded() == 2, 20000));
		assertEquals(2, HIDownloadProvider.instance().available());
		String audio = "http://audio.hi.example/tours/passage-peak.mp3";
		String file = HIDownloadProvider.instance().fileURLForAudioURL(audio);
		assertEquals("ID3", new String(Files.readAllBytes(Paths.get(file.substring("file://".length()))), "ISO-8859-1").substring(0, 3));
		assertTrue(server.requests.contains("GET audio.hi.example/tours/one-tree-hill.mp3"));
		assertTrue(Host.idleUntil(() -> "All Self Guided Tours have been downloaded".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// the stops, by distance from where the user is, the closest first
		LL.setUserLocation(new LL(-20.3525, 148.9562));
		ItemJSON tours = new ItemJSON();
		tours.setString("id", "HIListingsTab");
		tours.setString("theme", "Self Guided Tours");
		AbstractTab.createTab(tours.getD()).startActivity(home);
		ActivityHIThemes themes = Host.follow(home, ActivityHIThemes.class);
		HIData.tap(themes.uiListView, "Island Walk");
		ActivityHITours walk = Host.follow(themes, ActivityHITours.class);
		// One Tree Hill appears twice: first as the closest stop, which carries the "Closest Stop"
		// section header, and then among the tour's stops.
		assertEquals("[One Tree Hill, One Tree Hill, Passage Peak]", HIData.titles(walk.uiListView).toString());
		Location closest = (Location) walk.uiListView.getAdapter().getItem(0);
		assertEquals("Closest Stop", closest.getString("_sectionHeader", null));
		assertTrue(closest.getSummary().endsWith("m"));

		// the user moves: the list follows
		LL.setUserLocation(new LL(-20.3385, 148.9695));
		// After the user location moves, postLocationUpdated and an idle looper make the list
		// re-sort, so Passage Peak becomes the first row.
		PostHelper.postLocationUpdated(null);
		ShadowLooper.idleMainLooper();
		assertEquals("Passage Peak", ((Location) walk.uiListView.getAdapter().getItem(0)).getTitle());

		HIData.tap(walk.uiListView, "Passage Peak");
		ActivityHIDetail stop = Host.follow(walk, ActivityHIDetail.class);
		assertEquals("h200000000000005", stop.guid);
		// its audio plays from the downloaded file
		DataSource local = DataSource.toDataSource(DAB.context, Uri.parse(file));
		// Media info is registered for the local file's data source so the shadow player can
		// prepare it, with a duration of 60000 ms. The create listener records every player that
		// gets made.
		ShadowMediaPlayer.addMediaInfo(local, new ShadowMediaPlayer.MediaInfo(60000, 0));
		java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The remote audio URL is handed to the web view's client. The first player's data source
		// must be the downloaded file, not the remote address.
		shadowOf(stop.uiWebView).getWebViewClient().shouldOverrideUrlLoading(stop.uiWebView, audio);
		assertTrue(Host.idleUntil(() -> "Starting stream".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(local, players.get(0).getDataSource());
		server.stop();
	}
}
