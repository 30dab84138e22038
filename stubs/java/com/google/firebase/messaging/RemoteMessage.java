/* Stand-in for Firebase Cloud Messaging (needs Google's push servers): an incoming push message, made with the
   public constructor; a message with neither title nor body has no notification part. */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage
{
	public static class Notification
	{
		private final String title;
		private final String body;

		Notification(String title, String body)
		{
			this.title = title;
			this.body = body;
		}

		public String getTitle()
		{
			return title;
		}

		public String getBody()
		{
			return body;
		}
	}

	private final Map<String, String> data;
	private final String messageType;
	private final Notification notification;

	public RemoteMessage(Map<String, String> data, String messageType, String title, String body)
	{
		this.data = data;
		this.messageType = messageType;
		this.notification = (title == null && body == null) ? null : new Notification(title, body);
	}

	public Map<String, String> getData()
	{
		return data;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public Notification getNotification()
	{
		return notification;
	}
}
