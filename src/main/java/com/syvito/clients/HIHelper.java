/*
 * Static helpers that the listing screens use to move between screens and to prepare data for
 * display. Navigation methods build an Intent or a tab descriptor JSON for a detail, map, theme,
 * schedule, web, share or feedback screen, and most of them log and return when the activity is
 * null. goListing checks the listing in a fixed order: content URL, then bus theme, then ferry
 * theme, then the detail screen. Addon entries are loaded from JSON data files by addonsForDate,
 * filtered by locale, date range and sometimes theme, and then spliced into a listing list by
 * mergeAddons. The only shared mutable state is the icond icon-name map, which iconNameForKey
 * fills once and keeps.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationManager;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIAppRateProvider;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Helper functions that involve direct calls to the UI classes.
 */
public class HIHelper {
  /**
   * Cache of the icon-name map, keyed by GUID, otitle or title. It is null until iconNameForKey
   * first runs and is not null afterwards, because a missing file is replaced by an empty object.
   */
  static JSONObject icond;

  /**
   * Design background to be light
   */
  static void setupBackgroundView(Activity _activity, View _view) {
    // A null activity or view is logged and the method returns without throwing, so callers need
    // no checks of their own.
    if (_activity == null) { LogHelper.error(true, null, "HIHelper.setupBackgroundView", "_activity=", _activity); return; }
    if (_view == null) { LogHelper.error(true, null, "HIHelper.setupBackgroundView", "_view=", _view); return; }

    // main background is white
    App.instanceApp.setupBackgroundView(_view);
    // This runs after the app-wide setup, so the opaque white from colorBackground2019 replaces
    // any background color that setup applied.
    _view.setBackgroundColor(HIHelper.colorBackground2019());
  }

  /**
   * The result is true only when width is strictly greater than height and width is at least 640
   * in the display's reported size. For example, 800x480 gives true, 600x400 gives false, and
   * 640x640 gives false because it is not landscape.
   */
  static boolean isWideLandscape(Activity _activity) {
    Display display = _activity.getWindowManager().getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    if (!(width > height)) { return false; }

    if (width >= 640) { return true; }

    return false;
  }

  /**
   * Intent extra keys used by the activities started here; each value equals its constant name.
   * setNavIcon reads IKEY_IMAGE_PATH back from the receiving activity's intent.
   */
  public static final String IKEY_SECTION = "IKEY_SECTION";
  public static final String IKEY_LOCATION_GUID = "IKEY_LOCATION_GUID";
  public static final String IKEY_IMAGE_PATH = "IKEY_IMAGE_PATH";
  public static final String IKEY_THEME_GUID = "IKEY_THEME_GUID";
  public static final String IKEY_URL = "IKEY_URL";
  public static final String IKEY_TITLE = "IKEY_TITLE";
  public static final String IKEY_SORT = "IKEY_SORT";

  public static final String IKEY_LINE = "IKEY_LINE";
  public static final String IKEY_EVENT_TIMES = "IKEY_EVENT_TIMES";
  public static final String IKEY_EVENT_TIME = "IKEY_EVENT_TIME";

  /**
   * Extends the box to cover both fixed coordinates, so a map fitted to it always spans at least
   * the area between them, even when no other point was added. A null box is ignored.
   */
  public static void addDefaultToMapBox(LLBox llb) {
    if (llb == null) { return; }
    // environment specific hardcodes
    llb.addLL(new LL(-20.31662, 148.89153));
    llb.addLL(new LL(-20.38776, 149.02920));
  }

  static void goShare(Activity _currentActivity, AbstractItem _listing) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.goShare", "unexpected _currentActivity=null"); return; }
    if (_listing == null) { LogHelper.error(true, null, "HIHelper.goShare", "unexpected _listing=null"); return; }

    StringBuffer message = new StringBuffer();
    message.append("I'm at '");

    message.append(StringHelper.unnulled(_listing.getTitle()));
    message.append("', Sample Resort\n");
    String url = _listing.getString("url", null);
    // The URL line is added only when the listing's url field is non-empty; otherwise the text
    // goes straight to the blank line before the download text.
    if (StringHelper.isNotEmpty(url)) {
      message.append(url);
      message.append("\n");
    }

    message.append("\nDownload Sample Resort App");
    message.append("\n");
    message.append("http://www.resort.example/about-the-island/app");

    // A chooser lets the user pick the target app. Any exception from starting it becomes a
    // minor-issue toast instead of propagating.
    try {
      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
      _currentActivity.startActivity(Intent.createChooser(sendIntent, "Share"));
    }
    catch (Exception e) {
      UIHelper.showMinorIssueToast(_currentActivity, "sorry - could not find social media applications");
    }
  }

  /**
   * Returns true for every activity, including null.
   */
  static boolean canShare(Activity _currentActivity) {
    return true;
  }

  /**
   * True only for a LocationDB carrying the theme titled exactly "Bus Schedule". Other item types,
   * or a theme manager with no such theme, give false.
   */
  static boolean isBusListing(AbstractItem _listing) {
    if (!(_listing instanceof LocationDB)) { return false; }
    LocationDB ldb = (LocationDB)_listing;

    Theme theme = HIHelper.getThemeByTitle("Bus Schedule");
    if (theme == null) { return false; }

    return ldb.hasTheme(theme);
  }
  /**
   * Same test as isBusListing, using the "Ferry Schedule" theme.
   */
  static boolean isFerryListing(AbstractItem _listing) {
    if (!(_listing instanceof LocationDB)) { return false; }
    LocationDB ldb = (LocationDB)_listing;

    Theme theme = HIHelper.getThemeByTitle("Ferry Schedule");
    if (theme == null) { return false; }

    return ldb.hasTheme(theme);
  }

  /**
   * The order of checks decides the screen. A non-empty content_url opens the external viewer
   * before any other check. Then bus listings open the bus tab and ferry listings the ferry tab,
   * so a listing with both themes gets the bus tab. Only the remaining listings reach the detail
   * activity.
   */
  public static void goListing(Activity _currentActivity, AbstractItem _listing, boolean _backGuid) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.goListing", "unexpected _currentActivity=null"); return; }
    if (_listing == null) { LogHelper.error(true, null, "HIHelper.goListing", "unexpected _listing=null"); return; }

    String contentUrl = StringHelper.nulled(_listing.getString("content_url", null));
    if (StringHelper.isNotEmpty(contentUrl)) {
      HIHelper.goExternalWeb(_currentActivity, contentUrl);
      return;
    }

    String guid = _listing.getGUID();
    // With _backGuid set, the GUID comes from client_1, falling back to the listing's own GUID
    // when that field is empty.
    if (_backGuid) {
      guid = _listing.getString("client_1", null);
      if (StringHelper.isEmpty(guid)) {
        guid = _listing.getGUID();
      }
    }
    LogHelper.debug(true, null, "HIHelper.goListing", "guid=", guid);

    // The computed guid is used only for the detail activity; the schedule tabs receive the
    // listing itself as their origin.
    if (isBusListing(_listing)) {
      goShuttleBus(_currentActivity, (LocationDB)_listing);
      return;
    }

    if (isFerryListing(_listing)) {
      goFerry(_currentActivity, (LocationDB)_listing);
      return;
    }

    Intent intent = new Intent();
    intent.putExtra(IKEY_LOCATION_GUID, guid);
    intent.setClass(_currentActivity, ActivityHIDetail.class);
    _currentActivity.startActivity(intent);
  }

  public static void goListingTab(Activity _currentActivity, AbstractItem _listing) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.goListing", "unexpected _currentActivity=null"); return; }
    if (_listing == null) { LogHelper.error(true, null, "HIHelper.goListing", "unexpected _listing=null"); return; }

    // The descriptor carries the tab id, title and GUID. AbstractTab.createTab turns it into a
    // tab, and a null result gives a toast instead of navigation.
    ItemJSON tabD = new ItemJSON();
    tabD.setString("id", "HIDetailTab");
    tabD.setString("title", _listing.getTitle());
    tabD.setString("guid", _listing.getGUID());

    // show location on tab
    AbstractTab tab = AbstractTab.createTab(tabD.getD());
    if (tab == null) {
      UIHelper.showMinorIssueToast(_currentActivity, "sorry - could not show this (no tab)");
    }
    else {
      tab.startActivity(_currentActivity);
    }
  }

  static void goPizza(Activity _currentActivity) {
    goExternalWeb(_currentActivity, "https://ondemand-pizzeria.resort.example");
  }

  static void goShuttleBus(Activity _currentActivity) {
    goShuttleBus(_currentActivity, null);
  }

  /**
   * The origin's GUID is passed as _closest only when an origin is given; the one-argument
   * overload passes null, so the tab opens without it. The theme field keeps the untranslated "Bus
   * Schedule", the same title isBusListing looks up, while the title field is translated for
   * display.
   */
  static void goShuttleBus(Activity _currentActivity, LocationDB origin) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.goShuttleBus", "unexpected _currentActivity=null"); return; }

    ItemJSON tabD = new ItemJSON();
    tabD.setString("id", "HIBusTab");
    tabD.setString("title", Translations.translate("Bus Schedule", "lHIBusSchedule")); // ui:Bus Schedule
    tabD.setString("theme", "Bus Schedule");
    if (origin != null) {
      tabD.setString("_closest", origin.getGUID());
    }

    AbstractTab tab = AbstractTab.createTab(tabD.getD());
    if (tab == null) {
      UIHelper.showMinorIssueToast(_currentActivity, "sorry - could not show this (no tab)");
    }
    else {
      tab.startActivity(_currentActivity);
    }
  }

  static void goTakeaway(Activity _currentActivity) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.goTakeaway", "unexpected _currentActivity=null"); return; }

    // This is also where goExternalWeb sends the one URL it intercepts.
    ItemJSON tabD = new ItemJSON();
    tabD.setString("id", "HITakeawayTab");
    tabD.setString("title", Translations.translate("Takeaway Schedule", "lHITakeawaySchedule"));
    tabD.setString("title", "Takeaway");
    tabD.setString("theme", "Takeaway");

    AbstractTab tab = AbstractTab.createTab(tabD.getD());
    if (tab == null) {
      UIHelper.showMinorIssueToast(_currentActivity, "sorry - could not show this (no tab)");
    }
    else {
      tab.startActivity(_currentActivity);
    }
  }

  static void goFerry(Activity _currentActivity) {
    goFerry(_currentActivity, null);
  }

  static void goFerry(Activity _currentActivity, LocationDB origin) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.goFerry", "unexpected _currentActivity=null"); return; }

    // Same descriptor pattern as goShuttleBus, using the ferry tab id and the "Ferry Schedule"
    // theme.
    ItemJSON tabD = new ItemJSON();
    tabD.setString("id", "HIFerryTab");
    tabD.setString("title", Translations.translate("Ferry Schedule", "lHIFerrySchedule")); // ui:Ferry Schedule
    tabD.setString("theme", "Ferry Schedule");
    if (origin != null) {
      tabD.setString("_closest", origin.getGUID());
    }

    AbstractTab tab = AbstractTab.createTab(tabD.getD());
    if (tab == null) {
      UIHelper.showMinorIssueToast(_currentActivity, "sorry - could not show this (no tab)");
    }
    else {
      tab.startActivity(_currentActivity);
    }
  }

  static void goMainMap(Activity _currentActivity, String _section) {
    Intent intent = new Intent();
    // The section extra is added only when it is non-empty, so the map screen sees no key at all
    // rather than an empty string.
    if (StringHelper.isNotEmpty(_section)) {
      intent.putExtra(IKEY_SECTION, _section);
    }
    intent.setClass(_currentActivity, ActivityHIMap.class);
    _currentActivity.startActivity(intent);
  }

  static void goMap(Activity _currentActivity, AbstractItem _listing, boolean _backGuid) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.goMap", "unexpected _currentActivity=null"); return; }
    if (_listing == null) { LogHelper.error(true, null, "HIHelper.goMap", "unexpected _listing=null"); return; }

    // GUID selection works as in goListing, but the result always opens the detail map screen,
    // without the content_url or schedule checks.
    String guid = _listing.getGUID();
    if (_backGuid) {
      guid = _listing.getString("client_1", null);
      if (StringHelper.isEmpty(guid)) {
        guid = _listing.getGUID();
      }
    }

    LogHelper.debug(true, null, "HIHelper.goMap", "guid=", guid);

    Intent intent = new Intent();
    intent.putExtra(IKEY_LOCATION_GUID, guid);
    intent.setClass(_currentActivity, ActivityHIDetailMap.class);
    _currentActivity.startActivity(intent);
  }

  static void goTheme(Activity _currentActivity, Theme _theme) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.goTheme", "unexpected _currentActivity=null"); return; }
    if (_theme == null) { LogHelper.error(true, null, "HIHelper.goTheme", "unexpected _theme=null"); return; }

    LogHelper.debug(true, null, "HIHelper.goTheme", "guid=", _theme.getGUID());
    LogHelper.debug(true, null, "HIHelper.goTheme", "otitle=", _theme.getString("otitle", null));
    boolean isFood = false;
    boolean isPlay = false;
    boolean isPOI = false;
    // The three otitle values are checked in order and exclude each other, so at most one of the
    // flags is set.
    if (StringHelper.isSame(_theme.getString("otitle", null), "Food and Wine")) {
      isFood = true;
    }
    else if (StringHelper.isSame(_theme.getString("otitle", null), "Play")) {
      isPlay = true;
    }
    else if (StringHelper.isSame(_theme.getString("otitle", null), "Points of Interest")) {
      isPOI = true;
    }

    boolean isAudioTour = false;
    Theme superTheme = _theme.getSupertheme();
    LogHelper.debug(true, null, "HIHelper.goTheme", "supertheme=", superTheme);
    // Only the direct supertheme is examined, not further ancestors. Both "Audio Tours" and "Self
    // Guided Tours" count as tours.
    if (superTheme != null) {
      String superOtitle = superTheme.getString("otitle", null);
      LogHelper.debug(true, null, "HIHelper.goTheme", "supertheme.otitle=", superOtitle);
      if (StringHelper.isSame(superOtitle, "Audio Tours")) {
        isAudioTour = true;
      }
      if (StringHelper.isSame(superOtitle, "Self Guided Tours")) {
        isAudioTour = true;
      }
    }
    LogHelper.debug(true, null, "HIHelper.goTheme", "isAudioTour=", isAudioTour, "isFood=", isFood);

    // Precedence follows the else-if chain. The Food, Play and POI otitles win over everything
    // else. Next, any theme with subthemes opens the generic themes screen even under a tour
    // supertheme, so the tours screen is reached only by leaf themes. For example, a leaf under
    // "Self Guided Tours" opens ActivityHITours, while a subthemed one opens ActivityHIThemes.
    Intent intent = new Intent();
    intent.putExtra(IKEY_THEME_GUID, _theme.getGUID());
    if (isFood) {
      intent.setClass(_currentActivity, ActivityHIThemesFood.class);
    }
    else if (isPlay) {
      intent.setClass(_currentActivity, ActivityHIThemesPlay.class);
    }
    else if (isPOI) {
      intent.setClass(_currentActivity, ActivityHIThemesPOI.class);
    }
    else if (_theme.hasSubthemes()) {
      intent.setClass(_currentActivity, ActivityHIThemes.class);
    }
    else if (isAudioTour) {
      intent.setClass(_currentActivity, ActivityHITours.class);
    }
    else {
      intent.setClass(_currentActivity, ActivityHIListings.class);
    }
    _currentActivity.startActivity(intent);
  }

  static void goFavourites(Activity _currentActivity) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.goFavourites", "unexpected _currentActivity=null"); return; }

    Intent intent = new Intent();
    intent.setClass(_currentActivity, ActivityHIFavourites.class);
    _currentActivity.startActivity(intent);
  }

  /**
   * Builds a walking-directions maps URL. The destination comes from the location's coordinates
   * and the origin from the user's position, and each is appended only when its coordinate is
   * known. For example, a destination at -20.3,148.9 adds "&destination=-20.3,148.9". The URL is
   * then opened through goExternalWeb.
   */
  static void goLocationDirections(Activity _currentActivity, Location _location) {
    LogHelper.error(true, null, "HIHelper.goLocationDirections");

    StringBuffer name = new StringBuffer();
    name.append("https://www.google.com/maps/dir/?api=1&travelmode=walking");
    LL ll = _location.getLL();
    if (ll != null) {
      name.append("&destination=");
      name.append(ll.latitude);
      name.append(",");
      name.append(ll.longitude);
    }
    LL from = LL.getUserLocation();
    if (from != null) {
      name.append("&origin=");
      name.append(from.latitude);
      name.append(",");
      name.append(from.longitude);
    }

    goExternalWeb(_currentActivity, name.toString());
  }

  static void goBusMap(Activity _currentActivity) {
    goExternalWeb(_currentActivity, "https://trackmyshuttle.com/a/resort/q");
  }

  /**
   * _listing holds a URL string. One specific ordering-site URL, matched exactly, is redirected to
   * the in-app takeaway tab; every other string goes to an ACTION_VIEW intent. A parse or start
   * failure, such as no app able to view the URI, shows the exception text in a toast.
   */
  static void goExternalWeb(Activity _currentActivity, String _listing) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.goExternalWeb", "unexpected _currentActivity=null"); return; }
    if (_listing == null) { LogHelper.error(true, null, "HIHelper.goExternalWeb", "unexpected _listing=null"); return; }

    // the takeaway ordering site is shown in the app's own takeaway tab
    if (StringHelper.isSame(_listing, "https://discover.meandu.com/discover/hamilton-island")) {
      HIHelper.goTakeaway(_currentActivity);
      return;
    }

    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(_listing));
      _currentActivity.startActivity(intent);
    }
    catch (Exception e) {
      UIHelper.showInternalIssueToast(_currentActivity, e.toString());
    }
  }

  static void goInternalWeb(Activity _currentActivity, String _listing, String _title) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.goInternalWeb", "unexpected _currentActivity=null"); return; }
    if (_listing == null) { LogHelper.error(true, null, "HIHelper.goInternalWeb", "unexpected _listing=null"); return; }

    try {
      // Opens the in-app web screen with the URL and title as extras. The title is not checked and
      // may be null.
      Intent intent = new Intent();
      intent.putExtra(IKEY_URL, _listing);
      intent.putExtra(IKEY_TITLE, _title);
      intent.setClass(_currentActivity, ActivityHIWeb.class);
      _currentActivity.startActivity(intent);
    }
    catch (Exception e) {
      UIHelper.showInternalIssueToast(_currentActivity, e.toString());
    }
  }

  static void addFavourites(Activity _currentActivity, Location _location, boolean faved) {
    if (_currentActivity == null) { LogHelper.error(true, null, "HIHelper.addFavourites", "unexpected _currentActivity=null"); return; }

    // A true value marks the location as a favourite and a false value clears the flag. Each case
    // shows its translated confirmation toast before the flag changes.
    if (faved) {
      // ui:Added to Favourites
      UIHelper.showMessageToast(_currentActivity, Translations.translate("Added to favourites","lHIAddedToFavourites"));
      _location.setFavorite(true);
    }
    else {
      // ui: Removed from Favourites
      UIHelper.showMessageToast(_currentActivity, Translations.translate("Removed from favourites","lHIRemovedFromFavorites"));
      _location.setFavorite(false);
    }
  }

  /* ******************** Struct ******************** */

  // icon names are looked up in data/icons.json, loaded once
  static synchronized String iconNameForKey(String _key) {
    // The method is synchronized because the shared icond cache is filled lazily on first use. A
    // null key returns null without loading anything.
    if (_key == null) { return null; }

    // If icons.json cannot be loaded, an empty object is cached. The file is then never retried,
    // and every lookup returns null, since nothing here resets icond.
    if (icond == null) {
      icond = DABIO.loadJSONObjectFromFile(DAB.instance.getPath("data","icons.json"));
      if (icond == null) {
        LogHelper.error(true, null, "HIHelper.iconNameForKey", "icons.json is missing");
        icond = new JSONObject();
      }
    }

    return ItemJSON.getString(icond, _key, null);
  }

  /**
   * Keys are tried in the order GUID, otitle, title, and the first hit wins, so a GUID entry
   * overrides a title entry for the same item. A null item or no match returns null.
   */
  static String iconNameForItem(AbstractItem _item) {
    if (_item == null) { return null; }

    // special case for guids
    String name = HIHelper.iconNameForKey(_item.getGUID());
    if (name != null) { return name; }

    // special case for otitle
    name = HIHelper.iconNameForKey(_item.getString("otitle", null));
    if (name != null) { return name; }

    name = HIHelper.iconNameForKey(_item.getTitle());
    if (name != null) { return name; }

    return null;
  }

  static Bitmap iconForItem(AbstractItem _item) {
    // Returns null when no icon name matches or the image fails to load; setNavIcon then falls
    // back to the intent path or the default icon.
    String iconName = iconNameForItem(_item);
    if (iconName != null) {
      Bitmap bitmap = (Bitmap)DAB.instance.loadImage(iconName);
      if (bitmap != null) { return bitmap; }
    }

    return null;
  }

  /* ******************** Utilities ******************** */

  static List<AbstractItem> specialEventsForDate(Date _date, String _locale) {
    // Only this wrapper passes a date; the other addon loaders pass null, which addonsForDate
    // treats as the current time.
    return HIHelper.addonsForDate(_date, _locale, "events.json");
  }

  static List<AbstractItem> playAddonsForDate(String _locale) {
    return HIHelper.addonsForDate(null, _locale, "play.json");
  }
  static List<AbstractItem> foodAddonsForDate(String _locale) {
    return HIHelper.addonsForDate(null, _locale, "food.json");
  }
  static List<AbstractItem> takeawayAddons(String _locale) {
    return HIHelper.addonsForDate(null, _locale, "takeaway.json");
  }
  static List<AbstractItem> listingsAddons(String _locale, String _theme) {
    // Only entries active now are loaded, and of those only the ones whose theme field isSame as
    // _theme are kept. An empty load is returned as-is without building a new list.
    List<AbstractItem> _addons = HIHelper.addonsForDate(null, _locale, "listings.json");
    if (_addons.isEmpty()) { return _addons; }

    List<AbstractItem> _filteredAddons = new ArrayList<AbstractItem>();
    Iterator<AbstractItem> ai = _addons.iterator();
    while (ai.hasNext()) {
      AbstractItem _addonItem = ai.next();

      String addonTheme = _addonItem.getString("theme", null);
      if (!StringHelper.isSame(addonTheme, _theme)) {
        continue;
      }

      _filteredAddons.add(_addonItem);
    }
    return _filteredAddons;
  }

  /**
   * The result is never null. Entries are read from data/<filename> and checked one by one. Both
   * event_start and event_end must parse. An entry is dropped when its end is before the date or
   * the date is before its start, so an entry running from the 1st to the 10th is kept for the 5th
   * and dropped for the 12th.
   */
  static List<AbstractItem> addonsForDate(Date _date, String _locale, String _filename) {
    List<AbstractItem> _eventsOnDate = new ArrayList<AbstractItem>();
    if (_date == null) {
      _date = new Date();
    }

    JSONArray events = DABIO.loadJSONArrayFromFile(DAB.instance.getPath("data",_filename));
    // A missing or unreadable file yields the empty list, so callers such as listingsAddons can
    // call isEmpty directly.
    if (events == null) {
      LogHelper.debug(true, null, "HIHelper.specialEventsForDate", "nothing in", _filename);
      return _eventsOnDate;
    }
    for (int ei = 0; ei < events.length(); ei++) {
      try {
        JSONObject eventD = events.getJSONObject(ei);
        ItemJSON event = new ItemJSON(eventD);

        // entries with a locale only apply to that locale
        String locale = event.getString("locale", null);
        // An entry with an empty locale applies to every locale; a set locale must match _locale.
        if (StringHelper.isNotEmpty(locale) && !StringHelper.isSame(locale, _locale)) {
          continue;
        }

        Date eventStartDate = DateHelper.parseIsoDate(event.getString("event_start", null));
        if (eventStartDate == null) { LogHelper.debug(true, null, "HIHelper.specialEventsForDate", "event_start is null"); continue; }

        Date eventEndDate = DateHelper.parseIsoDate(event.getString("event_end", null));
        if (eventEndDate == null) { LogHelper.debug(true, null, "HIHelper.specialEventsForDate", "event_end is null"); continue; }

        if (DateHelper.isDateBeforeDate(eventEndDate, _date)) {
          continue;
        }
        if (DateHelper.isDateBeforeDate(_date, eventStartDate)) {
          continue;
        }

        // Entries without a url are replaced by the existing Location whose title or client_2
        // equals the entry's title, and are dropped when none matches. Entries with a url are kept
        // as the raw ItemJSON.
        if (StringHelper.isEmpty(event.getString("url", null))) {
          Location _listing = HIHelper.getLocationByTitle(event.getTitle());
          if (_listing != null) {
            _eventsOnDate.add(_listing);
          }
        }
        else {
          _eventsOnDate.add(event);
        }
      }
      catch (JSONException e) {
        // A malformed element is logged and skipped, so one bad entry does not stop the rest of
        // the array from loading.
        LogHelper.error(true, null, "HIHelper.specialEventsForDate", "ei=", ei, e);
      }
    }
    return _eventsOnDate;
  }

  /**
   * Fixed palette as ARGB ints parsed from hex strings. colorBackground2019 is opaque white, used
   * by setupBackgroundView.
   */
  static int colorDarkText2019() { return Color.parseColor("#081F2C"); }
  static int colorDarkGreyBars2019() { return Color.parseColor("#58595B"); }
  static int colorLightGreyBars2019() { return Color.parseColor("#E6E7E8"); }
  static int colorGreenBusRoute2019() { return Color.parseColor("#3C7801"); }
  static int colorBlueBusRoute2019() { return Color.parseColor("#0060B8"); }
  static int colorBackground2019() { return 0xffffffff; }

  /**
   * Rebuilds _locations in place in three blocks. The middle block is the original items plus
   * addons with no section, under _sectionHeading, sorted together by title. Sectioned addons go
   * above it, or below when their bottom flag is true. For example, locations [B, A], unsectioned
   * addon C, sectioned addon Y and bottom addon Z give [Y, A, B, C, Z]. The addons themselves are
   * modified.
   */
  public static void mergeAddons(List<AbstractItem> _locations, List<AbstractItem> _addons, String _sectionHeading) {
    // remember original locations
    List<AbstractItem> orignialSpecialEventsAddons = new ArrayList<AbstractItem>(_locations);

    // force section header
    LocationDB.forceSectionHeader(orignialSpecialEventsAddons, _sectionHeading);

    // reset locations
    _locations.clear();

    // merge
    List<AbstractItem> listAbove = new ArrayList<>();
    // The above and below blocks keep the order in which addons arrive; only the middle block is
    // sorted.
    List<AbstractItem> listBelow = new ArrayList<>();
    Iterator<AbstractItem> iae = _addons.iterator();
    while (iae.hasNext()) {
      AbstractItem _item = iae.next();

      // force certain fields
      _item.setString("id", "HIWebTab");
      _item.setString("_sectionHeader", _item.getString("section", null));
      String iconPath = _item.getString("icon_path", null);
      // A non-empty icon_path is copied to imagePath.
      if (StringHelper.isNotEmpty(iconPath)) {
        _item.setString("imagePath", iconPath);
      }
      String imagePath = _item.getString("image_path", null);
      if (StringHelper.isNotEmpty(imagePath)) {
        // A non-empty image_path is loaded at any size. Only a successful load changes the item:
        // the bitmap is attached when the item is an ItemJSON, and the title is cleared.
        AbstractDAB.LoadImageParamaters _imagePathPamameters = new AbstractDAB.LoadImageParamaters();
        _imagePathPamameters.anySize = true;

        Bitmap bitmap = (Bitmap) DAB.instance.loadImagePath(DAB.instance.getCurrentFile(imagePath), _imagePathPamameters);
        if (bitmap != null) {
          if (_item instanceof ItemJSON) {
            ((ItemJSON) _item).setImageBitmap(bitmap);
          }
          // the image replaces the title
          _item.setString("title", null);
        }
      }
      
      boolean bottomAddon = false;
      // The bottom flag is read only from ItemJSON items, so a sectioned addon of any other type
      // always goes above.
      if (_item instanceof ItemJSON) {
        bottomAddon = ((ItemJSON)_item).getBoolean("bottom", false);
      }
      
      // forceSectionHeader has already run on the copied originals before this loop, so
      // unsectioned addons get _sectionHeading set explicitly here to match them.
      if (StringHelper.isEmpty(_item.getString("_sectionHeader", null))) {
        // sort these in with the rest
        _item.setString("_sectionHeader", _sectionHeading);
        orignialSpecialEventsAddons.add(_item);
      }
      else if (bottomAddon) {
        // add the rest to the bottom
        listBelow.add(_item);
      }
      else {
        // add the rest above the stuff
        listAbove.add(_item);
      }
    }

    // sort alpha
    Collections.sort(orignialSpecialEventsAddons, new AbstractItem.TitleComparator());

    // The final order is the above block, the sorted block, then the below block;
    // scrubSectionHeader then runs over the whole rebuilt list.
    _locations.addAll(listAbove);
    _locations.addAll(orignialSpecialEventsAddons);
    _locations.addAll(listBelow);

    // scrub section header
    LocationDB.scrubSectionHeader(_locations);
  }

  /**
   * Linear scan over all locations. For each location its title is compared first, then client_2,
   * and the first location matching either returns; null when none do.
   */
  public static Location getLocationByTitle(String _title) {
    Iterator<Location> li2 = LocationManager.instance().iterateLocations().iterator();
    while (li2.hasNext()) {
      Location possibleLocation = li2.next();
      if (StringHelper.isSame(possibleLocation.getTitle(), _title)) {
        return possibleLocation;
      }
      if (StringHelper.isSame(possibleLocation.getString("client_2", null), _title)) {
        return possibleLocation;
      }
    }
    return null;
  }

  public static Location getLocationByGUID(String _locationGuid)  {
    // Delegates to the location manager.
    return LocationManager.instance().findLocationWithGUID(_locationGuid);
  }

  static Theme getThemeByTitle(String _title) {
    // A null title is logged and returns null without consulting the theme manager.
    if (_title == null) { LogHelper.error(true, null, "HIHelper.getThemeByTitle", "unexpected _title=null"); return null; }
    ThemeManagerDB tmdb = ThemeManagerDB.instance();
    return tmdb.getThemeByTitle(_title);
  }

  static Theme getThemeByGUID(String _guid) {
    if (_guid == null) { LogHelper.error(true, null, "HIHelper.getThemeByGUID", "unexpected _guid=null"); return null; }
    ThemeManagerDB tmdb = ThemeManagerDB.instance();
    return tmdb.getThemeByGUID(_guid);
  }

  static List<Location> getLocationsForTheme(Theme _theme) {
    // Never returns null: a null theme or a null location list gives Collections.emptyList(),
    // which cannot be modified.
    if (_theme == null) { LogHelper.error(true, null, "HIHelper.getLocationsForTheme", "unexpected _theme=null"); return Collections.emptyList(); }
    List<Location> _locations = _theme.getLocations();
    if (_locations == null) { return Collections.emptyList(); }
    return _locations;
  }

  static List<Theme> getSubthemesOfTheme(Theme _theme) {
    // Unlike getLocationsForTheme, the subtheme list is returned as the theme gives it, with no
    // null substitution.
    if (_theme == null) { LogHelper.error(true, null, "HIHelper.getSubthemesOfTheme", "unexpected _theme=null"); return Collections.emptyList(); }
    return _theme.getSubthemes();
  }

  static Bitmap defaultIcon() {
    // Last fallback in setNavIcon's icon chain.
    return (Bitmap)DAB.instance.loadImage("l/media/black_category_compass.png"); // default icon - aka compass
  }

  static JSONObject getStructured(Location _location) {
    // Returns the location's "structured" object, or a new empty object for a null location or a
    // missing field, so callers can read keys without null checks.
    if (_location == null) { return new JSONObject(); }

    JSONObject d = _location.getD();

    JSONObject structured = ItemJSON.getJSONObject(d, "structured");
    if (structured == null) {
      structured = new JSONObject();
    }
    return structured;
  }

  static void setNavTitle(Activity _activity, TextView _navTitleTextView, Theme _theme) {
    // The Theme and Location overloads leave the view unchanged on null input; the String overload
    // writes the unnulled title.
    if (_navTitleTextView == null) { return; }
    if (_theme == null) { return; }

    _navTitleTextView.setText(_theme.getTitle());
  }
  static void setNavTitle(Activity _activity, TextView _navTitleTextView, Location _location) {
    if (_navTitleTextView == null) { return; }
    if (_location == null) { return; }

    _navTitleTextView.setText(_location.getTitle());
  }
  static void setNavTitle(Activity _activity, TextView _navTitleTextView, String _title) {
    if (_navTitleTextView == null) { return; }

    _navTitleTextView.setText(StringHelper.unnulled(_title));
  }

  /**
   * Icon fallback chain: the given bitmap, then the image path in the activity's IKEY_IMAGE_PATH
   * extra, then the default compass. The lighting filter multiplies each channel by 255/255 and
   * adds 255, clamped to 255: a red of 8 becomes 8 + 255, clamped to 255. Every visible pixel
   * becomes white while alpha is kept, giving a white silhouette.
   */
  static void setNavIcon(Activity _activity, ImageView _navIconImageView, Bitmap _bitmap) {
    // first use passed in icon - but that might sometimes be null
    Bitmap icon = _bitmap;

    // second use passed in icon path
    if (icon == null) {
      Intent _intent = _activity.getIntent();
      String iconPath = _intent.getStringExtra(HIHelper.IKEY_IMAGE_PATH);
      icon = (Bitmap) DAB.instance.loadImage(iconPath);
    }

    // lastly use the default icon
    if (icon == null) {
      icon = HIHelper.defaultIcon();
    }

    if (icon != null) {
      _navIconImageView.setImageBitmap(icon);
      _navIconImageView.setColorFilter(new LightingColorFilter(Color.rgb(255, 255, 255), Color.rgb(255, 255, 255)));
    }
  }
  static void setNavIcon(Activity _activity, ImageView _navIconImageView, Theme _theme) {
    if (_navIconImageView == null) { return; }

    // A null theme is not filtered out here; iconForItem returns null for it, so the view still
    // gets the intent or default icon.
    setNavIcon(_activity, _navIconImageView, HIHelper.iconForItem(_theme));
  }
  static void setNavIcon(Activity _activity, ImageView _navIconImageView, Location _location) {
    // Unlike the Theme overload, a null location leaves the view unchanged.
    if (_navIconImageView == null) { return; }
    if (_location == null) { return; }

    setNavIcon(_activity, _navIconImageView, HIHelper.iconForItem(_location));
  }
  static void setNavIcon(Activity _activity, ImageView _navIconImageView, String _imagePath) {
    if (_navIconImageView == null) { return; }
    // A null path leaves the view unchanged; a path that fails to load falls through to the intent
    // and default icons.
    if (_imagePath == null) { return; }

    setNavIcon(_activity, _navIconImageView, (Bitmap) DAB.instance.loadImage(_imagePath));
  }

  static void sendStaffAppFeedback(Activity _activity) {
    // create intent
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("message/rfc822");

    // send to option
    String[] recipient = new String[]{"staffapp@resort.example"};
    intent.putExtra(Intent.EXTRA_EMAIL, recipient);

    // add subject and message
    StringBuffer system = new StringBuffer();
    system.append("\n\nThe following information will assist us:\n");
    if (DAB.instance != null) {
      system.append("App Version: ");
      system.append(DAB.instance.getPackageVersionCode());
      system.append("\n");
    }
    system.append("BRAND: ").append(android.os.Build.BRAND);
    system.append("\nDEVICE: ").append(android.os.Build.DEVICE);
    system.append("\nDISPLAY: ").append(android.os.Build.DISPLAY);
    system.append("\nHARDWARE: ").append(android.os.Build.HARDWARE);
    system.append("\nMODEL: ").append(android.os.Build.MODEL);
    system.append("\nPRODUCT: ").append(android.os.Build.PRODUCT);
    system.append("\nVERSION.CODENAME: ").append(android.os.Build.VERSION.CODENAME);
    system.append("\nVERSION.RELEASE: ").append(android.os.Build.VERSION.RELEASE);
    system.append("\nVERSION.SDK: ").append(android.os.Build.VERSION.SDK);
     system.append("\n");

    intent.putExtra(Intent.EXTRA_SUBJECT, "Staff App Feedback");
    intent.putExtra(Intent.EXTRA_TEXT, system.toString());

    // start menu
    try {
      _activity.startActivity(Intent.createChooser(intent, "Send mail..."));
    }
    catch (ActivityNotFoundException e) {
      UIHelper.showInternalIssueToast(_activity, "Could not send email, sorry");
    }
  }

  static void sendFeedback(Activity _activity) {
    // create intent
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("message/rfc822");

    // send to option
    String[] recipient = new String[]{"salesonlineapp@resort.example"};
    intent.putExtra(Intent.EXTRA_EMAIL, recipient);

    // add subject and message
    StringBuffer system = new StringBuffer();
    system.append("\n\nThe following information will assist us:\n");
    if (DAB.instance != null) {
      system.append("App Version: ");
      system.append(DAB.instance.getPackageVersionCode());
      system.append("\n");
    }
    system.append("BRAND: ").append(android.os.Build.BRAND);
    system.append("\nDEVICE: ").append(android.os.Build.DEVICE);
    system.append("\nDISPLAY: ").append(android.os.Build.DISPLAY);
    system.append("\nHARDWARE: ").append(android.os.Build.HARDWARE);
    system.append("\nMODEL: ").append(android.os.Build.MODEL);
    system.append("\nPRODUCT: ").append(android.os.Build.PRODUCT);
    system.append("\nVERSION.CODENAME: ").append(android.os.Build.VERSION.CODENAME);
    system.append("\nVERSION.RELEASE: ").append(android.os.Build.VERSION.RELEASE);
    system.append("\nVERSION.SDK: ").append(android.os.Build.VERSION.SDK);
     system.append("\n");

    intent.putExtra(Intent.EXTRA_SUBJECT, "Android App Feedback");
    intent.putExtra(Intent.EXTRA_TEXT, system.toString());

    // start menu
    try {
     _activity.startActivity(Intent.createChooser(intent, "Send mail..."));
    }
    catch (ActivityNotFoundException e) {
      UIHelper.showInternalIssueToast(_activity, "Could not send email, sorry");
    }
  }

  static void rateOnAppStore(Activity _activity) {
    // Builds the rate provider from the app's display name and package id, then shows it over the
    // activity.
    UIHelper.showInternalIssueToast(_activity, "Not implemented");
    UIAppRateProvider rateProvider = UIAppRateProvider.instance("Sample Resort", "com.example.resort");
    rateProvider.show(_activity);
  }

  static android.graphics.drawable.Drawable locationIcon(Activity _activity) {
    // Map marker drawables loaded from the app's resources through the activity's Resources.
    return _activity.getResources().getDrawable(R.drawable.hi_marker);
  }
  static android.graphics.drawable.Drawable iamhereIcon(Activity _activity) {
    return _activity.getResources().getDrawable(R.drawable.hi_location);
  }

}
