package com.syvito.editions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.App;
import com.syvito.common.AbstractDAB;
import com.syvito.common.LocationManager;
import com.syvito.common.ThemeManager;
import com.syvito.common.ThemeManagerDB;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Turns the started Florida Keys app into another edition, from src/test/resources/<name>: its
 * edition.json gives the destination, app_tabs, themes and locations (written through the
 * managers as a data update does, then reloaded as DAB does), and its bundle/ folder is copied
 * into that destination's bundle.
 */
public class Edition {

	public static void load(String name) throws Exception {
		JSONObject e = new JSONObject(read(name + "/edition.json"));
		String did = e.getString("destinationID");
		App.instanceApp.getD().put("destinationID", did);
		App.instanceApp.getD().put("app_tabs", e.getJSONArray("app_tabs"));
		JSONArray themes = e.getJSONArray("themes");
		for (int i = 0; i < themes.length(); i++)
			ThemeManager.instance().addOrUpdateTheme(themes.getJSONObject(i));
		JSONArray locations = e.getJSONArray("locations");
		for (int i = 0; i < locations.length(); i++)
			LocationManager.instance().addOrUpdateLocation(locations.getJSONObject(i));
		LocationManager.instance().scrubMemory();
		ThemeManagerDB.instance().scrubMemory();
		LocationManager.instance().loadLocations();
		ThemeManagerDB.instance().loadThemes();

		Path from = Paths.get(Edition.class.getResource("/" + name + "/edition.json").toURI()).getParent().resolve("bundle");
		Path to = new File(new File(AbstractDAB.ORIGINAL_PATH).getParentFile(), did).toPath();
		if (Files.isDirectory(from))
			try (Stream<Path> files = Files.walk(from)) {
				for (Path f : (Iterable<Path>) files::iterator) {
					Path t = to.resolve(from.relativize(f).toString());
					if (Files.isDirectory(f)) Files.createDirectories(t);
					else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
				}
			}
	}

	static String read(String resource) throws Exception {
		try (InputStream in = Edition.class.getResourceAsStream("/" + resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The intent the app started last, which must open cls. */
	public static Intent started(Class<?> cls) {
		ShadowLooper.idleMainLooper();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started, expected " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Starts the screen the app asked for, which must be cls. */
	public static <T extends Activity> T follow(Class<T> cls) {
		T a = Robolectric.buildActivity(cls, started(cls)).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}
}
