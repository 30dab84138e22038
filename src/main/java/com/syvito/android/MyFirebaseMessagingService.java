/*
 * Receives push registration tokens and push messages and later shows push content to the user.
 * New tokens and incoming data maps are forwarded through PostHelper.post under fixed names.
 * displayPushMessage reads the message, title, link and guid extras from an activity's intent and
 * shows them in a dialog, skipping a repeat of the last shown text. promptForNotifications asks
 * once for notification permission or opens the notification settings.
 */
package com.syvito.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.syvito.clients.HIHelper;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	/**
	 * Text of the most recently shown push, shared by all callers, so the same message arriving
	 * twice in a row is shown once; only one message is remembered.
	 */
	public static String lastPushMessage = null;

	@Override
	public void onNewToken(String token)
	{
		LogHelper.debug( true, this, "MyFirebaseMessagingService.onNewToken", "PUSH", "token=", token );
		// Empty tokens are only logged, not posted.
		if( StringHelper.isNotEmpty( token ) )
		{
			LogHelper.debug( true, this, "MyFirebaseMessagingService.onNewToken", "PUSH", "NOTIFICATION_PUSH_REGISTRATION_ID" );
			PostHelper.post( this, "PushRegistrationId", token );
		}
	}

	/**
	 * Forwards the data block of an incoming push, if any, as a "PushMessage" post.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		LogHelper.debug( true, this, "PUSH.android/MyFirebaseMessagingService.java.0" );
		RemoteMessage.Notification n = remoteMessage.getNotification();
		LogHelper.debug( true, this, "PUSH.android/MyFirebaseMessagingService.java.1",
				"data=", remoteMessage.getData(),
				"messageType=", remoteMessage.getMessageType(),
				"notification.title=", (n != null ? n.getTitle() : null),
				"notification.body=", (n != null ? n.getBody() : null),
				null );

		if( remoteMessage.getData().size() > 0 )
		{
			LogHelper.debug( true, this, "PUSH.android/MyFirebaseMessagingService.java.2" );
			PostHelper.post( null, "PushMessage", remoteMessage.getData() );
		}
		else
		{
			LogHelper.debug( true, this, "PUSH.android/MyFirebaseMessagingService.java.3: NO DATA???" );
		}
	}
	public static void displayPushMessage(Activity activity)
	{
		// The overloads chain from activity to intent to five strings; the intent extras
		// "message", "t", "u" and "g" become message, title, url and guid.
		displayPushMessage( activity, activity.getIntent() );
	}
	public static void displayPushMessage(Activity activity, Intent intent)
	{
		if( activity == null )
			return;
		// A null intent falls back to the activity's own intent; with none, nothing is shown.
		if( intent == null )
		{
			intent = activity.getIntent();
			if( intent == null )
				return;
		}

		LogHelper.debug( true, null, "PUSH.EXTRAS", intent.getExtras() );
		LogHelper.debug( true, null, "PUSH.MESSAGE", intent.getStringExtra( "message" ) );
		LogHelper.debug( true, null, "PUSH.U", intent.getStringExtra( "u" ) );
		LogHelper.debug( true, null, "PUSH.T", intent.getStringExtra( "t" ) );
		LogHelper.debug( true, null, "PUSH.G", intent.getStringExtra( "g" ) );

		displayPushMessage( activity, intent.getStringExtra( "message" ), intent.getStringExtra( "t" ), intent.getStringExtra( "u" ), intent.getStringExtra( "g" ) );
	}
	public static void displayPushMessage(final Activity _activity, final String message, final String title, final String url, final String guid)
	{
		LogHelper.debug( true, null, "PUSH.displayPushMessage.1", "_activity=", _activity, "message=", message, "title=", title, "url=", url, "guid=", guid );
		if( _activity == null )
		{
			LogHelper.debug( true, null, "PUSH.displayPushMessage.2" );
			return;
		}
		if( StringHelper.isEmpty( message ) )
		{
			LogHelper.debug( true, null, "PUSH.displayPushMessage.3" );
			return;
		}
		if( StringHelper.isSame( message, lastPushMessage ) )
		{
			LogHelper.debug( true, null, "PUSH.displayPushMessage.4" );
			return;
		}
		// Recorded before the dialog is built, so a repeat arriving while the dialog is still
		// pending is already filtered out.
		lastPushMessage = message;

		final Activity activity = _activity;
		// Building and showing the dialog is posted to the calling thread's message queue with a 1
		// ms delay, so it runs after the current call returns rather than inside it.
		new Handler()
		{
			public void handleMessage(Message msg)
			{
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder( activity ).create();
				// A missing title is replaced by "Notification" through unnulled.
				alertDialog.setTitle( StringHelper.unnulled( title, "Notification" ) );
				alertDialog.setMessage( message );
				alertDialog.setButton( "OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				} );
				// A link takes precedence over a guid: with both, "Show More" opens the link; with
				// neither, only OK is offered.
				if( StringHelper.isNotEmpty( url ) )
					alertDialog.setButton2( "Show More", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							DAB.analyticsTrackPushOpen( message );
							ActivityExternalWeb.startActivityExternalWeb( activity, url );
						}
					} );
				else if( StringHelper.isNotEmpty( guid ) )
					alertDialog.setButton2( "Show More", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							DAB.analyticsTrackPushOpen( message );
							// The guid path only acts in apps where isHI or isHIE is true;
							// elsewhere the tap is tracked and nothing else happens.
							if( !((App.instanceApp.isHI()) || (App.instanceApp.isHIE())) )
								return;
							Location location = HIHelper.getLocationByGUID( guid );
							if( location == null )
							{
								LogHelper.error( true, null, "PUSH.displayPushMessage.5", "NO LOCATION", "guid=", guid );
								return;
							}
							LogHelper.debug( true, null, "PUSH.displayPushMessage.5", "location=", location );
							HIHelper.goListingTab( activity, location );
						}
					} );

				// Tracked as seen each time the dialog is shown, whereas opens are tracked only on
				// "Show More".
				DAB.analyticsTrackPushSeen( message );
				LogHelper.debug( true, null, "PUSH.displayPushMessage.5" );
				alertDialog.show();
			}
		}.sendEmptyMessageDelayed( 0, 1 );
	}


	/**
	 * Logs only extras whose values are Strings; other types are skipped, and a null bundle yields
	 * just the start and end markers.
	 */
	public static void dumpExtras(Intent intent)
	{
		LogHelper.debug( true, null, "EXTRAS" );
		Bundle bundle = intent.getExtras();
		if( bundle != null )
		{
			Set<String> keys = bundle.keySet();
			Iterator<String> it = keys.iterator();
			while( it.hasNext() )
			{
				String key = it.next();
				Object x = bundle.get( key );
				if( x instanceof String )
					LogHelper.debug( true, null, "EXTRA", key, (String) x );
			}
		}
		LogHelper.debug( true, null, "-" );
	}

	private static final String NOTIFICATION_PROMPT_PREFERENCES = "MyFirebaseMessagingService";
	private static final String NOTIFICATION_PROMPT_PREFERENCES_PROMPTED = "prompted";

	public static void promptForNotifications(Activity activity)
	{
		boolean prompted;
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		// A private preferences file holds a single flag, so everything below runs at most once
		// until the app data is cleared.
		preferences = DAB.context.getSharedPreferences( NOTIFICATION_PROMPT_PREFERENCES, Context.MODE_PRIVATE );
		editor = preferences.edit();
		prompted = preferences.getBoolean( NOTIFICATION_PROMPT_PREFERENCES_PROMPTED, false );
		if( prompted )
		{
			LogHelper.debug( true, null, "PUSH.promptForNotifications", "Already prompted" );
			return;
		}
		// The flag is written before asking, so a declined or dismissed prompt is not repeated.
		editor.putBoolean( NOTIFICATION_PROMPT_PREFERENCES_PROMPTED, true );
		editor.commit();
		LogHelper.debug( true, null, "PUSH.promptForNotifications", "marked as prompted" );

		// From API level 33, notifications need a runtime permission, requested here with request
		// code 1. Older versions have no such permission, so the user is sent to the app's
		// notification settings instead, and only if notifications are off.
		if( android.os.Build.VERSION.SDK_INT >= 33 )
		{
			if( ContextCompat.checkSelfPermission( activity, Manifest.permission.POST_NOTIFICATIONS ) != PackageManager.PERMISSION_GRANTED )
			{
				ActivityCompat.requestPermissions( activity, new String[]{ Manifest.permission.POST_NOTIFICATIONS }, 1 );
			}
		}
		else
		{
			boolean notificationsEnabled = NotificationManagerCompat.from( activity.getApplicationContext() ).areNotificationsEnabled();
			if( notificationsEnabled )
				return;

			// now ask the user to turn them on
			Intent intent = new Intent();
			String action;
			action = "android.settings.APP_NOTIFICATION_SETTINGS";
			intent.setAction( action );
			// The package is passed under both extra names the settings screen may read.
			intent.putExtra( "app_package", activity.getPackageName() );
			intent.putExtra( "app_uid", activity.getApplicationInfo().uid );
			intent.putExtra( "android.provider.extra.APP_PACKAGE", activity.getPackageName() );
			activity.startActivity( intent );
		}
	}
}
