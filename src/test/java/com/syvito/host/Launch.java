package com.syvito.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvito.android.DAB;
import com.syvito.common.AbstractDABUpdate;
import com.syvito.common.LocationManager;
import com.syvito.common.ThemeManagerDB;
import com.syvito.server.ContentServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (README: "Start the app") against the content server stand-in,
 * lets the data update from it land, and prints the screen that came up, the data loaded, the
 * server requests, and a PNG of the window in target/launch.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		ContentServer server = new ContentServer(0).useAsProxy();
		Activity a = Host.startLauncher();
		// the update runs after the load; wait until the server has been quiet for 2 s and DAB is ready
		int[] seen = { -1 };
		long[] quietSince = { 0 };
		Host.idleUntil(() -> {
			if (server.requests.size() != seen[0]) {
				seen[0] = server.requests.size();
				quietSince[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - quietSince[0] > 2000 && !AbstractDABUpdate.running && DAB.instance.isReady();
		}, 60000);
		System.out.println("content server requests: " + server.requests);
		System.out.println("activity: " + a.getClass().getName());
		System.out.println("themes: " + ThemeManagerDB.instance().nthemes() + "  locations: " + LocationManager.instance().nlocations());
		View root = a.getWindow().getDecorView();
		print(root, "");
		int w = 720, h = 1280;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window drawn to target/launch.png");
	}

	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() > 0 ? idName(v) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
		}
	}

	static String idName(View v) {
		try {
			return "#" + v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}
}
