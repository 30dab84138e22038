/*
 * Drives the share screen against a local image provider and a Facebook runner that records each
 * request in AsyncFacebookRunner.posted. First a comment alone is posted to the user's feed. Then
 * a batch of photos, capped at ActivityShare.MAX_PHOTOS, is posted into a new album. Gallery maps
 * a gallery content URI to a file in the data bundle, and pick hands such a URI to the share
 * screen as the chooser's result. The posted list keeps its entries across both shares, so the
 * second share's requests come after the first one's.
 */
package com.syvito.generic;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.syvito.android.*;
import com.syvito.android.helper.FacebookHelper;
import com.syvito.common.AbstractDAB;
import com.syvito.host.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** The gallery: content://gallery/<bundle path> has that bundle file as its DATA. */
	public static class Gallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The only column is DATA, holding the bundle file's path whatever projection or
			// selection is asked for; a URI with path l/media/stay.jpg gives ORIGINAL_PATH joined
			// with l/media/stay.jpg.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { new File(AbstractDAB.ORIGINAL_PATH, uri.getPath()).getPath() });
			return c;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Clicks the photos button, takes the intent it started for a result and answers it with
	 * RESULT_OK and a gallery URI, so the share screen receives one chosen photo.
	 */
	static void pick(ActivityShare share, String bundlePath) {
		share.findViewById(R.id.share_photos).performClick();
		Intent chooser = Shadows.shadowOf(share).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/" + bundlePath)));
	}

	@Test
	public void shareCountsTheCommentTakesPhotosAndPostsToFacebook() throws Exception {
		Host.startLauncher();
		App.instanceApp.getD().put("smCommentEnabled", true);
		App.instanceApp.getD().put("smFacebookEnabled", true);
		App.instanceApp.getD().put("smFacebookID", "4242");
		// Registers Gallery under the gallery authority, so the picked content URIs resolve
		// through it.
		ShadowContentResolver.registerProviderInternal("gallery", new Gallery());
		ActivityTopList top = Generic.startTopList("[{\"id\":\"SMCommentTab\",\"title\":\"Share\"},{\"id\":\"SettingsTab\",\"title\":\"Settings\"}]");
		final FacebookHelper fb = new FacebookHelper();
		// The listener runs doLogin only once authorization completes; the other callbacks do
		// nothing.
		fb.authorize(top, new Facebook.DialogListener() {
			public void onComplete(Bundle values) { fb.doLogin(); }
			public void onFacebookError(FacebookError e) {}
			public void onError(DialogError e) {}
			public void onCancel() {}
		});

		// a comment alone goes to the wall
		Generic.tap(top, 0);
		ActivityShare share = Generic.follow(top);
		((EditText) share.findViewById(R.id.share_comment)).setText("Sunset at Mallory Square");
		// Worked number: the 24-character comment leaves the counter at 116.
		assertEquals("116", ((TextView) share.findViewById(R.id.share_charcount)).getText().toString());
		share.findViewById(R.id.share_post).performClick();
		assertTrue(Generic.until(share::isFinishing));
		assertEquals(1, AsyncFacebookRunner.posted.size());
		assertEquals("me/feed", AsyncFacebookRunner.posted.get(0).getString("graphPath"));
		assertEquals("Sunset at Mallory Square", AsyncFacebookRunner.posted.get(0).getString("message"));

		// photos: at most MAX_PHOTOS; they go to the album
		Generic.tap(top, 0);
		ActivityShare share2 = Generic.follow(top);
		// Clears the dialogs recorded so far, so the null check below sees only dialogs from the
		// second share screen.
		ShadowAlertDialog.reset();
		// an image whose source gives no file path is not attached
		ShadowContentResolver.registerProviderInternal("nopath", new Gallery() {
			// The cursor has only an _id column and no rows, so there is no DATA path to read.
			@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return new MatrixCursor(new String[] { "_id" }); }
		});
		share2.findViewById(R.id.share_photos).performClick();
		Intent chooser = Shadows.shadowOf(share2).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(share2).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nopath/x.jpg")));
		assertEquals(0, ((GridView) share2.findViewById(R.id.attached_photos)).getAdapter().getCount());
		// The same file picked MAX_PHOTOS times is attached each time with no dialog, so repeats
		// count toward the cap.
		for (int i = 0; i < ActivityShare.MAX_PHOTOS; i++) pick(share2, "l/media/stay.jpg");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// One pick past the cap shows the too-many-photos alert with MAX_PHOTOS formatted into its
		// message, and the grid keeps MAX_PHOTOS entries.
		pick(share2, "l/media/fish.jpg");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(refused);
		assertEquals(String.format(T.instance.lsSMTooManyPhotos, ActivityShare.MAX_PHOTOS), Shadows.shadowOf(refused).getMessage().toString());
		assertEquals(ActivityShare.MAX_PHOTOS, ((GridView) share2.findViewById(R.id.attached_photos)).getAdapter().getCount());
		share2.findViewById(R.id.share_post).performClick();
		assertTrue(Generic.until(share2::isFinishing));
		// Index 0 holds the first share's feed post, index 1 the album creation, then one upload
		// per photo; if MAX_PHOTOS were 4 that would total 6 requests.
		assertEquals(1 + 1 + ActivityShare.MAX_PHOTOS, AsyncFacebookRunner.posted.size());
		assertEquals("me/albums", AsyncFacebookRunner.posted.get(1).getString("graphPath"));
		// The id recorded with the albums request is the album that the next upload targets.
		String album = AsyncFacebookRunner.posted.get(1).getString("id");
		assertEquals(album + "/photos", AsyncFacebookRunner.posted.get(2).getString("graphPath"));
	}
}
