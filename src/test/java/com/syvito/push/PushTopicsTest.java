/*
 * Checks that after launch the app subscribes to the "all" and "android" topics and broadcasts its
 * messaging token as a PushRegistrationId post, and that a token refresh is broadcast as a second
 * post.
 */
package com.syvito.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;
import com.syvito.android.MyFirebaseMessagingService;
import com.syvito.common.PostHelper;
import com.syvito.host.Host;
import com.syvito.update.Posts;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTopicsTest {

	@Test
	public void theTokenIsPostedAndTheTopicsSubscribed() throws Exception {
		Host.startLauncher();
		// The subscriptions fill in after start, so the looper runs until both topics are there,
		// for at most 30 s.
		assertTrue(Host.idleUntil(() -> FirebaseMessaging.subscribedTopics.containsAll(List.of("all", "android")), 30000));
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		assertEquals(token, Posts.of("PushRegistrationId").get(0).getStringExtra(PostHelper.IKEY_VALUE_STRING));
		// a token refresh is posted too
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("refreshed-token");
		// Posts.of returns every matching broadcast so far, so the first token stays at index 0
		// and the refresh lands at index 1.
		assertTrue(Host.idleUntil(() -> Posts.of("PushRegistrationId").size() == 2, 5000));
		assertEquals("refreshed-token", Posts.of("PushRegistrationId").get(1).getStringExtra(PostHelper.IKEY_VALUE_STRING));
	}
}
