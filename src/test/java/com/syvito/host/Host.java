package com.syvito.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.syvito.android.DAB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of a start, as Android does it: the launcher is resolved through the package
 * manager and started; the main looper runs until the data is loaded.
 */
public class Host {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity and waits for DAB to load its data. */
	public static Activity startLauncher() throws Exception {
		Context c = context();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(c.getPackageName());
		ResolveInfo ri = c.getPackageManager().resolveActivity(main, 0);
		if (ri == null) throw new IllegalStateException("no launcher activity in the manifest");
		Intent start = new Intent(main).setClassName(c, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
		Activity a = Robolectric.buildActivity(cls, start).setup().get();
		waitReady();
		return a;
	}

	/** Runs the main looper until DAB's load thread has finished, at most 60 s. */
	public static void waitReady() throws InterruptedException {
		idleUntil(() -> DAB.instance != null && DAB.instance.isReady(), 60000);
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds or the time is up; returns whether it holds. */
	public static boolean idleUntil(Condition c, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (c.holds()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(20);
		}
	}

	/** Brings up, as Android would, the screen that from started last, which must be expected. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null) throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
		if (!expected.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + expected.getName());
		T a = Robolectric.buildActivity(expected, next).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}
}
