/*
 * Plays an audio stream from the page's "url" as a toggle. Each tab press runs a PlayerTask that,
 * holding the lock on TabPlaylist.class, reads the shared player state and then starts playback,
 * asks the user to wait, or stops playback. Playlist addresses are first resolved to the stream
 * address they contain. The task's MediaPlayer callbacks set the state to Running on prepare, and
 * back to NotRunning on completion or error after releasing the player. Progress messages appear
 * as a short toast.
 */
package com.syvito.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvito.helper.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabPlaylist extends AbstractTab
{
	public static final String TAB_ID = "PlaylistTab";
	private String url = null;

	//*************************************
	//*************************************
	public TabPlaylist(JSONObject page)
	{
		super(page, R.drawable.top_youtube);
		url = getString("url",null);
	}
	//*************************************
	//*************************************
	@Override
	public boolean isOK()
	{
		// The tab is usable only when the config supplies a non-empty url.
		return !StringHelper.isEmpty(url);
	}
	//*************************************
	//*************************************
	@Override
	public void startActivity(Activity parentx)
	{
		new PlayerTask().execute(this.url);
	}
	@Override
	public boolean needsDB() 
	{
		return false;
	}
	//*********************************************************
	//*********************************************************
	private static enum PlayerState
	{
	    NotRunning,
	    Starting,
	    Running
	};
	/**
	 * Static, so every TabPlaylist and every PlayerTask share one player and one state. All reads
	 * and writes of both happen inside synchronized (TabPlaylist.class).
	 */
	private static PlayerState playerState = PlayerState.NotRunning;

	//*********************************************************
	//*********************************************************
	private static MediaPlayer mediaPlayer;

	//*********************************************************
	//*********************************************************
	private static class PlayerTask extends AsyncTask<String, String, Void> implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
	{
		/**
		 * One toast per task; each progress message replaces its text and shows it again.
		 */
		private Toast toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
		
		
		@Override
 		protected Void doInBackground(String... urlx)
		{
			// With no url argument nothing happens and the state is left as it was.
			if (urlx.length == 0) return null;
			synchronized (TabPlaylist.class)
			{
				String url = urlx[0];
			
				// A press while NotRunning starts audio, a press while Starting only asks the user
				// to wait, and a press while Running stops playback.
				switch(playerState)
				{
				case NotRunning:
					publishProgress("Starting audio");
					playerState = PlayerState.Starting;
				
					// playlist files (pls, m3u) wrap the stream address, so unwrap them first
					if (url!=null && (url.indexOf(".pls")>-1 || url.indexOf(".m3u")>-1))
					{
						publishProgress("Finding stream");
						url = parseWrapper(url);
					}

					// Null here means the url was null or the playlist held no usable address. The
					// state returns to NotRunning so the next press can try again.
					if (url==null)
					{
						publishProgress("Sorry, cannot find audio");
						playerState = PlayerState.NotRunning;
						return null;
					}

					try 
					{
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
						mediaPlayer.setOnPreparedListener(this);
						mediaPlayer.setOnCompletionListener(this);
						mediaPlayer.setOnErrorListener(this);
						// prepare() is the blocking form, so it runs on this background thread
						// rather than the UI thread.
						mediaPlayer.prepare();
					}
					catch (IOException e1) 
					{
						// After the message, onCompletion releases the half-built player and
						// resets the state to NotRunning.
						publishProgress("An unexpected error happened");
						// cleanup
						onCompletion(mediaPlayer);
					}
					break;
				case Starting:
					publishProgress("Please wait a second");
					break;
				case Running:
					 // stop mediaplayer
					onCompletion(mediaPlayer);
					break;
				default:
					break;
				}
			}
			return null;
		}
		//***********************************************************
		@Override
		protected void onProgressUpdate(String... text)
		{
			if (text.length>0)
			{
				String message = text[0];
				
				toast.setText(message);
				toast.show();
			}
		}
		//***********************************************************
		@Override
		public void onPrepared(MediaPlayer mp)
		{
			synchronized (TabPlaylist.class)
			{
				// mediaPlayer may have been cleared by a stop or an error before preparation
				// finished. In that case there is nothing to start and only the state is reset.
				if (TabPlaylist.mediaPlayer==null)
				{
					playerState = PlayerState.NotRunning;
				}
				else
				{
					publishProgress("Starting stream");
					mediaPlayer.start();
					playerState  = PlayerState.Running;
				}
			}
		}					
		//***********************************************************
		@Override
		public void onCompletion(MediaPlayer mediaPlayer_x)
		{
			synchronized (TabPlaylist.class)
			{
				// Stop and release each have their own catch, so a failing stop still lets release
				// run.
				if (mediaPlayer!=null)
				{
					publishProgress("Stopping stream");
					try
					{
						mediaPlayer.stop();
					} 
					catch (Exception e)
					{
					}
					try
					{
						mediaPlayer.release();
					} 
					catch (Exception e)
					{
					}
				}
				// The state ends NotRunning even when no player existed.
				publishProgress("Stopped audio");
				mediaPlayer = null;
				playerState = PlayerState.NotRunning;
			}
		}
		//***********************************************************
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			synchronized (TabPlaylist.class)
			{
				// A server death gets its own retry hint and every other error code shares one
				// message. In both cases the player is stopped and released and the state reset,
				// so a later press starts fresh.
				if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
				{
					publishProgress("The media player died - try again");
				}
				else
				{
					publishProgress("The media player died with an unknown error");
				}
				if (mediaPlayer!=null)
				{
					try
					{
						mediaPlayer.stop();
					} 
					catch (Exception e)
					{
					}
					try
					{
						mediaPlayer.release();
					} 
					catch (Exception e)
					{
					}
				}
				mediaPlayer = null;
				playerState = PlayerState.NotRunning;
				return false;
			}
		}

		//***********************************************************
		// reads the first stream address out of a playlist file
		private String parseWrapper(String urlx)
		{
			URL url = null;
			HttpURLConnection con = null;
			InputStream is = null;
			BufferedReader br = null;
			String line;

			try
			{
				url = new URL(urlx);
				con = (HttpURLConnection) url.openConnection();
				is = con.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));
				while ((line = br.readLine()) != null)
				{
					// The first line containing "http" wins. Text before it is dropped and
					// trailing whitespace is stripped, so a line like File1= followed by an
					// address yields just the address.
					int ix = line.indexOf("http");
					if (ix != -1)
					{
						line = line.substring(ix);
						line = line.replaceAll("\\s*$", "");
						return line;
					}
				}

			}
			catch (MalformedURLException mue)
			{
				mue.printStackTrace();
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
			finally
			{
				// Cleanup runs on every path, including the return from inside the loop, and each
				// close has its own catch.
				if (con != null)
				{
					try
					{
						con.disconnect();
					}
					catch (Exception e)
					{
					}
				}
				if (br != null)
				{
					try
					{
						br.close();
					}
					catch (Exception e)
					{
					}
				}
				try
				{
					if (is != null) is.close();
				}
				catch (Exception e)
				{
				}

			}

			// Null when no line holds "http" or when opening or reading fails; the caller then
			// reports that no audio was found.
			return null;

		}
		//***********************************************************
		@Override
		protected void onPostExecute(Void result)
		{
			
		}
		
	}
}
