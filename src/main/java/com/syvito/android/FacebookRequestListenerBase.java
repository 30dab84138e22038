/*
 * Base for Graph request callbacks: a finished request's raw response text goes to the debug log,
 * and each of the four failure callbacks sends its exception to the error log under its own fixed
 * label.
 */
package com.syvito.android;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.syvito.helper.LogHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Graph request listener whose callbacks only log. Subclasses override the ones they handle.
 */
public class FacebookRequestListenerBase implements AsyncFacebookRunner.RequestListener
{
	public void onComplete(String response)
	{
		// The whole response string is logged, whatever its length.
		LogHelper.debug(true, this, "onComplete", "response=", response);
	}

	public void onIOException(IOException e)
	{
		LogHelper.error(this, "IO Exception", e);
	}

	public void onFileNotFoundException(FileNotFoundException e)
	{
		LogHelper.error(this, "File not found", e);
	}

	public void onMalformedURLException(MalformedURLException e)
	{
		LogHelper.error(this, "Malformed URL Exception", e);
	}

	public void onFacebookError(FacebookError e)
	{
		LogHelper.error(this, "Facebook Error", e);
	}
}
