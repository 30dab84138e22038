/* Stand-in for Firebase Cloud Messaging (needs Google's push servers): the service that receives tokens and
   messages; a run or test delivers them by calling onNewToken / onMessageReceived. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	public void onNewToken(String token)
	{
	}

	public void onMessageReceived(RemoteMessage remoteMessage)
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
