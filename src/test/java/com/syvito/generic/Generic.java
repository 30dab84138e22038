package com.syvito.generic;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.host.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.jsonx.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: the generic home started as Android would, after the FK start loaded the data. */
public class Generic {

	public static ActivityController<ActivityTopList> topController;

	/** Starts the launcher (data loaded), sets app_tabs, starts ActivityTopList by an explicit intent. */
	public static ActivityTopList startTopList(String appTabs) throws Exception {
		if (AbstractDAB.instance == null) Host.startLauncher();
		App.instanceApp.getD().put("app_tabs", new JSONArray(appTabs));
		Intent i = new Intent(Host.context(), ActivityTopList.class);
		topController = Robolectric.buildActivity(ActivityTopList.class, i).setup();
		ActivityTopList a = topController.get();
		idle(100);
		return a;
	}

	/** Runs the main looper, moving its clock on by ms. */
	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Moves the clock on in 100 ms steps until the condition holds (10 s of wall time at most). */
	public static boolean until(Host.Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) return false;
			idle(100);
			Thread.sleep(10);
		}
		return true;
	}

	/** Taps row n of the activity's list. */
	public static void tap(Activity a, int n) {
		ListView l = a.findViewById(R.id.list);
		l.performItemClick(l.getAdapter().getView(n, null, l), n, n);
		idle(0);
	}

	/** The items the activity's list shows (not counting a "No Results" row). */
	public static int rows(Activity a) {
		ListView l = list(a);
		int n = 0;
		try {
			while (n < l.getAdapter().getCount()) l.getAdapter().getItem(n++);
		} catch (IndexOutOfBoundsException x) {
			n--;
		}
		return n;
	}

	public static ListView list(Activity a) {
		return a.findViewById(R.id.list);
	}

	/** Follows the screen the activity started, as Android would start it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null) throw new AssertionError("no screen started: " + next);
		try {
			Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
			T a = Robolectric.buildActivity(cls, next).setup().get();
			idle(0);
			return a;
		} catch (ClassNotFoundException x) {
			throw new AssertionError(x);
		}
	}

	/** Writes a file of the data bundle. */
	public static File bundleFile(String path, String text) throws Exception {
		File f = new File(AbstractDAB.ORIGINAL_PATH, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Copies a file of the bundle to another path in it. */
	public static void bundleCopy(String from, String to) throws Exception {
		File t = new File(AbstractDAB.ORIGINAL_PATH, to);
		t.getParentFile().mkdirs();
		Files.copy(new File(AbstractDAB.ORIGINAL_PATH, from).toPath(), t.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}
}
