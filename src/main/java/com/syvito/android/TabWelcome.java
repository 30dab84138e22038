/*
 * Tab that shows a local welcome page from the "welcome" directory, named by the "index" key with
 * index.html as the default. isOK enables the tab only when that file exists. startActivity passes
 * the title, file URL, path and index name to the welcome screen.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.helper.StringHelper;

import java.io.File;

import org.jsonx.JSONObject;

public class TabWelcome extends AbstractTab {

  public static final String TAB_ID = "WelcomeTab";

  public TabWelcome(JSONObject jx) {
    super(jx, R.drawable.top_welcome);
    String index = getWelcomeIndex();
    // Any index other than index.html, for example "about.html", gets the alternate icon.
    if (!StringHelper.isSame(index, "index.html"))
      iconID = R.drawable.top_welcome_other;
    }

  public String getWelcomeIndex() {
    return getString("index", "index.html");
  }

  public String getWelcomePath() {
    return DAB.instance.getPath("welcome", getWelcomeIndex());
    }

  public String getWelcomeURL() {
    return "file://" + getWelcomePath();
  }

  public boolean isOK() {
    String path = getWelcomePath();
    // A null path disables the tab before any File is built.
    if (path == null) return false;
    File f = new File(path);
    return f.exists();
    }

  public void startActivity(Activity context) {
    Intent intent = new Intent();
    intent.setClass(context, ActivityWelcome.class);
    intent.putExtra("AbstractTab.title", getTitle());
    intent.putExtra("AbstractTab.url", getWelcomeURL());
    intent.putExtra("AbstractTab.path", getWelcomePath());
    intent.putExtra("AbstractTab.index", getWelcomeIndex());
    context.startActivity(intent);
  }

  public boolean needsDB() { return false; } // doesn't really need a database
  
  }
