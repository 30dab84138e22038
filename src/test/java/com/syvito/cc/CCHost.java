package com.syvito.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.common.AbstractDAB;
import com.syvito.host.Host;
import com.syvito.server.ContentServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.concurrent.Executor;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A newspaper (CC) edition, The Daily Reflector (ccreflector) unless named, as its app.json and bundle would set it
 * up, on top of the Florida Keys start: its destination and tabs in App's config, its bundle files, its home.
 */
public class CCHost {

	public static ContentServer server;

	/**
	 * Starts the content server stand-in as the JVM's http proxy. The login URLs are https, which the stand-in
	 * can't answer (no TLS): https URLs are opened as the same URL over http, so they reach it through the proxy.
	 */
	public static ContentServer serve() throws IOException {
		server = new ContentServer(0).useAsProxy();
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
			}
		});
		return server;
	}

	/** Starts the app, makes it the ccreflector edition and opens that edition's home (ActivityTopList). */
	public static ActivityTopList startHome() throws Exception {
		return startHome("ccreflector", null);
	}

	/** The same for this CC edition; the app's background tasks from the home on run by this executor if given (to hold them). */
	public static ActivityTopList startHome(String destinationID, Executor tasks) throws Exception {
		if (server == null) serve();
		Host.startLauncher();
		if (tasks != null) ShadowPausedAsyncTask.overrideExecutor(tasks);
		JSONObject d = App.instanceApp.getD();
		d.put("destinationID", destinationID);
		d.put("app_tabs", new JSONArray(new String(read("app_tabs.json"), "UTF-8")));
		d.getJSONObject("droid").put("ActivityTopList", new JSONObject("{\"useSections\": true, \"useSlideshow\": false}"));
		for (String f : new String[] { "l/media/logo.png", "l/media/locked.png", "l/data/content.html.djolt", "l/welcome/agreement.html" }) {
			// the edition's bundle sits next to the Florida Keys one, under its own destination id
			File to = new File(new File(AbstractDAB.ORIGINAL_PATH).getParentFile(), destinationID + "/" + f);
			to.getParentFile().mkdirs();
			Files.write(to.toPath(), read("bundle/" + f));
		}
		return Robolectric.buildActivity(ActivityTopList.class).setup().get();
	}

	/** Starts the home and waits until its list shows the feed's categories. */
	public static ActivityTopList startHomeWithFeed() throws Exception {
		ActivityTopList home = startHome();
		Host.idleUntil(() -> {
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			return !rowTitle(home, 0).contains("Loading");
		}, 20000);
		return home;
	}

	static byte[] read(String name) throws IOException {
		try (InputStream in = CCHost.class.getResourceAsStream("/cc/" + name)) {
			return in.readAllBytes();
		}
	}

	public static ListView list(Activity a) {
		return (ListView) a.findViewById(com.syvito.android.R.id.list);
	}

	public static String rowTitle(Activity a, int position) {
		Object item = list(a).getAdapter().getItem(position);
		return ((com.syvito.common.AbstractItem) item).getTitle();
	}

	/** Taps the row with this title and starts the screen it opened. */
	public static <T extends Activity> T tap(Activity a, String title, Class<T> opens) {
		ListView list = list(a);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(rowTitle(a, i))) return tapRow(a, i, opens);
		}
		throw new AssertionError("no row " + title);
	}

	/** Taps the row at this position and starts the screen it opened. */
	public static <T extends Activity> T tapRow(Activity a, int position, Class<T> opens) {
		shadowOf(list(a)).performItemClick(position);
		ShadowLooper.idleMainLooper();
		return Host.follow(a, opens);
	}

}
