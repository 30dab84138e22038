/*
 * Checks PostHelper delivery. A screen registered with onCreate receives a post through its
 * matching onPost method, but only after the main looper runs. A post that no screen handles
 * raises nothing. After onDestroy, no further post reaches the screen.
 */
package com.syvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PostHelperTest {

	/**
	 * The Listener's n counts deliveries, so the test can show that the post sent after onDestroy
	 * was never delivered.
	 */
	public static class Listener extends Activity {
		public String value;
		public int n;

		public void onPostFavoritesUpdated(Intent i) {
			value = i.getStringExtra(PostHelper.IKEY_VALUE_STRING);
			n++;
		}
	}

	@Test
	public void aPostCallsTheRegisteredScreensOnPostMethod() {
		Listener a = Robolectric.buildActivity(Listener.class).get();
		PostHelper.onCreate(a);
		PostHelper.postFavoritesUpdated(a, "b000000000000001");
		PostHelper.post(a, "SomethingNobodyHandles");
		assertNull(a.value); // delivered later, on the main looper
		ShadowLooper.idleMainLooper();
		assertEquals("b000000000000001", a.value);
		PostHelper.onDestroy(a);
		PostHelper.postFavoritesUpdated(a, "other");
		ShadowLooper.idleMainLooper();
		assertEquals(1, a.n);
	}
}
