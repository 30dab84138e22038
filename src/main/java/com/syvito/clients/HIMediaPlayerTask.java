package com.syvito.clients;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvito.android.DAB;
import com.syvito.helper.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Background class to play audio from the internet.
 */
public class HIMediaPlayerTask extends AsyncTask<String, String, Void> implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Static, so one player is shared by every task instance and survives the activity that
	 * started it.
	 */
	private static MediaPlayer mediaPlayer = null; // static to persist across activities
	private Toast toast;

	enum PlayerState {
		NotRunning, Starting, Running
	}
	/**
	 * Shared by all tasks, so running a task again acts as a toggle: it starts, asks the user to
	 * wait, or stops, depending on this state.
	 */
	private static PlayerState playerState = PlayerState.NotRunning;

	public HIMediaPlayerTask() {
		toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
	}

	@Override
	protected Void doInBackground(String... strings) {
		// The player and state are static, so every task guards them with the class lock.
		synchronized (HIMediaPlayerTask.class) {
			return toggle(strings);
		}
	}

	private Void toggle(String... strings) {
		if (strings.length == 0)
			return null;
		String url = strings[0];

		switch (playerState) {
		case NotRunning:
			publishProgress("Starting audio");
			
			playerState = PlayerState.Starting;

			if (url != null) {
				// The extension may appear anywhere in the url. A wrapper that cannot be read or
				// holds no http line yields null and ends in "cannot find audio".
				if (url.indexOf(".pls") > -1 || url.indexOf(".m3u") > -1) {
					publishProgress("Finding stream");
					url = parseWrapper(url);
				}
			}

			if (url == null) {
				publishProgress("Sorry, cannot find audio");
				playerState = PlayerState.NotRunning;
				return null;				
			} else {
				try {
					// Run on background thread so as to not tie up the ui thread.
					mediaPlayer = new MediaPlayer();

					// A locally cached copy is preferred when the download provider has one;
					// otherwise the remote url is streamed.
					String file = HIDownloadProvider.instance().fileURLForAudioURL(url);

					if (file != null) {
						LogHelper.debug(true, this, "doInBackground", "using local", "url=", url, "file=", file);
						mediaPlayer.setDataSource(DAB.context, Uri.parse(file));
						publishProgress("Using cached media");
						
					} else {
						LogHelper.debug(true, this, "doInBackground", "using remote", "url=", url, "file=", file);
						mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
					}
					
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnErrorListener(this);
					
					mediaPlayer.prepare();
				} catch (IOException e) {
					publishProgress("An unexpected error happened");
					// onCompletion doubles as the stop routine here: it releases the player and
					// resets the state to NotRunning.
					onCompletion(mediaPlayer);
				}
			}
			
			break;
		case Starting:
			publishProgress("Please wait a second");
			break;
		case Running:
			// A second request while playing stops playback rather than starting another stream.
			onCompletion(mediaPlayer);
			break;						
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... strings) {
		if (strings.length > 0) {
			String msg = strings[0];
			
			// A single Toast is reused, so a new message replaces the one showing instead of
			// queuing behind it.
			toast.setText(msg);
			toast.show();
		}
	}

	@Override
	protected void onPostExecute(Void nothing) {
	}

	
	public void onPrepared(MediaPlayer mediaPlayer) {
		synchronized (HIMediaPlayerTask.class) {
			// Called when the media file is ready for playback.
			// Be mindful that an async thread may have killed off the media player
			// in the mean-time ... so check before starting!
			if (HIMediaPlayerTask.mediaPlayer == null) {
				playerState = PlayerState.NotRunning;
			} else {
				publishProgress("Starting stream");
				HIMediaPlayerTask.mediaPlayer.start();
				playerState = PlayerState.Running;
			}
		}
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		synchronized (HIMediaPlayerTask.class) {
			// Called when the end of a media source has been reached during playback.
			// Also called to stop the playing state
			if (HIMediaPlayerTask.mediaPlayer != null) { // because its a static, we could hit this twice, particularly from the onError handler below
				publishProgress("Stopping stream");
				try {
					HIMediaPlayerTask.mediaPlayer.stop();
				} catch (Exception e) {
				}
				try {
					HIMediaPlayerTask.mediaPlayer.release();
				} catch (Exception e) {
				}
			}
			publishProgress("Stopped audio");	
			// Cleared and reset even when the player was already gone, so a repeat call only
			// republishes the messages.
			HIMediaPlayerTask.mediaPlayer = null;
			playerState = PlayerState.NotRunning;
		}
	}

	public boolean onError(MediaPlayer mediaplayer, int i, int j) {
		synchronized (HIMediaPlayerTask.class) {
			if (i == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
				publishProgress("The media player died - try again");
			} else {
				publishProgress("The media player died with an unknown error");			
			}
		
			if (HIMediaPlayerTask.mediaPlayer != null) {
				try {
					HIMediaPlayerTask.mediaPlayer.stop();
				} catch (Exception e) {}
				try {
					HIMediaPlayerTask.mediaPlayer.release();
				} catch (Exception e) {}
			}

			HIMediaPlayerTask.mediaPlayer = null;
			playerState = PlayerState.NotRunning;
			// Returning false makes MediaPlayer also call onCompletion. The player is already null by
			// then, so that call only reports "Stopped audio" and resets the state.
			return false;
		}
	}
	
	/**
	 * Expand any m3u and pls files to the real audio url that needs to be played.
	 * @param IList url of the wrapper file
	 * @return the first http url found in the wrapper, or null
	 */
	private String parseWrapper(String IList) {
		String outList = null;
		URL IListURL = null;

		HttpURLConnection myConnection = null;
		InputStream is = null;
		BufferedReader reader = null;

		// Create a URL for the wrapper file
		try {
			IListURL = new URL(IList);

			myConnection = (HttpURLConnection) IListURL.openConnection();
			is = myConnection.getInputStream();

			reader = new BufferedReader(new InputStreamReader(is));
			String line;

			while (null != (line = reader.readLine())) {
				int start = line.indexOf("http");
				if (start == -1) {
					continue;
				}
				outList = line.substring(start);
				outList = outList.replaceAll("\\s*$","");
				break;
			}

		} catch (MalformedURLException malUrlEx) {
			malUrlEx.printStackTrace();
			outList = null;
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			outList = null;
		} finally {
			if (myConnection != null) {
				try {
					myConnection.disconnect();
				} catch (Exception e1) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}

		return (outList);
	}

}
