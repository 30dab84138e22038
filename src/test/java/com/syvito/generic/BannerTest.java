package com.syvito.generic;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.*;
import com.syvito.host.Host;
import com.syvito.server.ContentServer;

import org.jsonx.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Test
	public void bannersShowRotateInTurnAndOpenTheirTarget() throws Exception {
		new ContentServer(0).useAsProxy();
		Host.startLauncher();
		App.instanceApp.getD().put("bannerads", new JSONArray("[{\"bannerad_text\":\"Snorkel tours\",\"bannerad_thumb_url\":\"http://ads.keys.example/thumb.png\",\"url\":\"http://ads.keys.example/snorkel\"},"
			+ "{\"bannerad_text\":\"Stay on Duval\",\"bannerad_image_url\":\"http://ads.keys.example/banner.jpg\",\"guid\":\"b000000000000001\"}]"));
		ActivityTopList top = Generic.startTopList("[{\"id\":\"ThemesListingTab\",\"title\":\"Things to do\"},"
			+ "{\"id\":\"PhoneTab\",\"title\":\"Desk\",\"phone\":\"1\",\"group\":\"Contact\"}]");

		// text with its thumb, then the image alone, then the first again, its thumb now loaded
		assertEquals(View.VISIBLE, top.findViewById(R.id.bannerad).getVisibility());
		TextView title = top.findViewById(R.id.banner_title);
		ImageView thumb = top.findViewById(R.id.banner_thumb), image = top.findViewById(R.id.banner_image);
		assertEquals("Snorkel tours", title.getText().toString());
		assertEquals(View.GONE, image.getVisibility());
		Generic.idle(15000);
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.VISIBLE, image.getVisibility());
		// a screen that came back to the front keeps the one rotation
		Generic.topController.pause().resume();
		Generic.idle(0);
		assertEquals(View.VISIBLE, title.getVisibility());
		Generic.idle(15000);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertNotNull(image.getDrawable());
		Generic.idle(15000);
		assertEquals("Snorkel tours", title.getText().toString());
		assertNotNull(thumb.getDrawable());

		// an url banner opens its page
		title.performClick();
		Intent web = Shadows.shadowOf(top).getNextStartedActivity();
		assertEquals(ActivityExternalWeb.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getExtras().toString().contains("http://ads.keys.example/snorkel"));

		// a location banner on a sub-list goes back and on to its location
		Generic.tap(top, 1);
		ActivitySubtabs sub = Generic.follow(top);
		Generic.topController.pause();
		assertEquals("Stay on Duval", ((TextView) sub.findViewById(R.id.banner_title)).getText().toString());
		sub.findViewById(R.id.banner_image).performClick();
		assertTrue(sub.isFinishing());
		Generic.topController.resume();
		Generic.idle(0);
		Intent next = Shadows.shadowOf(top).getNextStartedActivity();
		assertEquals(ActivityThemesList.class.getName(), next.getComponent().getClassName());
		assertEquals("Duval Street Inn", AbstractTab.getNavigateToTabLocation().getTitle());

		// on the home itself, a location banner goes on to its location and leaves the home open
		Generic.idle(15000);
		image.performClick();
		Generic.idle(0);
		assertFalse(top.isFinishing());
		assertEquals(ActivityThemesList.class.getName(), Shadows.shadowOf(top).getNextStartedActivity().getComponent().getClassName());
	}
}
