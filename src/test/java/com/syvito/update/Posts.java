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
		List<Intent> r = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (notification.equals(i.getStringExtra(PostHelper.IKEY_NOTIFICATION))) r.add(i);
		return r;
	}
}
