package com.syvito.fk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** A user's steps through the Florida Keys screens: tap, then follow the screen the tap started. */
public class FK {

	/** Taps a view and runs the main looper. */
	public static void tap(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps row i of the screen's list. */
	public static void tapRow(Activity a, int i) {
		ListView list = a.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		ShadowLooper.idleMainLooper();
	}

	/** The screen the last tap on a started, brought up as Android would; asserts its class. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity a, Class<T> expected) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started from " + a.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T started = Robolectric.buildActivity(expected, next).setup().get();
		ShadowLooper.idleMainLooper();
		return started;
	}

	/** The titles the list of the screen shows, row by row (each row drawn). */
	public static List<String> rows(Activity a) {
		ListView list = a.findViewById(R.id.list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	/** The activity a TabActivity shows in its current tab. */
	public static Activity currentTab(Activity a) {
		ShadowLooper.idleMainLooper();
		return ((TabActivity) a).getLocalActivityManager().getCurrentActivity();
	}
}
