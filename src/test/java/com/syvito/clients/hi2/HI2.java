package com.syvito.clients.hi2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.clients.HIScheduleItem;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.AbstractDAB;
import com.syvito.common.LL;
import com.syvito.common.LocationManager;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.DateHelper;
import com.syvito.host.Host;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsonx.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The resort (HI) and staff (HIE) editions' test data, src/test/resources/hi2: after the Florida Keys
 * start, the destination is switched, the themes and places go in through the managers, the bundle's
 * events.json is written, and the data is reloaded as the app does it. "@D+n" in the data stands
 * for the date n days from today. The user stands at the Marina Village stop.
 */
public class HI2 {

	public static Activity start(String destination) throws Exception {
		awayFromMidnight();
		Activity launcher = Host.startLauncher();
		LL.setUserLocation(new LL(-20.3480, 148.9560));
		App.instanceApp.setString("destinationID", destination);
		JSONArray themes = new JSONArray(read("themes.json"));
		for (int i = 0; i < themes.length(); i++) ThemeManagerDB.instance().addOrUpdateTheme(themes.getJSONObject(i));
		JSONArray locations = new JSONArray(read("locations.json"));
		for (int i = 0; i < locations.length(); i++) LocationManager.instance().addOrUpdateLocation(locations.getJSONObject(i));
		File data = new File(new File(AbstractDAB.ORIGINAL_PATH).getParentFile(), destination + "/l/data");
		data.mkdirs();
		Files.write(new File(data, "events.json").toPath(), read("events.json").getBytes(StandardCharsets.UTF_8));
		DAB.instance.reloadDatabase();
		Host.waitReady();
		return launcher;
	}

	/** The data's "today" departures are at 23:56-23:59 and one at 00:01; keep the run clear of them. */
	static void awayFromMidnight() throws InterruptedException {
		while (true) {
			Calendar c = Calendar.getInstance();
			int hm = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
			if (hm >= 3 && hm < 2350) return;
			Thread.sleep(20000);
		}
	}

	static String read(String name) throws Exception {
		try (InputStream in = HI2.class.getResourceAsStream("/hi2/" + name)) {
			String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("@D([+-]\\d+)").matcher(s);
			StringBuffer sb = new StringBuffer();
			while (m.find()) m.appendReplacement(sb, day(Integer.parseInt(m.group(1).replace("+", ""))));
			m.appendTail(sb);
			return sb.toString();
		}
	}

	/** The ISO date n days from today. */
	public static String day(int n) {
		return DateHelper.isoFormatDate(DateHelper.addDays(null, n));
	}

	/** Starts the activity that the last startActivity from a asked for, and brings it up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity a, Class<T> expected) throws Exception {
		ShadowLooper.idleMainLooper();
		Intent next = Shadows.shadowOf(a).getNextStartedActivity();
		if (next == null) throw new AssertionError("nothing started from " + a.getClass().getSimpleName());
		if (!expected.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
		T t = (T) Robolectric.buildActivity(expected, next).setup().get();
		ShadowLooper.idleMainLooper();
		return t;
	}

	/** The tab an app-JSON entry {id, title, theme} makes, as the homes and menus make them. */
	public static AbstractTab tab(String id, String title, String theme) {
		ItemJSON d = new ItemJSON();
		d.setString("id", id);
		d.setString("title", title);
		if (theme != null) d.setString("theme", theme);
		return AbstractTab.createTab(d.getD());
	}

	/** Cell i of a date slider, laid out. */
	public static Button cell(RecyclerView rv, int i) {
		rv.scrollToPosition(i);
		rv.measure(0, 0);
		rv.layout(0, 0, 4000, 200);
		return (Button) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.uiDateButton);
	}

	/** Taps row i of a list, as a user does. */
	public static void tap(ListView list, int i) {
		list.performItemClick(list.getChildCount() > i ? list.getChildAt(i) : (View) null, i, list.getItemIdAtPosition(i));
		ShadowLooper.idleMainLooper();
	}

	/** The rows of a list, as its adapter gives them: a title, and a departure's time after it. */
	public static List<String> rows(ListView list) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o;
			try { o = list.getAdapter().getItem(i); } catch (IndexOutOfBoundsException e) { continue; } // the "no results" row
			AbstractItem item = (AbstractItem) o;
			r.add(item instanceof HIScheduleItem ? item.getTitle() + " " + item.getString("event_times", null) : item.getTitle());
		}
		return r;
	}
}
