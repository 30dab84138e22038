package com.syvito.fk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.R;

import java.util.ArrayList;
import java.util.List;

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
