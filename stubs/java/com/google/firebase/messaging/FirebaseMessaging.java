/* Stand-in for Firebase Cloud Messaging (needs Google's push servers): the token is made locally once per
   process, and subscribed topics are kept in subscribedTopics; nothing is sent anywhere. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging
{
	public static final Set<String> subscribedTopics = new LinkedHashSet<>();
	private static FirebaseMessaging instance;
	private String token;

	public static synchronized FirebaseMessaging getInstance()
	{
		if (instance == null)
			instance = new FirebaseMessaging();
		return instance;
	}

	public synchronized Task<String> getToken()
	{
		if (token == null)
			token = UUID.randomUUID().toString();
		return Tasks.forResult(token);
	}

	public Task<Void> subscribeToTopic(String topic)
	{
		subscribedTopics.add(topic);
		return Tasks.forResult(null);
	}
}
