/*
 * Tab that opens the theme named in its configuration JSON. startActivity looks the theme up by
 * title and stores its details. It then opens a themes list when the theme has subthemes, or a
 * locations list otherwise. isOK and isNavigationSupportedForLocation repeat the same lookup, so a
 * missing theme disables the tab and rejects every location.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabTours extends AbstractTab {

  public static final String TAB_ID = "ThemesTourTab";

  public String theme_name = "Tours";

  public TabTours(JSONObject jx) {
    super(jx, R.drawable.top_themes);
    // The "theme" key wins and "title" is the fallback. If neither is present, theme_name becomes
    // null in place of the "Tours" default, and every later lookup fails.
    theme_name = ItemJSON.getString(jx, "theme", ItemJSON.getString(jx, "title", null));
    headerd = null;
  }

  /**
   * Looks the theme up by title on every call instead of caching it. When no theme matches, it
   * logs an error and returns null.
   */
  private Theme getNamedTheme() {
    Theme m = ThemeManagerDB.instance().getThemeByTitle(theme_name);
    if (m == null) {
      LogHelper.error(true, this, "getNamedTheme: theme not found", "theme_name=", theme_name);
      return null;
    }
    return m;
  }

  public void startActivity(Activity context) {
    Intent intent = new Intent();
    intent.setClass(context, ActivityLocationsTab.class);
    intent.putExtra("AbstractTab.title", getTitle());
    Theme m = getNamedTheme();
    if (m != null) {
      // The intent starts out aimed at the locations list and is switched only here, so a theme
      // with subthemes shows them as a list instead.
      if (m.hasSubthemes()) {
        setThemeDetails(m,null,m.getSubthemesUsingSuperthemes(null));
        intent.setClass(context, ActivityThemesList.class);
      }
      else
        setThemeDetails(m,null,null);
    }
    else
      LogHelper.error(this, "this.getNamedTheme is NULL -- very very bad");
    context.startActivity(intent);
    makeCurrentTab();
  }

  public boolean isOK() { return (DAB.instance != null) && DAB.instance.isReady() && (getNamedTheme() != null); }

  public boolean isNavigationSupportedForLocation(Location location) {
    // A location qualifies only when its ltype equals the configured "ltype" (default "listing")
    // and it carries the named theme.
    String wantedLType = getString("ltype", "listing");
    if (!StringHelper.isSame(location.ltype(), wantedLType)) return false;
    Theme m = getNamedTheme();
    if (m == null) return false;
    if (!location.hasTheme(m)) return false;
    return true;
    }

  protected List<Location> _getLocations() {
    Theme m = getNamedTheme();
    return super._getLocations();
    }

  }
