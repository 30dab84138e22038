/*
 * Posting workers that send a PostItem to Facebook: Wall posts text alone, and Album posts each
 * photo with the text as caption. Album remembers one album id per destination title in a Session
 * store. When none is stored, it asks for an album to be created and polls until
 * ListenerCreateAlbum saves the returned id. Both listeners report failures into the item through
 * addError.
 */
package com.syvito.android;

import com.syvito.android.helper.FacebookHelper;
import com.syvito.common.AbstractApp;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostWorkFacebook implements PostWork
{
	public PostWorkFacebook(SettingsSMFacebook _settings)
	{
		super();
	}

	/**
	 * Returns 0 when no album id has been stored for the current destination.
	 */
	public Long getAlbumId()
	{
		Session session = new Session( DAB.context, "PostWorkFacebook" );
		return session.getLong( getAlbumIdKey(), 0L );
	}

	public String getAlbumIdKey()
	{
		// Keyed by destination title, so each destination gets its own album.
		return AbstractApp.instance.getDestinationTitle() + "AlbumId";
	}


	public static final int POST_ORDER = 1000;


	public static class Wall extends PostWorkFacebook
	{
		public static final int MAX_POST = 400;

		public Wall(SettingsSMFacebook _settings)
		{
			super( _settings );
		}
		/**
		 * Album's order value, 1100, is below Wall's 1200.
		 */
		public int postOrder() { return POST_ORDER + 200; }
		public String toString()
		{
			return "Facebook Wall";
		}
		public boolean canPost(PostItem item)
		{
			// Wall accepts only items with text and no photos, while Album accepts only items with
			// photos, so the two never both take one item.
			return StringHelper.isNotEmpty( item.getContentForSize( MAX_POST ) ) && !item.hasPhoto();
		}
		public void post(PostItem item)
		{
			FacebookHelper facebook = new FacebookHelper();
			// Without a valid session the post is abandoned and the item gets an error.
			if( !facebook.isSessionValid() )
			{
				LogHelper.error( this, " Facebook Session is not valid !" );
				item.addError( "You are not logged into facebook" );
				return;
			}
			facebook.postMessage( new ListenerPost( item ), item.getContentForSize( MAX_POST ) );
		}
	}

	public static class Album extends PostWorkFacebook
	{
		public static final int MAX_POST = 400;

		public Album(SettingsSMFacebook _settings)
		{
			super( _settings );
		}
		public int postOrder() { return POST_ORDER + 100; }
		public String toString()
		{
			return "Facebook Album";
		}
		public boolean canPost(PostItem item)
		{
			return item.hasPhoto();
		}
		public void post(PostItem item)
		{
			FacebookHelper facebook = new FacebookHelper();
			if( !facebook.isSessionValid() )
			{
				LogHelper.error( this, " Facebook session is not valid !" );
				return;
			}
			if( getAlbumId() == 0 )
			{
				// Creation runs through the listener, which stores the id in the Session. The loop
				// polls that store up to 20 times at 100 ms, about two seconds, and stops as soon
				// as an id appears.
				facebook.createAlbum( new ListenerCreateAlbum( item ), AbstractApp.instance.getDestinationTitle() );
				for( int i = 0; i < 20 && getAlbumId() == 0; ++i )
				{
					try
					{
						Thread.sleep( 100 );
					}
					catch( InterruptedException e )
					{
						LogHelper.error( this, "Polling for album ID interrupted ", e );
					}
				}
				// If no id arrived, the photos are still posted, passing album id 0.
				if( getAlbumId() == 0 )
				{
					item.addError( "Could not create Photo Album, proceeding" );
				}
			}
			// Each photo is a separate request with the same caption; an IOException while
			// preparing one photo is recorded and the remaining photos still go.
			for( String photo : item.getPhotos() )
				try
				{
					facebook.postPhoto( new ListenerPost( item ), getAlbumId(), FacebookHelper.processBitmap( photo ), item.getContentForSize( MAX_POST ) );
				}
				catch( IOException e )
				{
					LogHelper.error( this, e.getMessage(), e );
					item.addError( "IO Exception: " + e.getLocalizedMessage() );
				}
		}
	}

	/**
	 * Inner rather than static because onComplete needs the enclosing worker's getAlbumIdKey.
	 */
	public class ListenerCreateAlbum extends FacebookRequestListenerBase
	{
		private PostItem item;
		public ListenerCreateAlbum(PostItem _item)
		{
			item = _item;
		}
		public void onComplete(String response)
		{
			try
			{
				LogHelper.debug( this, "Response: " + response );
				@SuppressWarnings("deprecation")
				JSONObject json = Util.parseJson( response );
				// The id is saved only when the response has an "id" field greater than zero;
				// otherwise nothing is stored and the polling in Album.post runs out.
				if( json.has( "id" ) )
				{
					Long id = json.getLong( "id" );
					if( id > 0 )
					{
						Session session = new Session( DAB.context, "PostWorkFacebook" );
						session.set( getAlbumIdKey(), id );
					}
				}
			}
			catch( JSONException e )
			{
				LogHelper.error( this, "JSON Error in response", e );
				item.addError( "JSON Error in response: " + e.getLocalizedMessage() );
			}
			catch( FacebookError e )
			{
				LogHelper.error( this, "Facebook Error in response", e );
				item.addError( "Facebook Error in response: " + e.getLocalizedMessage() );
			}
		}
		public void onFileNotFoundException(FileNotFoundException e)
		{
			LogHelper.error( this, "File not found", e );
			item.addError( "File not found: " + e.getLocalizedMessage() );
		}
		public void onIOException(IOException e)
		{
			LogHelper.error( this, "IO Exception", e );
			item.addError( "IO Exception: " + e.getLocalizedMessage() );
		}
		public void onMalformedURLException(MalformedURLException e)
		{
			LogHelper.error( this, "Malformed URL Exception", e );
			item.addError( "Malformed URL Exception: " + e.getLocalizedMessage() );
		}
		public void onFacebookError(FacebookError e)
		{
			LogHelper.error( this, "Facebook Error", e );
			item.addError( "Facebook Error in response: " + e.getLocalizedMessage() );
		}
	}

	/**
	 * Success is only logged; each failure callback logs and adds a message to the item.
	 */
	public class ListenerPost extends FacebookRequestListenerBase
	{
		private PostItem item;
		public ListenerPost(PostItem _item)
		{
			item = _item;
		}
		@Override
		public void onComplete(String response)
		{
			LogHelper.debug( this, "Response: " + response );
		}

		public void onFileNotFoundException(FileNotFoundException e)
		{
			LogHelper.error( this, "File not found", e );
			item.addError( "File not found: " + e.getLocalizedMessage() );
		}
		public void onIOException(IOException e)
		{
			LogHelper.error( this, "IO Exception", e );
			item.addError( "IO Exception: " + e.getLocalizedMessage() );
		}
		public void onMalformedURLException(MalformedURLException e)
		{
			LogHelper.error( this, "Malformed URL Exception", e );
			item.addError( "Malformed URL Exception: " + e.getLocalizedMessage() );
		}
		public void onFacebookError(FacebookError e)
		{
			LogHelper.error( this, "Facebook Error", e );
			item.addError( "Facebook Error in response: " + e.getLocalizedMessage() );
		}
	}
}
