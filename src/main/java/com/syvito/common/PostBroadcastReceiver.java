package com.syvito.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hands a post to its listener: notification "X" calls the listener's public onPostX(Intent), if
 * it has one.
 */
public class PostBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		Method m;
		try {
			m = context.getClass().getMethod("onPost" + intent.getStringExtra(PostHelper.IKEY_NOTIFICATION), Intent.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		try {
			m.invoke(context, intent);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
