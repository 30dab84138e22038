/*
 * Tab that either opens a configured "url" in an external viewer or lists items from a YouTube
 * feed. Each new tab starts a background Downloader on the RSS form of the configured feed. Its
 * results are appended to a list shared by all instances, then sorted and announced. isOK enables
 * the tab when a url is set, or when a feed is set and at least one item has arrived, so a
 * feed-only tab becomes usable only after a download completes.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.syvito.common.AbstractDAB;
import com.syvito.common.ImageManager;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.developerworks.android.AndroidSaxFeedParser;
import org.developerworks.android.RSSMessage;
import org.jsonx.JSONObject;

public class TabYouTube extends AbstractTab {
  
  public static final String TAB_ID = "YouTubeTab";
  
  /**
   * Shared by every instance and appended to in onPostExecute, so several tabs accumulate their
   * feeds' items in one sorted list.
   */
  protected static ArrayList<ItemYouTube> items = null;

  public TabYouTube(JSONObject jx) {
    super(jx, R.drawable.top_youtube);
    if (items == null)
      items = new ArrayList<ItemYouTube>();
    Downloader dd = new Downloader();
    dd.execute(getFeedURL());
    }

  public String getFeedURL() {
    String feed = getString("feed", null);
    if (StringHelper.isEmpty(feed)) return null;
    // Rewrites every "alt=atom" in the URL to "alt=rss" so the RSS parser receives RSS; for
    // example "...&alt=atom" becomes "...&alt=rss".
    return feed.replaceAll("alt=atom", "alt=rss");
    }

  public boolean isOK() {
    if (StringHelper.isNotEmpty(getURL())) return true;
    String feed = getFeedURL();
    if (StringHelper.isEmpty(feed)) return false;
    if (items.size() <= 0) return false;
    return true;
  }

  public String getURL() {
    return getString("url", null);
    }

  public void startActivity(Activity context) {
    String url = getURL();
    if (StringHelper.isNotEmpty(url)) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      context.startActivity(intent);
      }
    else {
      Intent intent = new Intent();
      intent.setClass(context, ActivityYouTubeList.class);
      intent.putExtra("AbstractTab.title", getTitle());
      context.startActivity(intent);
      }
    }

  public boolean needsDB() { return false; } // doesn't really need a database

  static private class Downloader extends AsyncTask<String, ItemYouTube, ArrayList<ItemYouTube>> {

    @Override
    protected ArrayList<ItemYouTube> doInBackground(String... params) {
      LogHelper.debug(true, ImageManager.class, "TabYouTube.Downloader.run", "start");
      ArrayList<ItemYouTube> list = new ArrayList<ItemYouTube>();
      try {
        AndroidSaxFeedParser parser = new AndroidSaxFeedParser(params[0]);
        List<RSSMessage> messages = parser.parse();
        for (RSSMessage message : messages)
          list.add(new ItemYouTube(message));
        }
      catch (Throwable x) {
        LogHelper.error(this, "downloadYouTubeItems: caught exception", x);
        }
      LogHelper.debug(true, ImageManager.class, "TabYouTube.Downloader.run", "finished");
      return(list);
      }

    @Override
    protected void onProgressUpdate(ItemYouTube... progress) {
      }

    @Override
    protected void onPostExecute(ArrayList<ItemYouTube> result) {
      // Data-changed listeners are notified only when the list goes from empty to non-empty. Later
      // downloads only post an items update.
      boolean was_zero = (items.size() == 0);
      items.addAll(result);
      Collections.sort(items, new ItemYouTube.ItemYouTubeComparitor());
      PostHelper.postItemsUpdated(null, items);
      if (was_zero && (items.size() > 0))
        AbstractDAB.instance.notifyDataChangedListeners();
    }

  } ;

}
