/*
 * Keeps a Facebook SDK client whose access token and expiry are restored from a Session store on
 * construction, saved again by doLogin and removed by logout or clearSession. The expected order
 * is authorize, then the activity result forwarded to authorizeCallback, then doLogin to persist
 * the token. Graph calls build a parameter Bundle carrying the current token and hand it to post.
 * processBitmap prepares image files for upload by writing a JPEG copy into the app cache.
 */
package com.syvito.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.PostItem;
import com.syvito.android.Session;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

public class FacebookHelper {
    final static public String FACEBOOK_ACCESS_TOKEN="facebook.accessToken";
    final static public String FACEBOOK_ACCESS_TOKEN_EXPIRES="facebook.accessToken.expires";
    final static public String FACEBOOK_USER_NAME="facebook.userName";
	final static public String NOT_LOGGED_IN="Not logged in";

    static public String userName;    

    static public final String[] permissionsDefault = new String[] {
        "publish_stream",
        "create_event",
        "rsvp_event",
        "publish_checkins",
        "offline_access"
    };

    /**
     * Read once, when the class is first loaded, so App.instanceApp must already be set by then.
     */
    static public final String APP_ID = App.instanceApp.getString("smFacebookID",null);

    private final Facebook facebook;
    private final Session session;

    /**
     * Each instance opens its own Session under the name FacebookHelper; with nothing stored, the
     * token is null and the expiry 0.
     */
    public FacebookHelper() {
    	this.session = new Session(DAB.context,"FacebookHelper");
        facebook = new Facebook(APP_ID);
        facebook.setAccessToken(session.getString(FACEBOOK_ACCESS_TOKEN,null));
        facebook.setAccessExpires(session.getLong(FACEBOOK_ACCESS_TOKEN_EXPIRES,0L));
    }
    
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    	facebook.authorizeCallback(requestCode,resultCode,data);
    }

    public void authorize(Activity context, Facebook.DialogListener listener) {
    	authorize(context, permissionsDefault, listener);
    }

    public void authorize(Activity context, String[] permissions, Facebook.DialogListener listener) {
    	facebook.authorize(context, permissions, listener);
    	LogHelper.marker(true);
    	LogHelper.debug(true,this,"authorize","isSessionValid=",Boolean.valueOf(this.isSessionValid()));
    }

    /**
     * Both the SDK's own check and the app-level Facebook setting must pass, so a stored token
     * alone is not enough.
     */
    public boolean isSessionValid() {
        return facebook.isSessionValid() && App.instanceApp.hasSMFacebook();
    }

    public void doLogin() {
       session.set(FACEBOOK_ACCESS_TOKEN,facebook.getAccessToken());
       session.set(FACEBOOK_ACCESS_TOKEN_EXPIRES,Long.valueOf(facebook.getAccessExpires()));
    }
 
    /**
     * The finally block clears the stored token even when the SDK logout throws, so the next
     * helper constructed starts without credentials.
     */
    public void logout( Context context ) {
    	try {
			facebook.logout(context);
		} catch(MalformedURLException e) {
			LogHelper.error(this, e.getMessage(), e);
		} catch(IOException e) {
			LogHelper.error(this, e.getMessage(), e);
		} finally {
			clearSession();
		}
    }
    public void clearSession() {
        session.remove(FACEBOOK_ACCESS_TOKEN);
        session.remove(FACEBOOK_ACCESS_TOKEN_EXPIRES);
    }

    public void getMe(AsyncFacebookRunner.RequestListener listener) {
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
        asyncRunner.request("me", listener);
    }
    
    /**
     * The name is kept both in the shared static field and in the session, so it survives a
     * restart; getUserName reads only the session copy.
     */
    public void setUserName(String userName) {
        FacebookHelper.userName = userName;
        session.set(FACEBOOK_USER_NAME,userName);
    }
    /**
     * Returns null whenever isSessionValid is false, even if a name is still stored.
     */
    public String getUserName() {
        if( ! isSessionValid() )
            return null;
        return session.getString(FACEBOOK_USER_NAME,null);
    }
	/**
	 * Builds a fresh helper, so the result reflects whatever token is stored at call time.
	 */
	static public String getSummary() {
		FacebookHelper fb = new FacebookHelper();
		return fb.getUserName();
	}

    public void postMessage(AsyncFacebookRunner.RequestListener listener, String message) {
        Bundle params = new Bundle();
        params.putString("message",message);
        params.putString("access_token",facebook.getAccessToken());
        this.post("me/feed",listener,params);
    }

    public void createAlbum(AsyncFacebookRunner.RequestListener listener, String albumTitle) {
        Bundle params = new Bundle();

        params.putString("name",albumTitle);
        params.putString("access_token",facebook.getAccessToken());
        this.post("me/albums",listener,params);
    }

    /**
     * The message key is added only for non-empty descriptions. The image travels as a nested
     * fileAttachment Bundle holding just its path, and the target is "<albumId>/photos".
     */
    public void postPhoto(AsyncFacebookRunner.RequestListener listener,Long albumId, File imageFile, String desc) {
        Bundle params = new Bundle();

        params.putString("access_token",facebook.getAccessToken());
        if( ! StringHelper.isEmpty(desc) )
        	params.putString("message",desc);

        Bundle params_fileAttachment = new Bundle();
        params_fileAttachment.putString("filePath",imageFile.getPath());
        params.putBundle("fileAttachment",params_fileAttachment);
        this.post(albumId+"/photos",listener,params);
    }

    public void post(String location,AsyncFacebookRunner.RequestListener listener,Bundle params) {
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
        asyncRunner.requestSynchronous(location,params,"POST",listener);
    }

    /**
     * Compresses the image to a JPEG file in the cache directory,
     * reusing the cached file if it already exists
     */
	static public File processBitmap(String originalFilePath) throws IOException {
        File imageFile = null;
        // The cache file name is the MD5 of the source path, so the same path always maps to the
        // same file, and a later change to the source image is not picked up once the cached file
        // exists.
        imageFile = new File(DAB.context.getCacheDir(),StringHelper.MD5(originalFilePath));

        if (!imageFile.exists() ) {
            LogHelper.debug(FacebookHelper.class,"==== = = = == Processing file and creating cached image ");

        	BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;

            // decodeFile yields null for a missing or undecodable file; that null is turned into
            // an IOException here instead of failing later at compress.
            Bitmap originalImage = BitmapFactory.decodeFile(originalFilePath, opts);
            if (originalImage == null)
                throw new IOException("Cannot decode image: " + originalFilePath);

            // Compress
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            originalImage.compress(Bitmap.CompressFormat.JPEG, PostItem.PHOTO_COMPRESSION_QUALITY, s);
            // Pixels are released right after compression, since only the JPEG bytes are needed
            // from here on.
            originalImage.recycle();

            OutputStream os = new FileOutputStream(imageFile);
            try {
                os.write(s.toByteArray());
            } catch (IOException e) {
                // A partial file is deleted on write failure; otherwise the exists check above
                // would reuse it on the next call.
                imageFile.delete();
                throw e;
            } finally {
                os.close();
            }

        }
        return imageFile;
    }

}
