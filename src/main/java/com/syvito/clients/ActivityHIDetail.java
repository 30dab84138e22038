/*
 * Shows the detail screen for one location, found by the GUID passed in the launching intent. The
 * screen is a complete HTML page built in Java and loaded into a WebView; wide-landscape layouts
 * also show a map with the location. onCreate picks a layout, binds views, resolves the location
 * field and sets up the WebView once. onResume rebuilds the page with makeContent, refreshes the
 * drawer and, in map mode, requests the map, which arrives in onMapReady. makeContent gathers the
 * upcoming events and the coming week's opening hours linked to this location, then writes CSS,
 * scripts and body markup, filling {{ key }} placeholders through translate from a scratch
 * JSONObject.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Detail activity that also acts as the Google Maps ready callback, so _configureMap can hand
 * itself to getMapAsync and receive the map in onMapReady.
 */
public class ActivityHIDetail
    extends AbstractActivityHIDrawerBasic
    implements OnMapReadyCallback
{
    public View uiView;
    /**
     * Target of the generated page; _configureUI and _updateUI both check it for null before
     * touching it, so a layout without it only logs an error.
     */
    public WebView uiWebView;
    public ImageButton uiOpenCloseButton;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public View uiNavView;
    /**
     * Holds the map handed to onMapReady; it stays null unless map mode is on and the fragment has
     * delivered its map.
     */
    public GoogleMap uiGoogleMap;
    /**
     * Location GUID read from the IKEY_LOCATION_GUID intent extra. It is used to look up the
     * location and is compared with the client_1 value of event and opening-hours locations to
     * find the ones linked to this place.
     */
    public String guid;
    /**
     * Current tab, read in onCreate; a null result there stops setup before any layout is set.
     */
    AbstractTab tab;
    private String url;
    /**
     * True only when the wide-landscape map layout was chosen in onCreate. It gates _configureMap
     * and suppresses the "view on map" action in the page, since the map is already on screen.
     */
    private boolean isMapMode = false;
    /**
     * Location being shown, set by _configureData. It is null when the GUID lookup fails, in which
     * case _configureUI, _configureMap and makeContent return early or fall back.
     */
    Location location;

    /** ==================================================================================================
     *
     *  key events
     *
     */

    @Override
    public void onCreate(Bundle bundle) {
        // The two DAB stores are created before super.onCreate so that the base activity, and
        // everything after it, can rely on them existing.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(bundle);

        Intent intent = getIntent();
        // Intent setup shared with other activities runs before the tab is read, as the tab lookup
        // below depends on the current tab already being established.
        AbstractTab.commonActivityIntentSetup(this, intent);

        // A null tab, or a ClassCastException while fetching it, ends onCreate at once: no layout
        // is set, and none of the views, data or state restoration below are set up.
        try {
            tab = AbstractTab.getCurrentTab();
            if (tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
                return;
            }
        }
        catch (ClassCastException e) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);
            return;
        }

        /*
         * get our data
         */

        guid = intent.getStringExtra("IKEY_LOCATION_GUID");
        // Without a GUID no location can be found, so setup stops here, again before any content
        // view exists.
        if (guid == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "guid=", guid);
            return;
        }

        /*
         *  setup ui views
         */
        if (App.instanceApp.isHIE()) {
            // The first branch wins when the app reports isHIE, even on wide landscape screens, so
            // map mode is never enabled in that case.
            setContentView(R.layout.hie_wrapper_detail);

        } else if (HIHelper.isWideLandscape(this)) {
            // Only this layout holds the map fragment with id uiMapView that _configureMap looks
            // up, which is why isMapMode is set together with it.
            setContentView(R.layout.hi_wrapper_detail_map);
            isMapMode = true;

        } else {
            setContentView(R.layout.hi_wrapper_detail);
        }

        // Binding and hooking up views must follow setContentView, because they work on the layout
        // that was just inflated.
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        /*
         *  setup data
         */

        _configureData();

        /*
         *  configure ui
         */

        _configureUI();

        /*
         *  attempt to restore previous state
         */

        UIBundleHelper.restoreActivityStateFromBundle(this, bundle);

        // Paired with PostHelper.onDestroy in onDestroy, bracketing the activity's lifetime.
        PostHelper.onCreate(this);
    }

    /**
     * Only logs and defers to the base class; nothing on this screen is paused or released here.
     */
    @Override
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");

        super.onPause();
    }

    /**
     * Content is rebuilt on every resume rather than once in onCreate, so the page reflects
     * schedule, time-of-day filtering and favourite state as of returning to the screen. Drawer
     * data and UI are refreshed in that order, and the map is requested only in map mode;
     * super.onResume runs last.
     */
    @Override
    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");

        /*
         *	update content
         */

        _updateUI();

        /*
         * drawer
         */

        _configureDrawerData();
        _configureDrawerUI();

        /*
         *	map
         */

        if (isMapMode ) {
            _configureMap();
        }

        /*
         *	done
         */
        super.onResume();
    }

    /**
     * Requests a garbage collection before the base class tears down, then lets PostHelper clean
     * up after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");

        /*
         *  prompt memory cleanup
         */

        System.gc();

        super.onDestroy();

        PostHelper.onDestroy(this);
    }

    /**
     * Base state is saved first, then UIBundleHelper adds this activity's own state; onCreate
     * reads it back with restoreActivityStateFromBundle after the UI is configured.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        UIBundleHelper.saveActivityStateToBundle(this, bundle);
    }

    /** ==================================================================================================
     *
     *  Configuration
     *
     */

    @Override
    protected boolean isOK() {
        // Reports false, with a logged reason, when either the GUID or the resolved location is
        // missing; true means both are present.
        if (guid == null) {
            LogHelper.error(true, this, "isOK", "guid == null");
            return false;
        }

        if (location == null) {
            LogHelper.error(true, this, "isOK", "location == null");
            return false;
        }

        return true;
    }

    /**
     * Resolves the location from the GUID and records an analytics event for it. It has to run
     * before _configureUI, which reads the location for the WebView client, title and icon.
     */
    protected void _configureData() {
        location = HIHelper.getLocationByGUID(guid);
        LogHelper.debug(true, this, "_configureData", "location=", location, "guid=", guid);

        DAB.analyticsTrackLocation(location);
    }

    /**
     * One-time setup of the background view, WebView and navigation title and icon. Returns early,
     * leaving the rest unset, if the layout has no WebView or the location is null.
     */
    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, uiView);

        if (uiWebView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
            return;
        }

        /*
         *  webview client
         */

        if (location == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected location=null");
            return;
        }

        // The WebView client receives the location title when it is created; later title changes
        // in data would not reach it without creating a new client.
        uiWebView.setWebViewClient(new HIWebViewClient(this, location.getTitle()));

        // A fully transparent background, together with the page's transparent body, lets the
        // background view set up above show through around the content.
        uiWebView.setBackgroundColor(0x00000000);
        // JavaScript is needed by the page's own scripts: favourites_js toggles the body class,
        // audio_js drives playback and over_js reveals hidden events.
        uiWebView.getSettings().setJavaScriptEnabled(true);
        uiWebView.getSettings().setAllowFileAccess(true);

        /*
         *  title and icon
         */

        HIHelper.setNavTitle(this, uiNavTitle, location);
        HIHelper.setNavIcon(this, uiNavIcon, location);
    }

    /**
     * Builds the HTML on the calling thread, then posts the WebView load to the UI thread. Because
     * makeContent returns an empty string rather than null when the location is missing, that case
     * still loads an empty page.
     */
    protected void _updateUI() {
        final String body = makeContent();

        if (body == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected body=null");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Base URL for relative links in the page. With base ".../l/media/", a CSS
                // reference such as "../media/detail_phone.png" goes up to ".../l/" and back into
                // media, resolving to ".../l/media/detail_phone.png".
                String url = "file://" + AbstractDAB.ORIGINAL_PATH + "/l/media/";

                System.err.println("HERE:BBB.0: " + url);

                if (ActivityHIDetail.this != null && uiWebView != null) {
                    // Loads the string as text/html in UTF-8 with no history URL, so relative
                    // references resolve against the media directory above.
                    uiWebView.loadDataWithBaseURL(url, body, "text/html", "utf-8", null);
                }
            }
        });
    }

    /**
     * Asks the map fragment for its map asynchronously; the result comes back through onMapReady.
     * The cast assumes the map layout, which is why both the location and map-mode checks come
     * first.
     */
    protected void _configureMap() {
        if (location == null) return;
        if (! isMapMode) return;

        // findFragmentById returns null when the layout has no uiMapView; the isMapMode check
        // above is what keeps this call to layouts that do.
        MapFragment fragment = (MapFragment)getFragmentManager().findFragmentById(R.id.uiMapView);
        fragment.getMapAsync(this);
    }

    /**
     * May run after each resume, so the map is cleared first to avoid stacking a new marker on an
     * old one.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        uiGoogleMap = googleMap;
        uiGoogleMap.clear();

        // A missing or inaccurate location gets no marker; the camera instead centres on the
        // midpoint of a fixed bounding box at the wider zoom 13. An accurate one centres on its
        // coordinates at zoom 15 with a marker titled by the location name.
        if (location == null || location.isInaccurate()) {
            // no usable location - show the default area
            LLBox box = new LLBox();
            box.addLL(new LL(-20.31662, 148.89153));
            box.addLL(new LL(-20.38776, 149.02920));
            // The centre is the average of the box's maximum and minimum latitude and longitude.
            LatLng position = new LatLng(
                    (box.latitude_max + box.latitude_min) /2,
                    (box.longitude_max + box.longitude_min) /2
            );
            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13));

        } else {
            LL ll = location.getLL();
            LatLng position = new LatLng(ll.latitude, ll.longitude);
            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));

            MarkerOptions marker = new MarkerOptions().position(
                        new LatLng(ll.latitude, ll.longitude)).title(location.getTitle());
            uiGoogleMap.addMarker(marker);
        }
    }

    /** ==================================================================================================
     *
     *  Content
     *
     */

    private static Pattern pattern = Pattern.compile("\\{\\{ (.*?) \\}\\}", Pattern.DOTALL|Pattern.MULTILINE);

    /**
     * Builds the whole page as one string. It first fills the lists of upcoming events and opening
     * hours, then appends CSS, scripts and body markup in order. The scratch object d holds the
     * location data under "item"; loops add "ditem", "link" or "witem" entries for their templates
     * and remove them afterwards. Returns an empty string when there is no location.
     */
    private String makeContent() {
        if (location == null) return "";

        Locale locale = DAB.localeLocale();

        JSONObject d = new JSONObject();

        // All {{ item.* }} placeholders below read from this entry, so item.title,
        // item.structured.links and the rest come from the location's own data object.
        put(d, "item", location.getD());

        List<JSONObject> hours = new ArrayList<JSONObject>();
        List<JSONObject> whatson = new ArrayList<JSONObject>();

        boolean hasOver = false;

        // Events starting on or after this point, four days ahead of the reference DateHelper uses
        // for null, are tagged "over" and hidden until the user taps Show More.
        Date whatsonEnd = DateHelper.addDays(null, 4);

        whatsOn: {
            /*
             *  What's on
             */

            /*
             *  if this location has its own events, use them
             */

            List<Location> events;
            // A location that has its own non-empty event schedule lists only itself. Otherwise
            // events come from every What's On theme location whose client_1 equals this GUID; if
            // that theme is missing, break whatsOn skips the whole events section and whatson
            // stays empty.
            if (HIScheduleItem.getEventSchedule(location, true).size() > 0) {
                events = new ArrayList<Location>();
                events.add(location);
            } else {
                Theme theme = HIHelper.getThemeByTitle("What's On");
                if (theme == null) {
                    LogHelper.error(true, this, "'What's On' theme not found");
                    break whatsOn;
                }

                events = new ArrayList<Location>();

                /*
                 *  ie connect back to this location
                 */

                List<Location> locations = theme.getLocations();
                for (Location item: locations) {
                    String client1 = item.getString("client_1", null);
                    // Only event locations whose client_1 matches this location's GUID are kept;
                    // StringHelper.isSame decides the match, including how a missing client_1 is
                    // treated.
                    if (! StringHelper.isSame(guid, client1)) continue;
                    events.add(item);
                }
            }

            /*
             *  we filter out past events
             */

            Date today = new Date();
            // Current time of day in the integer form DateHelper.intizeHM produces, compared below
            // with each schedule's event_time.
            long time_hm = DateHelper.intizeHM(today);

            // The loop variable shadows the location field, so inside this loop location.getD()
            // copies the event's data, not the detail location's.
            for (Location location: events) {
                List<JSONObject> schedules = HIScheduleItem.getEventSchedule(location, true);

                for (JSONObject schedule: schedules) {
                    String str_start = ItemJSON.getString(schedule, "event_start", "");
                    // Schedules without a start string are skipped before parsing; those starting
                    // before now are skipped next.
                    if (StringHelper.isEmpty(str_start)) continue;

                    Date d_start = DateHelper.parseIsoDate(str_start);
                    if (DateHelper.isDateBeforeDate(d_start, today)) continue;

                    /*
                     *  skip today's events whose start time has passed
                     */

                    if (DateHelper.isToday(d_start)) {
                        int event_time = ItemJSON.getInt(schedule, "event_time", 0);
                        // An event_time of 0 means no start time was given, so such an event stays
                        // listed all day. Otherwise, as plain integers, an event_time of 1400
                        // against a time_hm of 1530 is dropped as already started.
                        if (event_time != 0 && event_time < time_hm) continue;
                    }

                    JSONObject witem = new JSONObject();

                    witem.putAll(location.getD());
                    // Sort key is the day value times 10000 plus the event time. A day value D
                    // with time 930 gives D*10000+930, so every event of an earlier day sorts
                    // ahead of any later day while event_time stays below 10000. The long
                    // multiplier keeps the product from overflowing int.
                    ItemJSON.setLong(witem, "sort", DateHelper.intizeYMD(d_start) * 10000L + ItemJSON.getInt(schedule, "event_time", 0));

                    String times = ItemJSON.getString(schedule, "event_times", "");
                    String ends = ItemJSON.getString(schedule, "event_ends", null);

                    if (ends != null) {
                        // The summary holds a short weekday, day of month and short month, a <br>,
                        // then the times text, followed by "- " and the end text when event_ends
                        // is present. It is rendered with |safe so the <br> is not escaped.
                        ItemJSON.setString(witem, "summary", String.format("%s %d %s<br>%s- %s", DateHelper.formatWeekday3(d_start), DateHelper.getDayOfMonth(d_start), DateHelper.formatMonth3(d_start), times, ends));
                    } else {
                        ItemJSON.setString(witem, "summary", String.format("%s %d %s<br>%s", DateHelper.formatWeekday3(d_start), DateHelper.getDayOfMonth(d_start), DateHelper.formatMonth3(d_start), times));
                    }

                    // Marks events on or after whatsonEnd; the value "over" becomes an extra CSS
                    // class, and the div.item.over rule hides those rows.
                    if (!DateHelper.isDateBeforeDate(d_start, whatsonEnd)) {
                        ItemJSON.setString(witem, "over", "over");
                        hasOver = true;

                    }

                    // Each schedule entry becomes its own row, so one event location with several
                    // upcoming dates contributes several rows.
                    whatson.add(witem);
                }
            }


            /*
             *  now sorting
             */

            Collections.sort(whatson, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    // Orders rows by the long sort key, earliest day and time first.
                    return Long.compare(ItemJSON.getLong(a, "sort", 0), ItemJSON.getLong(b, "sort", 0));
                }
            });


            /*
             *	if there are more than 6, mark anything after 6 as over, then drop it
             */

            int count = 0;
            for (JSONObject item: whatson) {
                count = count + 1;
                // After sorting, entries past the sixth are tagged and hasOver is set. The sublist
                // clear below then removes them, so they never reach the page; their lasting
                // effect is that the Show More action is emitted.
                if (count > 6) {
                    ItemJSON.setString(item, "over", "over");
                    hasOver = true;
                }
            }

            if (whatson.size() > 6) {
                // Trims the list to at most six rows in place; lists of six or fewer are left as
                // they are.
                whatson.subList(6, whatson.size()).clear();
            }
        }

        {
            // Opening hours cover schedules from now up to, but not including, the point seven
            // days ahead.
            Date limit = DateHelper.addDays(null, 7);

            /*
             *  opening hours
             */

            Theme theme = HIHelper.getThemeByTitle("Opening Hours");
            // A missing Opening Hours theme only logs an error; hours stays empty, so neither the
            // Opening Hours action nor its section is written.
            if (theme == null) {
                LogHelper.error(true, this, "'Opening Hours' theme not found");
            } else {
                for (Location location: HIHelper.getLocationsForTheme(theme)) {
                    String client1 = location.getString("client_1", null);
                    // As with events, only hour locations whose client_1 names this GUID are used.
                    if (! StringHelper.isSame(guid, client1)) continue;

                    List<JSONObject> schedules = HIScheduleItem.getEventSchedule(location, true);
                    for (JSONObject schedule: schedules) {
                        String str_start = ItemJSON.getString(schedule, "event_start", "");
                        if (StringHelper.isEmpty(str_start)) continue;

                        Date d_start = DateHelper.parseIsoDate(str_start);
                        // Past entries are dropped, then entries on or after the seven-day limit.
                        if (DateHelper.isDateBeforeDate(d_start, null)) continue;
                        if (!DateHelper.isDateBeforeDate(d_start, limit)) continue;

                        JSONObject witem = new JSONObject();

                        // The times text becomes the row title, defaulting to "-" when missing;
                        // the row is written with |safe, so markup in the times text passes
                        // through unescaped.
                        ItemJSON.setString(witem, "title", ItemJSON.getString(schedule, "event_times", "-"));
                        ItemJSON.setString(witem, "guid", location.getGUID());
                        // Sort key is the day value alone, so entries on the same day keep no
                        // defined order relative to each other beyond what the sort preserves.
                        ItemJSON.setLong(witem, "sort", DateHelper.intizeYMD(d_start));

                        // Today's row is labelled "Today"; every other day gets its short weekday
                        // name.
                        if (DateHelper.isToday(d_start)) {
                            ItemJSON.setString(witem, "summary", "Today");
                        } else {
                            ItemJSON.setString(witem, "summary", DateHelper.formatWeekday3(d_start));
                        }

                        hours.add(witem);
                    }
                }

                Collections.sort(hours, new Comparator<JSONObject>() {

                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        // Orders rows by day, earliest first.
                        return ItemJSON.getInt(a, "sort", 0) - ItemJSON.getInt(b, "sort", 0);
                    }
                });
            }
        }

        // Base stylesheet. Relative "../media/" URLs resolve through the base URL set in
        // _updateUI. The div.item.over rule hides rows tagged "over" until over_js.unhide rewrites
        // their class.
        StringBuffer buf = new StringBuffer(
                "<html>" + "\n"
                + "<head>" + "\n"
                + "    <meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>" + "\n"
                + "    <title></title>" + "\n"
                + "    <style type='text/css'>" + "\n"
                + "	@font-face {" + "\n"
                + "     font-family: 'Northwell Alt';"
                + "     src: url('../media/Northwell Alt.otf');"
                + "	}" + "\n"
                + "    html {" + "\n"
                + "	    height: 101%;" + "\n"
                + "    }" + "\n"
                + "    body {" + "\n"
                + "	    margin: auto;" + "\n"
                + "	    width: 100%;" + "\n"
                + "	    background: transparent;" + "\n"
                + "    }" + "\n"
                + "    * {" + "\n"
                + "	    font-family: Arial, Helvetica, sans-serif;" + "\n"
                + "	    color: rgb(88,89,91);" + "    }" + "\n"
                + "    #id_core {" + "\n"
                + "	    background: #FFFFFF;" + "\n"
                + "	    max-width: 100%;" + "\n"
                + "	    overflow: hidden;" + "\n"
                + "    }" + "\n"
                + "    #id_branding img {" + "\n"
                + "    \twidth: 320px;" + "\n"
                + "    \tmargin: 0 auto 0 auto;" + "\n"
                + "    \tdisplay: block;" + "\n"
                + "    }" + "\n"
                + "    div.content {" + "\n"
                + "	    padding: 16px;" + "\n"
                + "    }" + "\n"
                + "	h1, h2, h3, p, ul {" + "\n"
                + "		margin: 0px;" + "\n"
                + "	}" + "\n"
                + "    h1 {" + "\n"
                + "		margin-top: 8px;" + "\n"
                + "		margin-bottom: -6px;" + "\n"
                + "     font-family: Northwell Alt; font-weight: lighter;" + "\n"
                + "     font-size: 40px;" + "\n"
                + "     color: rgb(8,31,44);" + "\n"
                + "    }" + "\n"
                + "	div.ltype_page h1 {" + "\n"
                + "	    font-family: Arial, Helvetica, sans-serif;" + "\n"
                + "		font-size: 22px;" + "\n"
                + "	}" + "\n"
                + "h2 { padding: 10px 0 5px 0; }" + "\n"
                + "ul { margin-top: 20px; margin-bottom: 20px; }" + "\n"
                + "	h2, h3 { margin: 15px 0; }" + "\n"
                + "	p + p {" + "\n"
                + "		margin-top: 10px;" + "\n"
                + "	}" + "\n"
                + "div.item.over { display: none; }" + "\n"
                + "	audio {" + "\n"
                + "		position: relative;" + "\n"
                + "		width: 10px;" + "\n"
                + "		height: 1px;" + "\n"
                + "		left: -400px;" + "\n"
                + "	}" + "\n"
                + "" + "\n"
                + "	/*" + "\n"
                + "	 *	Action Items " + "\n"
                + "	 */" + "\n"
                + "    div.action.title {" + "\n"
                + "	    background: rgb(58,88,107);" + "\n"
                + "	}" + "\n"
                + "    div.action.title div {" + "\n"
                + "		color: white;" + "\n"
                + "	}" + "\n"
                + "    div.action {" + "\n"
                + "	    width: 100%;" + "\n"
                + "	    padding: 12px;" + "\n"
                + "	    background: white;" + "\n"
                + "     border-bottom: 1px solid rgba(109,157,182,0.25);" +
                "		clear: both;" + "\n"
                + "		position: relative;" + "\n"
                + "    }" + "\n"
                + "	div.action:active {" + "\n"
                + "	}" + "\n"
                + "    div.action, div.action * {" + "\n"
                + "	    font-weight: bold;" + "\n"
                + "    }" + "\n"
                + "	a *,  " + "\n"
                + "	a:hover *, " + "\n"
                + "	a:visited *," + "\n"
                + "	a, " + "\n"
                + "	a:hover, " + "\n"
                + "	a:visited {" + "\n"
                + "		-webkit-touch-callout: none;" + "\n"
                + "		text-decoration: none;" + "\n"
                + "	}" + "\n"
                + "	div.content a *,  " + "\n"
                + "	div.content a:hover *, " + "\n"
                + "	div.content a:visited *," + "\n"
                + "	div.content a, " + "\n"
                + "	div.content a:hover, " + "\n"
                + "	div.content a:visited {" + "\n"
                + "		text-decoration: underline; font-weight: bold;"
                + "	}" + "\n"
                + "	div.content a strong { text-decoration: underline; }  " + "\n"
                + "	div.action .inner {" + "\n"
                + "	    padding-left: 25px; padding-right: 25px;" + "\n"
                + "	}" + "\n"
                + "div.action div.share {" + "\n"
                + "    background: url(../media/detail_share.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.compendium {" + "\n"
                + "    background: url(../media/detail_compendium.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.pdf {" + "\n"
                + "    background: url(../media/detail_pdf.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.dining {" + "\n"
                + "    background: url(../media/detail_dining.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.menu {" + "\n"
                + "    background: url(../media/detail_pdf.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n");

                // Extra icon rules for specific menu variants, keyed by an additional class
                // alongside "menu" on the inner div.
                buf.append(
                "div.action div.menu.cta-beach-pavilion {" +
                "    background: url(../media/cta-beach-pavilion.png) no-repeat -3px -2px;" +
                "    background-size: 22px 22px;" +
                "}" +
                "div.action div.menu.cta-marina-cafe {" +
                "    background: url(../media/cta-marina-cafe.png) no-repeat -3px -2px;" +
                "    background-size: 22px 22px;" +
                "}" +
                "div.action div.menu.cta-popeyes {" +
                "    background: url(../media/cta-popeyesoS.png) no-repeat -3px -2px;" +
                "    background-size: 22px 22px;" +
                "}" +
                "div.action div.menu.cta-manta-ray {" +
                "    background: url(../media/cta-manta-ray.png) no-repeat -3px -2px;" +
                "    background-size: 22px 22px;" +
                "}");

        // Icon rules for the action rows. Each action's inner div carries a class naming its kind,
        // and that class picks the background icon. The favourites rules show exactly one of the
        // add and remove blocks, depending on whether the body has the "favourite" class.
        buf.append("div.action div.openinghours {" + "\n"
                + "    background: url(../media/detail_openinghours.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.phone {" + "\n"
                + "    background: url(../media/detail_phone.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.email {" + "\n"
                + "    background: url(../media/detail_email.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.pizza {" + "\n"
                + "    background: url(../media/detail_pizza.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.video {" + "\n"
                + "    background: url(../media/detail_video.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.map {" + "\n"
                + "    background: url(../media/detail_location.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.booknow {" + "\n"
                + "    background: url(../media/detail_book_online.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.audio {" + "\n"
                + "    background: url(../media/detail_audio.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action.playing div.audio {" + "\n"
                + "    background: url(../media/detail_audio_play.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.plane {" + "\n"
                + "    background: url(../media/detail_plane.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.bus {" + "\n"
                + "    background: url(../media/detail_bus.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.specialoffer {" + "\n"
                + "    background: url(../media/detail_specialoffer.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.action div.announcement {" + "\n"
                + "    background: url(../media/detail_announcement.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.favourites-add div.action div.favourites {" + "\n"
                + "    background: url(../media/detail_favourites.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "div.favourites-remove div.action div.favourites {" + "\n"
                + "    background: url(../media/detail_favourites_remove.png) no-repeat -3px -2px;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "}" + "\n"
                + "body.favourite div.favourites-add {" + "\n"
                + "    display: none;" + "\n"
                + "}" + "\n"
                + "body:not(.favourite) div.favourites-remove {" + "\n"
                + "    display: none;" + "\n"
                + "}" + "\n"
                + "div.action .arrow {" + "\n"
                + "    width: 24px;" + "\n"
                + "    height: 24px;" + "\n"
                + "    background: url(../media/detail_arrow_forward.png) no-repeat right center;" + "\n"
                + "    background-size: 24px 24px;" + "\n"
                + "    float: right;" + "\n"
                + "    position: absolute;" + "\n"
                + "    top: 10px;" + "\n"
                + "    right: 5px;" + "\n"
                + "}" + "\n"
        );

        // Styles links with the classes btn and primary-two, which can only come from markup
        // inside the location's own content, since this code writes no such link.
        buf.append("" + "\n" +
                "a.btn.primary-two {" + "\n" +
                        "   color: white !important;" + "\n" +
                        "   background-color: #3f5374 !important;" + "\n" +
                        "   border-radius: 4px;" + "\n" +
                        "   padding: 8px 18px 10px 18px;" + "\n" +
                        "   display: inline-block;" + "\n" +
                        "   text-decoration: none !important;" + "\n" +
                        "}" + "\n");

        // Shared header and row styles used by the What's On and Opening Hours sections, followed
        // by What's On specific layout.
        buf.append("	/*" + "\n"
                + "	 *	Common to What's On + Hours" + "\n"
                + "	 */" + "\n"
                + "    div.header {" + "\n"
                + "	    width: 100%;" + "\n"
                + "	    padding: 12px;" + "\n"
                + "	    background: rgb(8, 33, 44);" + "\n"
                + "		clear: both;" + "\n"
                + "    }" + "\n"
                + "    div.header * {" + "\n"
                + "		color: white;" + "\n"
                + "	}" + "\n"
                + "	div.item {" + "\n"
                + "	    width: 100%;" + "\n"
                + "	    padding: 12px 12px 0 12px;" + "\n"
                + "	    background: white;"
                + "		clear: both;" + "\n"
                + "		min-height: 30px;" + "\n"
                + "	}" + "\n"
                + "	div.item * {" + "\n"
                + "		font-weight: normal;" + "\n"
                + "		font-size: 12px;" + "\n"
                + "	}" + "\n"
                + "" + "\n"
                + "	/*" + "\n"
                + "	 *	What's On" + "\n"
                + "	 */" + "\n"
                + "    div.whatson.header div.inner {" + "\n"
                + "	    background: url(../media/footer_whatson@2x.png) no-repeat 0px -3px;" + "\n"
                + "	    padding-left: 40px;" + "\n"
                + "	    background-size: 25px 25px;" + "\n"
                + "	}" + "\n"
                + "	div.whatson.item div.when {" + "\n"
                + "		padding-top: 3px;" + "\n"
                + "		padding-bottom: 10px;" + "\n"
                + "		min-width: 110px;" + "\n"
                + "		xmax-width: 110px;" + "\n"
                + "		float: left;" + "\n"
                + "	}" + "\n"
                + "	div.whatson.item div.title {" + "\n"
                + "		padding-top: 2px;" + "\n"
                + "		padding-bottom: 10px;" + "\n"
                + "		float: left;" + "\n"
                + "		max-width: 185px;" + "\n"
                + "	}" + "\n"
                + "	body.whatson201209 div.whatson.item div.when {" + "\n"
                + "		min-width: 85px; " + "\n"
                + "		max-width: 85px;" + "\n"
                + "	}" + "\n"
                + "	body.whatson201209 div.whatson.item div.title {" + "\n"
                + "		xmax-width: 210px;" + "\n"
                + "	}" + "\n"
        );

        // Opening Hours section styles: a fixed-width "when" column beside the hours text.
        buf.append("" + "\n"
                + "	/*" + "\n"
                + "	 *	Opening hours" + "\n"
                + "	 */" + "\n"
                + "    div.hours.header div.inner {" + "\n"
                + "	    background: url(../media/icon_openinghours@2x.png) no-repeat 0px -3px;" + "\n"
                + "	    padding-left: 40px;" + "\n"
                + "	    background-size: 25px 25px;" + "\n"
                + "	}" + "\n"
                + "	div.hours.item div.when {" + "\n"
                + "		padding-top: 3px;" + "\n"
                + "		min-width: 65px;" + "\n"
                + "		max-width: 65px;" + "\n"
                + "		float: left;" + "\n"
                + "	}" + "\n"
                + "	div.hours.item div.title {" + "\n"
                + "		padding-top: 2px;" + "\n"
                + "		padding-bottom: 10px;" + "\n"
                + "		float: left;" + "\n"
                + "		xmax-width: 200px;" + "\n"
                + "	}" + "\n");

        // Removes iframe borders, which affects the booking iframe inserted from
        // item.booking_iframe.
        buf.append(""
                + "	iframe { border: 0 }" + "\n"
        );

        /*
         *  voucher style overrides
         */

        if (location.isLType("coupon")) {
            // Extra rules for coupon locations: a coloured header, white heading and the ridged
            // content background used by the voucher layout.
            buf.append(" #header { "
                    + "    padding: 12px; "
                    + "    background-color: #2d4757; "
                    + "} "
                    + "#header h1 { "
                    + "    font-family: Arial, Helvetica, sans-serif; "
                    + "    color: white; "
                    + "} "
                    + "div.content { "
                    + "    background: url(../media/repeating_coupon_ridge.png) repeat-x 0px 0px; "
                    + "} "
                    + ".expires { "
                    + "    font-size: 24px; "
                    + "}");
        }

        // Closes the stylesheet and adds two scripts. favourites_js flips the body "favourite"
        // class so the add and remove blocks swap without reloading. audio_js binds lazily on the
        // first playPause to the elements with ids id_audio and id_play, and switches the play
        // row's class between "action" and "action playing" on play, pause, end and error.
        buf.append("    </style>" + "\n"
                + "<script type='text/javascript'>" + "\n"
                + "favourites_js = {" + "\n"
                + "    add: function() { document.getElementsByTagName('body')[0].classList.add('favourite') }," + "\n"
                + "    remove: function() { document.getElementsByTagName('body')[0].classList.remove('favourite') }" + "\n"
                + "}" + "\n"
                + "</script>" + "\n"
                + "<script type='text/javascript'>" + "\n"
                + "audio_js = {" + "\n"
                + "	is_setup : false," + "\n"
                + "	e_audio : null," + "\n"
                + "	e_play : null," + "\n"
                + "" + "\n"
                + "	setup : function() {" + "\n"
                + "		if (audio_js.is_setup) {" + "\n"
                + "			return;" + "\n"
                + "		} else {" + "\n"
                + "			audio_js.is_setup = 1;" + "\n"
                + "		}" + "\n"
                + "" + "\n"
                + "		audio_js.e_audio = document.getElementById('id_audio');" + "\n"
                + "		audio_js.e_play = document.getElementById('id_play');" + "\n"
                + "" + "\n"
                + "		audio_js.e_audio.addEventListener('error', audio_js.on_error, false);" + "\n"
                + "		audio_js.e_audio.addEventListener('play', audio_js.on_play, false);" + "\n"
                + "		audio_js.e_audio.addEventListener('pause', audio_js.on_pause, false);" + "\n"
                + "		audio_js.e_audio.addEventListener('ended', audio_js.on_ended, false);" + "\n"
                + "	}," + "\n"
                + "" + "\n"
                + "	playState : function(is_on) {" + "\n"
                + "		if (audio_js.e_audio.paused || audio_js.e_audio.ended) {" + "\n"
                + "			audio_js.e_play.className = 'action';" + "\n"
                + "		} else {" + "\n"
                + "			audio_js.e_play.className = 'action playing';" + "\n"
                + "		}" + "\n"
                + "	}," + "\n"
                + "" + "\n"
                + "	playPause : function() {" + "\n"
                + "		audio_js.setup();" + "\n"
                + "" + "\n"
                + "		if (audio_js.e_audio.paused) {" + "\n"
                + "			audio_js.e_audio.play();" + "\n"
                + "		} else {" + "\n"
                + "			audio_js.e_audio.pause();" + "\n"
                + "		}" + "\n"
                + "" + "\n"
                + "		audio_js.playState();" + "\n"
                + "	}," + "\n"
                + "" + "\n"
                + "	on_play : function() {" + "\n"
                + "		audio_js.playState();" + "\n"
                + "	}," + "\n"
                + "" + "\n"
                + "	on_pause : function() {" + "\n"
                + "		audio_js.playState();" + "\n"
                + "	}," + "\n"
                + "" + "\n"
                + "	on_ended : function() {" + "\n"
                + "		audio_js.playState();" + "\n"
                + "	}," + "\n"
                + "" + "\n"
                + "	on_error : function() {" + "\n"
                + "		alert('Audio could not be played');" + "\n"
                + "		audio_js.playState();" + "\n"
                + "	}," + "\n"
                + "" + "\n"
                + "	end : 0" + "\n"
                + "};" + "\n"
                + "</script>" + "\n"
                + "</head>" + "\n"
        );

        /*
         *	body
         */

        if (location.isFavorite()) {
            // The "favourite" class set here is the initial state that the favourites CSS and
            // favourites_js work from.
            buf.append(translate(d, "<body class='{{ body_class }} favourite'>\n"));
        } else {
            buf.append(translate(d, "<body class='{{ body_class }}'>\n"));
        }

        // The ltype class lets rules such as div.ltype_page h1 restyle the heading per location
        // type.
        buf.append(translate(d, "<div id='id_core' ontouchstart='' class='ltype_{{ item.ltype }}'>\n"));

        // Coupons get a simpler layout: header, content, optional "Where" and "Expires" blocks and
        // an association link, with none of the action rows, hours or events below.
        if (this.location.isLType("coupon")) {

            /*
             *  voucher
             */

            buf.append("<div id='header'>");
            buf.append(translate(d, "    <h1>{{ item.title }}</h1>"));
            buf.append("</div><div class='content'>");
            // Location content is inserted raw through |safe, so its own HTML is kept; the title
            // above is escaped.
            buf.append(translate(d, "    {{ item.content|safe }}"));
            if (isTrue(d, "item.structured.association")) {
                buf.append(" <h3>" + Translations.translate("Where", "lHICouponWhere") + "</h3>");
                buf.append(" <p>");
                buf.append(translate(d, "    {{ item.structured.association }}"));
                buf.append(" </p>");
            }
            if (isTrue(d, "item.structured.end_readable")) {
                buf.append(" <h3>" + Translations.translate("Expires", "lHICouponExpires") + "</h3>");
                buf.append(" <p class='expires'>");
                buf.append(translate(d, "    {{ item.structured.end_readable }}"));
                buf.append(" </p>");
            }
            buf.append("</div>");
            if (isTrue(d, "item.structured.association")) {
                // The association link points inside the app using the location's client_1.
                buf.append(translate(d, "<a href='damhamiltonisland2014://go/location/{{ item.client_1 }}/'>"));
                buf.append(translate(d, "<div class='action'>"));
                // Chinese text is used only when DAB.localeLocale() returns the Locale.CHINA
                // instance itself; any other locale gets the English sentence.
                if (locale == Locale.CHINA) {
                    buf.append(translate(d, "    <div class='association'>更多{{ item.structured.association }}活动资讯</div>"));
                } else {
                    buf.append(translate(d, "    <div class='association'>Find out more about {{ item.structured.association }}</div>"));
                }
                buf.append(" <div class='arrow'></div></div>");
            }

        } else {

            /*
             *	action buttons
             */

            if (isTrue(d, "item.structured.image_url")) {
                // Branding image and its width and height come from the structured data, all
                // escaped by expandVariable.
                buf.append("\t<div id='id_branding'>\n");
                buf.append(translate(d, "\t\t<img src='{{ item.structured.image_url }}'\n"));
                buf.append(translate(d, "\t\t     width='{{ item.structured.image_swidth }}'\n"));
                buf.append(translate(d, "\t\t\t height='{{ item.structured.image_sheight }}' />\n"));
                buf.append("\t</div>\n");
            }

            if (isTrue(d, "item.audio")) {
                String title = Translations.translate("Play / Stop Audio", "lHIPlayStopAudio");
                // The link targets the audio URL itself, while the row gets the id id_play that
                // audio_js.setup looks up to switch its class.
                buf.append(translate(d, "\t<a href='{{ item.audio }}'>"));
                buf.append("" + "<div class='action' id='id_play'>\n"
                    + "\t\t<div class='audio inner'>\n");
                    buf.append("\t\t" + title + "\n");
                buf.append("" + "\t\t</div>\n"
                    + "\t\t<div class='arrow'></div>\n"
                    + "\t</div></a>\n"
                );
            }

            // The row jumps to the id_hours anchor written further down, and appears only when
            // there are opening-hours rows.
            if (! hours.isEmpty()) {
                String title = Translations.translate("Opening Hours", "lHIOpeningHours");
                buf.append("" + "\t<a href='#id_hours'>\n"
                    + "\t<div class='action'>\n");
                    buf.append("\t\t<div class='openinghours inner'>" + title + "</div>\n");
                buf.append("" + "\t\t<div class='arrow'></div>\n"
                    + "\t</div>\n"
                    + "\t</a>\n"
                );

            }

            /*
             *  documents are here
             */

            JSONArray documents = ItemJSON.getJSONArray(d, "item.documents");
            // With a documents array, every document not positioned "bottom" is written here as an
            // action row and the legacy menu, timetable and treatment links are skipped. Without
            // one, those legacy fields produce their own rows.
            if (documents != null) {
                for (JSONObject doc: ItemJSON.iterateJSONObject(documents)) {
                    // A missing position expands to an empty string, which is not "bottom", so
                    // such documents appear in this upper group.
                    String position = expandVariable(doc, "position");
                    if (! StringHelper.isSame(position, "bottom")) {
                        put(d, "ditem", doc);
                        // Link target is chosen in order pdf_url, url, booking_url, falling back
                        // to "#" when none is set.
                        if (isTrue(doc, "pdf_url")) {
                            buf.append(translate(d, "<a href='{{ ditem.pdf_url }}'>"));

                        } else if (isTrue(doc, "url")) {
                            buf.append(translate(d, "<a href='{{ ditem.url }}'>"));

                        } else if (isTrue(doc, "booking_url")) {
                            buf.append(translate(d, "<a href='{{ ditem.booking_url }}'>"));

                        } else {
                            buf.append(translate(d, "<a href='#'>"));
                        }

                        buf.append("<div class='action'>");
                        buf.append(translate(d, "<div class='{{ ditem.item_class }} inner'>{{ ditem.title }}</div>"));
                        buf.append("<div class='arrow'></div></div></a>");

                        // Removing ditem after each document keeps one document's fields from
                        // leaking into the next document's template.
                        remove(d, "ditem");
                    }
                }

            } else {

                if (isTrue(d, "item.menu_url")) {
                    String title = Translations.translate("View menu", "lHIViewMenu");
                    buf.append(translate(d, "" + "\t<a href='{{ item.menu_url }}'>\n"));
                    buf.append("" + "\t<div class='action'>\n");
                    buf.append("\t\t<div class='menu inner'>" + title + "</div>\n");
                    buf.append("" + "\t\t<div class='arrow'></div>\n"
                            + "\t</div>\n"
                            + "\t</a>\n"
                    );

                }

                if (isTrue(d, "item.pdf_url")) {
                    // The timetable link reuses the "menu" class, so it shows the same icon as the
                    // menu row.
                    String title = Translations.translate("View timetable", "lHIViewSchdule");
                    buf.append(translate(d, "<a href='{{ item.pdf_url }}'>"));
                    buf.append("<div class='action'>");
                    buf.append("    <div class='menu inner'>" + title + "</div>");
                    buf.append("    <div class='arrow'></div></div></a>");
                }

                if (isTrue(d, "item.treatment_url")) {
                    String title = Translations.translate("View treatment menu", "lHIViewTreatmentMenu");
                    buf.append(translate(d, "<a href='{{ item.treatment_url }}'>"));
                    buf.append("<div class='action'>");
                    buf.append("    <div class='menu inner'>" + title + "</div>");
                    buf.append("    <div class='arrow'></div></div></a>");
                }
            }

            if (isTrue(d, "item.booking_iframe")) {
                String title = Translations.translate("Book online", "lActionBookOnline");
                // Jumps to the book-online heading written after the content, where the iframe
                // itself is inserted.
                buf.append("" + "\t<a href='#book-online'>\n"
                        + "\t<div class='action'>\n");
                buf.append("\t\t<div class='booknow inner'>" + title + "</div>\n");
                buf.append("" + "\t\t<div class='arrow'></div>\n"
                        + "\t</div>\n"
                        + "\t</a>\n"
                );
            }

            if (isTrue(d, "item.phone")) {
                String title = Translations.translate("Call", "lHICallPhoneNumber");
                buf.append(translate(d, "" + "\t<a href='tel:{{ item.phone }}'>\n"));
                buf.append("" + "\t<div class='action'>\n");
                // The translated label and the phone number share one row; the number is also the
                // tel: target above.
                buf.append(translate(d, "" + "\t\t<div class='phone inner'>" + title + " {{ item.phone }}</div>\n"));
                buf.append("" + "\t\t<div class='arrow'></div>\n"
                    + "\t</div>\n"
                    + "\t</a>\n"
                );
            }

            if (isTrue(d, "item.email")) {
                buf.append(translate(d, "" + "\t<a href='mailto:{{ item.email }}'>\n"));
                buf.append("" + "\t<div class='action'>\n");
                buf.append(translate(d, "" + "\t\t<div class='email inner'>Email to find out more {{ item.email }}</div>\n"));
                buf.append("" + "\t\t<div class='arrow'></div>\n"
                    + "\t</div>\n"
                    + "\t</a>\n"
                );
            }

            // The map link is written only for accurate locations and only outside map mode, where
            // no map is already on screen.
            if (! isTrue(d, "item.inaccurate") && !this.isMapMode) {
                String title = Translations.translate("View location on map", "lHIViewLocationOnMap");
                buf.append(translate(d, "" + "\t<a href='damhamiltonisland2014://go/map/{{ item.guid }}/'>\n"));
                buf.append("" + "\t<div class='action'>\n");
                buf.append("" + "\t\t<div class='map inner'>" + title + "</div>\n");
                buf.append("" + "\t\t<div class='arrow'></div>\n"
                    + "\t</div>\n"
                    + "\t</a>\n"
                );
            }

            String fav = Translations.translate("Add to favourites", "lHIAddToFavourites");
            // Both favourite blocks are always written; the CSS and the body "favourite" class
            // decide which is visible, and the onclick handlers flip that class at once while the
            // link is followed.
            buf.append("<div class='favourites-add'>");
            buf.append(translate(d, "\t<a href='damhamiltonisland2015://go/fadd/{{ item.guid }}/' onclick='favourites_js.add()'>\n"));
            buf.append("\t<div class='action'>\n");
            buf.append("\t\t<div class='favourites inner'>" + fav + "</div>\n");
            buf.append("\t\t<div class='arrow'></div>\n\t</div>\n\t</a>\n\t</div>\n");

            String dis_fav = Translations.translate("Remove from favourites", "lHIRemoveFromFavourites");
            buf.append("<div class='favourites-remove'>");
            buf.append(translate(d, "\t<a href='damhamiltonisland2015://go/fremove/{{ item.guid }}/' onclick='favourites_js.remove()'>\n"));
            buf.append("\t<div class='action'>\n");
            buf.append("\t\t<div class='favourites inner'>" + dis_fav + "</div>\n");
            buf.append("\t\t<div class='arrow'></div>\n\t</div>\n\t</a>\n\t</div>\n");

            if (isTrue(d, "item.video")) {
                String title = Translations.translate("Watch video", "lHIWatchVideo");
                buf.append(translate(d, "<a href='{{ item.video }}'>"));
                buf.append("<div class='action'>");
                buf.append("    <div class='video inner'>" + title + "</div>");
                buf.append("    <div class='arrow'></div></div></a>");
            }

            /*
             *  location specific action items
             */

            String title = location.getString("otitle", location.getTitle());
            // The shuttle rows depend on the location's otitle value, falling back to its title,
            // matching one of two exact names.
            if (StringHelper.isSame(title, "Shuttle Bus") || StringHelper.isSame(title, "Free Island Shuttle")) {
                String buses = Translations.translate("Island Shuttle timetable", "lHIShuttleBusTimetable");
                buf.append("" + "\t<a href='damhamiltonisland2015://go/shuttle/'>\n"
                        + "\t<div class='action'>\n");
                buf.append("\t\t<div class='bus inner'>" + buses + "</div>\n");
                buf.append("" + "\t\t<div class='arrow'></div>\n"
                        + "\t</div>\n"
                        + "\t</a>\n"
                );

                String track = Translations.translate("Track My Shuttle", "lHITrackMyShuttleShort");
                buf.append("" + "\t<a href='https://trackmyshuttle.com/a/hamilton/q'>\n"
                        + "\t<div class='action'>\n");
                buf.append("\t\t<div class='bus inner'>" + track + "</div>\n");
                buf.append("" + "\t\t<div class='arrow'></div>\n"
                        + "\t</div>\n"
                        + "\t</a>\n"
                );
            }

            /*
             *  documents
             */

            if (documents != null) {
                // Second pass over the same documents, this time writing only those positioned
                // "bottom", below the fixed action rows.
                for (JSONObject doc: ItemJSON.iterateJSONObject(documents)) {
                    String position = expandVariable(doc, "position");
                    if (! StringHelper.isSame(position, "bottom")) continue;

                    put(d, "ditem", doc);
                    if (isTrue(doc, "pdf_url")) {
                        buf.append(translate(d, "<a href='{{ ditem.pdf_url }}'>"));

                    } else if (isTrue(doc, "url")) {
                        buf.append(translate(d, "<a href='{{ ditem.url }}'>"));

                    } else if (isTrue(doc, "booking_url")) {
                        buf.append(translate(d, "<a href='{{ ditem.booking_url }}'>"));

                    } else {
                        buf.append(translate(d, "<a href='#'>"));
                    }

                    buf.append("<div class='action'>");
                    buf.append(translate(d, "<div class='{{ ditem.item_class }} inner'>{{ ditem.title }}</div>"));
                    buf.append("<div class='arrow'></div></div></a>");

                    remove(d, "ditem");
                }
            }

            /*
             *	title
             */

            if (isTrue(d, "item.structured.title")) {
                buf.append("" + "\t\t<div class='action title'>\n");
                buf.append(translate(d, "" + "\t\t\t<div>{{ item.structured.title }}</div>\n"));
                buf.append("" + "\t\t</div>\n");
                buf.append("" + "\t\t\t<div class='content'>\n");

                if (StringHelper.isNotEmpty(ItemJSON.getString(d, "item.content", null))) {
                    buf.append(translate(d, "" + "\t\t\t\t{{ item.content|safe }}\n"));
                }


            } else {
                buf.append("" + "\t<div class='content'>\n");
                buf.append(translate(d, "" + "\t\t<h1>{{ item.title }}</h1>\n"));
                buf.append(translate(d, "" + "\t\t{{ item.content|safe }}\n"));
            }

            if (isTrue(d, "item.booking_iframe")) {
                // The id book-online matches the anchor of the Book online action written above.
                buf.append("<h3 id='book-online'>" + Translations.translate("Book online", "lActionBookOnline") + "</h3>");
                buf.append("<div style='margin-left: 10px'>");
                // The iframe markup is inserted unescaped through |safe so it renders as an
                // iframe.
                buf.append(translate(d, "{{ item.booking_iframe|safe }}"));
                buf.append("</div>");
            }
            // Closes the content div opened in either branch above.
            buf.append("" + "\t\t\t</div>\n");

            /*
             *  finally additional links - treated as highlighted sections
             */

            List<JSONObject> links = arrayOfObject(d, "item.structured.links");
            // Links with a guid become tappable rows into another location; links without one
            // become plain title bars. The link entry is removed after each so it cannot carry
            // into the next.
            for (JSONObject link: links) {
                put(d, "link", link);
                if (isTrue(d, "link.guid")) {
                    buf.append(translate(d, "<a href='damhamiltonisland2014://go/location/{{ link.guid }}/'>"));
                    buf.append(translate(d, "" + "\t\t<div class='action'>\n"));
                    buf.append(translate(d, "" + "\t\t\t<div>{{ link.title }}</div>\n"));
                    buf.append("" + "\t\t\t<div class='arrow'></div>\n"
                        + "\t\t</div>\n"
                    );
                    buf.append(translate(d, "</a>"));
                } else {
                    buf.append("" + "\t\t<div class='action title'>\n");
                    buf.append(translate(d, "" + "\t\t\t<div>{{ link.title }}</div>\n"));
                    buf.append("" + "\t\t</div>\n");
                }

                remove(d, "link");
            }

            /*
             *  hours
             */

            if (! hours.isEmpty()) {
                String hoursTitle = Translations.translate("Opening Hours", "lHIOpeningHours");
                // The id id_hours is the target of the Opening Hours action near the top of the
                // page.
                buf.append("" + "\t\t<div id='id_hours' class='hours header'>\n"
                    + "\t\t\t<div class='inner'>\n");
                    buf.append("" + "\t\t\t\t" + hoursTitle + "\n");
                buf.append("" + "\t\t\t</div>\n"
                    + "\t\t</div>\n"
                );

                // Each hours row is exposed to its template as witem and removed afterwards, so
                // the What's On loop below starts with no witem present.
                for (JSONObject witem: hours) {
                    put(d, "witem", witem);

                    buf.append("" + "\t\t<div class='hours item'>\n"
                        + "\t\t\t<div class='when'>\n");
                        buf.append(translate(d, "" + "\t\t\t\t{{ witem.summary }}\n"));
                    buf.append("" + "\t\t\t</div>\n"
                        + "\t\t\t<div class='title'>\n");
                        buf.append(translate(d, "" + "\t\t\t\t{{ witem.title|safe }}\n"));
                    buf.append("" + "\t\t\t</div>\n"
                        + "\t\t\t<div style='clear: both'></div>\n"
                        + "\t\t</div>\n"
                    );

                    remove(d, "witem");
                }
            }

            /*
             *	whats on
             */

            if (! whatson.isEmpty()) {
                // over_js.unhide resets every element with class "over" to "whatson item", which
                // drops the hiding rule, then hides the Show More row.
                buf.append("" + "<script type='text/javascript'>console.log('HI');</script>\n"
                        + "<script type='text/javascript'>" + "\n"
                        + "over_js = {" + "\n"
                        + "    unhide: function() {" + "\n"
                        + "    alert('start');" + "\n"
                        + "        var elements = document.getElementsByClassName('over');" + "\n"
                        + "    alert('elements:' + elements.length);" + "\n"
                        + "        for (var ei = 0; ei < elements.length; ei++) {" + "\n"
                        + "            var element = elements[ei];" + "\n"
                        + "            element.className = 'whatson item';" + "\n"
                        + "        }" + "\n"
                        + "    alert('middle');" + "\n"
                        + "" + "\n"
                        + "        document.getElementById('show-over').style.display = 'none';" + "\n"
                        + "    alert('bd');" + "\n"
                        + "    }" + "\n"
                        + "};" + "\n"
                        + "</script>" + "\n"
                );

                String whatsonTitle = Translations.translate("What's On", "lHIWhatsOn");
                buf.append("" + "\t\t<div class='whatson header'>\n"
                        + "\t\t\t<div class='inner'>\n");
                buf.append("\t\t\t\t" + whatsonTitle + "\n");
                buf.append("" + "\t\t\t</div>\n"
                    + "\t\t</div>\n"
                );

                for (JSONObject witem: whatson) {
                    put(d, "witem", witem);

                    // witem.over expands to "over" for hidden rows and to an empty string
                    // otherwise, adding the extra class only where it was set.
                    buf.append(translate(d, "" + "\t\t<div class='whatson item {{ witem.over }}'>\n"));
                    buf.append("" + "\t\t\t<div class='when' style='margin-right: 15px'>\n");
                        // Rendered with |safe so the <br> inside the summary survives.
                        buf.append(translate(d, "" + "\t\t\t\t{{ witem.summary|safe }}\n"));
                    buf.append("" + "\t\t\t</div>\n"
                        + "\t\t\t<div class='title'>\n");
                        buf.append(translate(d, "" + "\t\t\t\t{{ witem.title }}\n"));
                    buf.append("" + "\t\t\t</div>\n"
                        + "\t\t\t<div style='clear: both'></div>\n"
                        + "\t\t</div>\n"
                    );

                    remove(d, "witem");
                }

                // Show More appears only when at least one row was tagged "over", either for being
                // four or more days away or for falling past the sixth row.
                if (hasOver) {
                    String show = Translations.translate("Show More", "lHIShowMore");
                    buf.append("<a href='javascript:over_js.unhide()'>" + "\n"
                            + "    <div class='action' id='show-over'>" + "\n");
                    buf.append("        <div style='text-align: center'>" + show + "</div>" + "\n");
                    buf.append("    </div>" + "\n"
                            + "</a>" + "\n"
                    );
                }
            }
        }

        // Closes the id_core div opened at the start of the body.
        buf.append("" + "</div>\n");

        /*
         *	audio - at end
         */

        if (isTrue(d, "item.audio")) {
            // Prefers a local file from the download provider for the audio URL, escaped with the
            // same u2h escaping used for placeholders. When no local file is available it uses the
            // remote URL; the element id id_audio is what audio_js binds to.
            String url = expandVariable(d, "item.audio");
            String fileURL = HIDownloadProvider.instance().fileURLForAudioURL(url);
            if (StringHelper.isNotEmpty(fileURL)) {
                buf.append("" + "<audio src='" + StringHelper.u2h(fileURL) + "' controls='controls' id='id_audio'></audio>\n");
            } else {
                buf.append(translate(d, "" + "<audio src='{{ item.audio }}' controls='controls' id='id_audio'></audio>\n"));
            }
        }

        buf.append("" + "</body>\n"
                + "</html>\n"
        );

        return buf.toString();
    }

    /**
     * Replaces each "{{ key }}" in body with the expanded value of key from d and copies the
     * surrounding text unchanged. The pattern needs exactly one space inside each brace pair;
     * "{{key}}" is left as is. For "<h1>{{ item.title }}</h1>" the text before the match is
     * copied, the match becomes the escaped title, and the closing tag is appended at the end.
     * Keys that expand to empty add nothing.
     */
    String translate(JSONObject d, String body) {
        StringBuffer buf = new StringBuffer();
        // The shared pattern is non-greedy and DOTALL, so each match ends at the first closing
        // braces and may span line breaks.
        Matcher matcher = ActivityHIDetail.pattern.matcher(body);

        int pos = 0;
        while (matcher.find()) {
            String original = body.substring(pos, matcher.start());
            buf.append(original);
            // pos marks the end of the last match, so the next loop iteration, or the tail append
            // below, copies only the unmatched text after it.
            pos = matcher.end();

            /*
             *  includes any filters (expandVariable can handle it)
             */

            String replace = StringHelper.strip(matcher.group(1));
            // The key may still carry a filter such as "|safe", which expandVariable strips and
            // honours.
            replace = expandVariable(d, replace);
            if (StringHelper.isNotEmpty(replace)) buf.append(replace);
        }

        if (pos < body.length()) buf.append(body.substring(pos));

        return buf.toString();
    }

    /**
     * Looks up a dotted key such as "item.structured.title" by letting ItemJSON find the parent
     * object and the last key segment, then reading that segment from it. Returns null for a null
     * d, a missing parent, or a JSONException from the final read.
     */
    Object get(JSONObject d, String key) {
        if (d == null) return null;

        JSONObject parent = ItemJSON.navigateTo(d, key);
        String tail = ItemJSON.tailKey(key);

        if (parent == null) return null;

        try {
            return parent.get(tail);
        }
        catch (JSONException e) {

            /*
             *  don't care
             */

            return null;
        }
    }

    /**
     * Resolves a key to display text. Strings and numbers become their string form; null,
     * booleans, objects and arrays become an empty string. Unless a filter was given the result is
     * escaped with u2h. For "item.content|safe" the filter is cut off, "item.content" is looked up
     * and returned raw.
     */
    String expandVariable(JSONObject d, String key) {
        /*
         *  any filter after '|' returns the raw value, otherwise it is html escaped
         */

        boolean pure = false;
        // The check needs the '|' after the first character; a key starting with '|' is looked up
        // as written, with its filter, and is escaped.
        if (key.indexOf('|') > 0) {
            // Removes everything from the first '|' to the end, so any filter name, not just
            // "safe", turns escaping off.
            key = key.replaceAll("\\|.*$", "");
            pure = true;
        }
        Object sub = get(d, key);

        String value = "";
        if (sub == null) {
            /*
             *  ignore
             */
        } else if (sub instanceof String) {
            value = sub.toString();
        } else if (sub instanceof Number) {
            value = sub.toString();
        }

        if (pure) return value;

        value = StringHelper.u2h(value);

        return value;
    }

    /**
     * Template-style truth test on a key's value: non-empty strings, true booleans, non-zero
     * numbers and non-empty JSON objects or arrays count as true. Missing keys and any other type
     * are false.
     */
    boolean isTrue(JSONObject d, String key) {
        Object sub = get(d, key);

        if (sub == null) {
            return false;
        } else if (sub instanceof String) {
            return StringHelper.isNotEmpty(sub.toString());
        } else if (sub instanceof Boolean) {
            return (Boolean)sub;

        } else if (sub instanceof Integer) {
            // Integers are compared exactly; other numbers go through floatValue, so for example
            // 0.0 is false and 0.5 is true.
            return ((Integer)sub) != 0;

        } else if (sub instanceof Number) {
            return ((Number)sub).floatValue() != 0;

        } else if (sub instanceof JSONObject) {
            return ((JSONObject)sub).length() != 0;

        } else if (sub instanceof JSONArray) {
            return ((JSONArray)sub).length() != 0;
        }

        return false;
    }

    /**
     * Returns the JSON objects at a key as a new list, never null. A missing key or a non-array
     * value gives an empty list, and array entries that getJSONObject rejects with a JSONException
     * are skipped.
     */
    ArrayList<JSONObject> arrayOfObject(JSONObject d, String key) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();

        Object sub = get(d, key);

        if (sub instanceof JSONArray) {
            JSONArray array = (JSONArray) sub;
            for (int ai = 0; ai < array.length(); ai++) {
                try {
                    list.add(array.getJSONObject(ai));
                }
                catch (JSONException e) {
                    // ignore
                }
            }
        }

        return list;
    }

    /**
     * Stores a child object in d under key. A null d, key or value only logs at debug level and
     * stores nothing, so a loop that puts a null item leaves any earlier entry under that key in
     * place. JSON errors are logged and ignored.
     */
    void put(JSONObject d, String key, JSONObject value) {

        if (d == null) {
            LogHelper.debug(true, this, "put", "unexpected null", "d=", d);
            return;
        }

        if (key == null) {
            LogHelper.debug(true, this, "put", "unexpected null", "key=", key);
            return;
        }

        if (value == null) {
            LogHelper.debug(true, this, "put", "unexpected null", "child=", value);
            return;
        }

        try {
            d.put(key, value);
        }
        catch (JSONException e) {
            /*
             *  don't care
             */

            LogHelper.error(true, this, "unexpected exception (ignoring)", e);
        }
    }

    /**
     * Same guarded store as the object version, for JSON arrays.
     */
    void put(JSONObject d, String key, JSONArray value) {

        if (d == null) {
            LogHelper.debug(true, this, "put", "unexpected null", "d=", d);
            return;
        }

        if (key == null) {

            LogHelper.debug(true, this, "put", "unexpected null", "key=", key);
            return;
        }

        if (value == null) {
            LogHelper.debug(true, this, "put", "unexpected null", "child=", value);
            return;
        }

        try {
            d.put(key, value);
        }
        catch (JSONException e) {
            /*
             *  don't care
             */

            LogHelper.error(true, this, "unexpected exception (ignoring)", e);
        }
    }

    /**
     * Deletes key from d, used after each looped template so its scratch entry does not reach
     * later templates. Null inputs only log, and any exception from the removal is logged and
     * ignored.
     */
    void remove(JSONObject d, String key) {
        if (d == null) {
            LogHelper.debug(true, this, "put", "unexpected null", "d=", d);
            return;
        }

        if (key == null) {

            LogHelper.debug(true, this, "put", "unexpected null", "key=", key);
            return;
        }

        try {
            d.remove(key);
        }
        catch (Exception e) {
            /*
             *  don't care
             */

            LogHelper.error(true, this, "unexpected exception (ignoring)", e);
        }
    }
}
