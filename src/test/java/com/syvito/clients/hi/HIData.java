package com.syvito.clients.hi;


import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.common.AbstractDAB;
import com.syvito.common.DABIO;
import com.syvito.common.LocationManager;
import com.syvito.common.ThemeManagerDB;
import com.syvito.host.Host;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

/**
 * Turns a started app into the resort edition (destination hamiltonisland2015), as that edition's
 * app.json and bundle would: after the launcher's start it names the destination, adds the
 * themes and places of src/test/resources/hi/data.json (and of any further data files given)
 * through the managers ("@today", "@today+N" become dates), copies hi/bundle/ (l/data/*.json, l/media/*) to the destination's bundle
 * folder and lets DAB reload.
 */
public class HIData {

	public static final String DESTINATION = "hamiltonisland2015";

	/** Starts the launcher, switches to the resort edition with its data and waits for the reload. */
	public static void start(String... moreDataFiles) throws Exception {
		Host.startLauncher();
		App.instanceApp.setString("destinationID", DESTINATION);
		// the bundle folder DAB names for a destination: <root>/<code>/bundle/D/<DID>
		AbstractDAB.ORIGINAL_PATH = DABIO.buildRootPath("" + DAB.instance.getPackageVersionCode(), "bundle", "D", DESTINATION);
		add("/hi/data.json");
		for (String f : moreDataFiles) add(f);
		copyBundle();
		LocationManager.instance().fullTextUpdate();
		DAB.instance.reloadDatabase();
		Host.waitReady();
	}

	private static void add(String resource) throws Exception {
		JSONObject d = new JSONObject(read(resource));
		JSONArray themes = d.optJSONArray("themes");
		for (int i = 0; themes != null && i < themes.length(); i++)
			ThemeManagerDB.instance().addOrUpdateTheme(themes.getJSONObject(i));
		JSONArray locations = d.optJSONArray("locations");
		for (int i = 0; locations != null && i < locations.length(); i++)
			LocationManager.instance().addOrUpdateLocation(locations.getJSONObject(i));
	}

	private static void copyBundle() throws Exception {
		Path from = new File(HIData.class.getResource("/hi/bundle").toURI()).toPath();
		List<Path> files;
		try (Stream<Path> s = Files.walk(from)) {
			files = s.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		for (Path f : files) {
			Path to = new File(AbstractDAB.ORIGINAL_PATH, from.relativize(f).toString()).toPath();
			Files.createDirectories(to.getParent());
			Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The resource's text, with "@today" and "@today+N" written as ISO dates from today. */
	static String read(String resource) throws Exception {
		String s;
		try (InputStream in = HIData.class.getResourceAsStream(resource)) {
			s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile("@today(\\+(\\d+))?").matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find())
			m.appendReplacement(out, LocalDate.now().plusDays(m.group(2) == null ? 0 : Integer.parseInt(m.group(2))).toString());
		m.appendTail(out);
		return out.toString();
	}


	/** Taps the row of the list whose item has the title, as a user would. */
	public static void tap(android.widget.ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.syvito.common.AbstractItem && title.equals(((com.syvito.common.AbstractItem) item).getTitle())) {
				list.performItemClick(null, i, 0);
				org.robolectric.shadows.ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The titles of the list's rows; none when it shows its no-results row. */
	public static java.util.List<String> titles(android.widget.ListView list) {
		java.util.List<String> t = new java.util.ArrayList<>();
		if (((com.syvito.android.AbstractITAdapter) list.getAdapter()).displayNoResults()) return t;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			t.add(((com.syvito.common.AbstractItem) list.getAdapter().getItem(i)).getTitle());
		return t;
	}
}
