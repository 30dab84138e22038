package com.syvito.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.syvito.common.AbstractDAB;
import com.syvito.host.Host;

import java.io.File;
import java.nio.file.Files;

import org.jsonx.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test steps for the generic (non-FK) screens: the FK start loads the data, then a non-FK destination is set. */
public class Generic {

	/** Starts the launcher, waits for the data, then routes the app to the generic screens. */
	public static Activity start() throws Exception {
		Activity home = Host.startLauncher();
		// the unpacked bundle is looked up under the destination's folder: the generic one sees the same files
		File bundle = new File(AbstractDAB.ORIGINAL_PATH);
		File generic = new File(bundle.getParentFile(), "pei2014");
		if (!generic.exists()) Files.createSymbolicLink(generic.toPath(), bundle.toPath());
		App.instanceApp.getD().put("destinationID", "pei2014");
		return home;
	}

	/** Builds a tab from its app.json entry and starts it as the home's list does; returns the screen it opened. */
	public static Activity openTab(Activity from, String json) throws Exception {
		AbstractTab tab = AbstractTab.createTab(new JSONObject(json));
		tab.startActivity(from);
		return follow();
	}

	/** Builds the activity that was started last and brings it up. */
	@SuppressWarnings("unchecked")
	public static Activity follow() throws Exception {
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) throw new AssertionError("no activity was started");
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The text of a view of a row of the screen's list (e.g. R.id.title). */
	public static String rowText(Activity a, int position, int id) {
		ListView list = (ListView) a.findViewById(R.id.list);
		android.view.View row = list.getAdapter().getView(position, null, list);
		return String.valueOf(((android.widget.TextView) row.findViewById(id)).getText());
	}

	public static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.list)).getAdapter().getCount();
	}

	/** Taps a row of the screen's list. */
	public static void tapRow(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}
}
