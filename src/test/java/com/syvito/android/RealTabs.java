package com.syvito.android;

import android.app.TabActivity;
import android.widget.TabHost;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabActivity/TabHost shadows hand out a bare TabHost that never starts the tabs'
 * activities. These empty shadows replace them (use with @Config(shadows = ...)), so the framework's
 * own TabActivity, TabHost and LocalActivityManager run: the tab widget is laid out and the current
 * tab's activity is started inside the host, as on a device.
 */
public class RealTabs {

	/** ActivityThread asks whether a launch is an SDK sandbox's, which Robolectric's package manager can't answer. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
