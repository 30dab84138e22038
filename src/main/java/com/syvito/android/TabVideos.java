/*
 * Tab that lists the videos described in data/videos.json. isOK loads the file once into a list
 * shared by every instance and attaches each entry's thumbnail bitmap. startActivity opens the
 * video list screen with the tab's title.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class TabVideos extends AbstractTab {

  public static final String TAB_ID = "VideosTab";

  /**
   * Shared across instances: null means not loaded yet, while an empty list means it was loaded
   * and held no usable entries.
   */
  protected static ArrayList<ItemJSON> items = null;

  public TabVideos(JSONObject jx) {
    super(jx, R.drawable.top_youtube);
  }

  public boolean isOK() {
    if (items == null) {
      items = new ArrayList<ItemJSON>();
      JSONArray ja = DABIO.loadJSONArrayFromFile(DAB.instance.getPath("data", "videos.json"));
      if (ja != null) {
        for (int vi=0; vi<ja.length(); vi++) {
          try {
            ItemJSON item = new ItemJSON(ja.getJSONObject(vi));
            String thumbpath = item.getString("thumb", null);
            if (StringHelper.isNotEmpty(thumbpath))
              item.setIconBitmap(DAB.instance.loadImage(thumbpath));
            items.add(item);
            }
          catch(JSONException x) {
            LogHelper.error(true, this, "vi=", vi, x);
            }
          }
        }
      }
    // Because loading runs only while the list is null, a missing or empty file leaves the tab
    // disabled on later checks too.
    return (items.size() > 0);
    }

  public void startActivity(Activity context) {
    Intent intent = new Intent();
    intent.setClass(context, ActivityVideosList.class);
    intent.putExtra("AbstractTab.title", getTitle());
    context.startActivity(intent);
  }

  public boolean needsDB() { return false; } // doesn't really need a database

}
