package com.syvito.update;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvito.common.PostHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** The app's posts of one notification so far, as broadcast by PostHelper. */
public class Posts {

	public static List<Intent> of(String notification) {
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		List<Intent> r = new ArrayList<Intent>();
		synchronized (all) { // a synchronized list the app's threads add to
			for (Intent i : all)
				if (notification.equals(i.getStringExtra(PostHelper.IKEY_NOTIFICATION))) r.add(i);
		}
		return r;
	}
}
