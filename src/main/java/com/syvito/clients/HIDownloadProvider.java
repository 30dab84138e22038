package com.syvito.clients;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.StatFs;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.common.AbstractDABUpdate;
import com.syvito.common.DABIO;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HIDownloadProvider {
	/**
	 * Holds the distinct audio URLs seen so far. A URL used by several locations is stored once,
	 * so available counts each URL once.
	 */
	private HashSet<String> audio_urls;
	private static HIDownloadProvider	instance = null;
	/**
	 * With a single thread, downloads run one after another, and a task waiting in its sleep loop
	 * holds back every task queued behind it.
	 */
	private static final Executor download_executor = Executors.newSingleThreadExecutor();

	private HIDownloadProvider() {
		audio_urls = new HashSet<String>(24);
	}

	public static HIDownloadProvider instance() {
		if (instance == null) {
			instance = new HIDownloadProvider();
		}
		return instance;
	}

	public String fileURLForAudioURL(String url) {
		String f = _fileForURL(url);
		if (DABIO.isFile(f)) {
			// Returns null until the download has written the file.
			return "file://" + (new File(f)).getAbsolutePath();
		} else {
			return null;
		}
	}

	public int available() {
		return audio_urls.size();
	}

	public int downloaded() {
		int _downloaded = 0;
		for (String u: audio_urls) {
			// Each call checks file existence once for every known URL.
			String f = fileURLForAudioURL(u);
			if (f != null) {
				_downloaded += 1;
			}
		}
		return _downloaded;
	}

	public void start() {
		_get_locations();
	}

	public void _get_locations() {
		LogHelper.debug(true, this, "_get_locations", "starting");
		Theme t = HIHelper.getThemeByTitle("Self Guided Tours");
		if (t == null) {
			LogHelper.error(true, this, "_get_locations", "UNEXPECTED MISSING THEME=", "Self Guided Tours");
			return;
		}
		List<Theme> st = HIHelper.getSubthemesOfTheme(t);
		if (st == null) {
			LogHelper.error(true, this, "_get_locations", "UNEXPECTED MISSING SUBTHEMES=", "Self Guided Tours");
			return;
		}
		for (Theme st1: st) {
			LogHelper.debug(true, this, "_get_locations", "subtheme=", st1.getTitle());
			List<Location> ll = HIHelper.getLocationsForTheme(st1);
			if (ll == null) {
				LogHelper.error(true, this, "_get_locations", "no locations for theme?", "subtheme=", st1.getTitle());
				continue;
			}
			LogHelper.debug(true, this, "_get_locations", "subtheme=", st1.getTitle(), "#locations=", ll.size());
			for (Location l: ll) {
				String audio_url = l.getString("audio", null);
				if (audio_url == null) {
					continue;
				}
				audio_urls.add(audio_url);
				LogHelper.debug(true, this, "_get_locations", "l=", l.getTitle(), "audio_url=", audio_url);
				// Each call to start queues a task for every location with audio, even when the
				// same URL was queued before or its file already exists.
				_download(audio_url, l.getTitle());
			}
		}
	}

	public void _download(String url, String title) {
		DownloadTask dt = new DownloadTask(url, title);
		dt.executeOnExecutor(download_executor);
	}

	private void _postDownloadNotification() {
		PostHelper.post(null, "HIDownloadedNotification");
	}

	protected String _fileForURL(String url) {
		// A fixed prefix is added before hashing, so the name depends only on the URL: the same
		// URL always maps to the same "audio-<md5>.mp3" under the root path.
		String d = "2015-11-25T05:14:00.000Z" + StringHelper.unnulled(url);
		String h = StringHelper.MD5(d);
		return DABIO.buildRootPath("audio-" + h + ".mp3");
	}

	protected boolean _can_run() {
		if (AbstractDABUpdate.running) {
			LogHelper.debug(false, this, "_can_run", "NO because update is running");
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager)DAB.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only the WiFi network is checked, so a device on mobile data alone keeps waiting.
		if (!ni.isConnected()) {
			LogHelper.debug(false, this, "_can_run", "NO because no WiFi");
			return false;
		}
		// needs 256MB free
		StatFs i = new StatFs(DABIO.buildRootPath());
		long ma = i.getBlockSize();
		long fr = i.getFreeBlocks();
		// 256 * 1024 * 1024 is 268,435,456 bytes and fits in an int. The free-space product is
		// computed as a long, so large volumes do not overflow.
		if (ma * fr < 256 * 1024 * 1024) {
			LogHelper.debug(false, this, "_can_run", "NO because low disk space");
			return false;
		}
		return true;
	}

	private static class DownloadTask extends AsyncTask<String, String, Void> {
		String	url;
		String title;
		boolean toast;
		/**
		 * Static, so the "all downloaded" toast appears at most once per process, across all
		 * tasks.
		 */
		static boolean shown = false;

		DownloadTask(String url, String title) {
			this.url = StringHelper.unnulled(url);
			this.title = StringHelper.unnulled(title);
		}
		@Override
		synchronized protected Void doInBackground(String...params) {
			HIDownloadProvider dp = HIDownloadProvider.instance();
			String f = dp._fileForURL(url);
			// Checks again every 15 seconds with no limit; an interrupt just moves on to the next
			// check.
			while (!dp._can_run()) {
				// run when we can ...
				try {
					LogHelper.debug(true, this, "doInBackground", "sleeping");
					Thread.sleep(15 * 1000);
				} catch (InterruptedException e) {
				}
			}
			DABIO.DownloadResult r = DABIO.loadFromURLIntoFile(url, f, 36);
			switch (r) {
			// UPDATED falls through to the empty default. Only that result asks for the per-title
			// toast; every other result stays silent.
			case UPDATED:
				toast = true;
			default:
				;
			}
			LogHelper.debug(false, this, "doInBackground", "downloaded", "url=", url, "filename=", f);
			return null;
		}
		@Override
		protected void onPostExecute(Void v) {
			// AsyncTask runs this on the main thread after doInBackground returns, which is why
			// the toasts and the notification are issued here.
			_toast_it();
			_check_finished();
			_notify();
		}
		private void _notify() {
			HIDownloadProvider dp = HIDownloadProvider.instance();
			dp._postDownloadNotification();
		}
		private void _toast_it() {
			if (!toast) {
				return;
			}
			AbstractTab	tab = AbstractTab.getCurrentTab();
			if (tab == null) {
				return;
			}
			// The per-title toast shows only when the current tab has a nonzero "audio_tours"
			// value.
			if (tab.getInt("audio_tours", 0) == 0) {
				return;
			}
			Toast t = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
			t.setText("Downloaded audio for " + title);
			t.show();
		}
		private void _check_finished() {
			HIDownloadProvider dp = HIDownloadProvider.instance();
			int a = dp.available();
			int d = dp.downloaded();
			// With 5 known URLs and 5 files present, a = d = 5 and the toast fires. When a = 0, no
			// URLs have been collected yet, so the toast is skipped.
			if ((a > 0) && (a == d) && !shown) {
				Toast t = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
				t.setText("All Self Guided Tours have been downloaded");
				t.show();
				shown = true;
			}
		}
		@Override
		protected void onProgressUpdate(String... progress) {
			// NONE NEEDED
		}
	}
}
