/*
 * Wraps the app's JSON configuration, loaded once from a raw resource in the constructor, and
 * turns its keys into typed settings for the UI: colors, text styles, URIs, a default map box,
 * augmented-reality tuning and tab lookup. The constructed object is published in the static
 * instanceApp, which the static helpers and the destination checks read, so an App must be
 * constructed before any of them is called. Colors are read lazily and cached in static fields
 * that start at a marker value, and several color getters fall back to the text color. Destination
 * ID comparisons select per-destination behavior, including the publication lookups and the drawer
 * class to build.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings.Secure;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvito.clients.FKDrawer;
import com.syvito.common.AbstractApp;
import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

import java.io.InputStream;

public class App extends AbstractApp
{
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static App instanceApp;

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public App(Context context) {
		// The configuration comes from R.raw.app; if it cannot be parsed the constructor returns
		// early, leaving no data set and instanceApp untouched.
		InputStream inputStream = context.getResources().openRawResource(R.raw.app);
		JSONObject appd = DABIO.loadJSONObjectFromInputStream(inputStream);
		if (appd == null) { System.err.println("App.App: appd is null -- THINGS IS WRONG"); return; }
		this.setD(appd);
		// Only the first successful construction becomes instanceApp; a later instance keeps its
		// own data, but the static helpers go on reading the first.
		if (instanceApp != null) {
			System.err.println("AbstractApp: serious error - bundle has already been created");
		} else {
			instanceApp = this;
		}
	}

	public static final String DESTINATION_NSHAWAII = "nshawaii";
	public static final String DESTINATION_NTHAWAII = "nthawaii";
	public static final String DESTINATION_EMERALDCOAST = "emeraldcoast";
	public static final String DESTINATION_CAPEBRETONARTISAN = "capebretonartisan";
	public static final String DESTINATION_SASKATCHEWAN = "saskatchewan";

	/**
	 * Two destination IDs count as this destination; like the other checks it dereferences
	 * instanceApp, so it needs a constructed App.
	 */
	public static boolean isDestination_nshawaii() {
		return StringHelper.isSame(instanceApp.getDestinationID(), DESTINATION_NSHAWAII) || StringHelper.isSame(instanceApp.getDestinationID(), DESTINATION_NTHAWAII);
	}

	public static boolean isDestination_emeraldcoast() {
		return StringHelper.isSame(instanceApp.getDestinationID(), DESTINATION_EMERALDCOAST);
	}

	public static boolean isDestination_capebretonartisan() {
		return StringHelper.isSame(instanceApp.getDestinationID(), DESTINATION_CAPEBRETONARTISAN);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// marker meaning "no color configured yet"
	private static final int UNKNOWN_COLOR = 2023751679;

	private static boolean lbdComputed;
	private static Drawable lbdDrawable;
	/**
	 * These caches are static, so the first value resolved is shared by every instance for the
	 * life of the process; a cache still equal to UNKNOWN_COLOR is read again from the
	 * configuration on the next call.
	 */
	private static int     backgroundColor = UNKNOWN_COLOR;
	private static int     textColor = UNKNOWN_COLOR;
	private static int     titleColor = UNKNOWN_COLOR;
	private static int     summaryColor = UNKNOWN_COLOR;
	private static int     distanceColor = UNKNOWN_COLOR;

	// alternating row colors used by customizeListView
	private int[] colors = {Color.argb(255, 10, 167, 248), Color.argb(255, 16, 114, 197)};

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public int getBackgroundColor() {
		// The fallback key is consulted when the first key is missing or yields the marker value.
		// If neither key is configured, black is used.
		if (backgroundColor == UNKNOWN_COLOR) {
			backgroundColor = getColorWithKey("droid.backgroundColor", UNKNOWN_COLOR);
			if (backgroundColor == UNKNOWN_COLOR) {
				backgroundColor = getColorWithKey("chromed.backgroundBottomColor", Color.BLACK);
			}
		}
		return backgroundColor;
	}

	public Drawable getListBackgroundDrawable() {
		if (!lbdComputed && DAB.instance.isUnpacked()) {
			lbdComputed = true;
		}
		return lbdDrawable;
	}

	/**
	 * Applies only to the isBF destination: rows alternate between the two colors by row modulo 2,
	 * so row 0 gets colors[0] and row 3 gets colors[1].
	 */
	public void customizeListView(int row, View view, ViewGroup parent) {
		if (this.isBF()) {
			view.setBackgroundColor(colors[row % colors.length]);
		}
	}

	public int getTextColor() {
		if (textColor == UNKNOWN_COLOR) {
			textColor = getColorWithKey("droid.textColor", Color.WHITE);
		}
		return textColor;
	}

	/**
	 * Defaults to the text color, so this call also resolves and caches getTextColor first; the
	 * summary and distance colors work the same way.
	 */
	public int getTitleColor() {
		if (titleColor == UNKNOWN_COLOR) {
			titleColor = getColorWithKey("droid.titleColor", getTextColor());
		}
		return titleColor;
	}

	public int getSummaryColor() {
		if (summaryColor == UNKNOWN_COLOR) {
			summaryColor = getColorWithKey("droid.summaryColor", getTextColor());
		}
		return summaryColor;
	}

	public int getDistanceColor() {
		if (distanceColor == UNKNOWN_COLOR) {
			distanceColor = getColorWithKey("droid.distanceColor", getTextColor());
		}
		return distanceColor;
	}

	/**
	 * Reads an array of 0..1 component values in red, green, blue, optional alpha order and scales
	 * each by 255 with truncation; for example [1.0, 0.5, 0.0] gives alpha 255, red 255, green
	 * 127, blue 0. A missing key or an array shorter than three gives defaultValue, and entries
	 * past the fourth are ignored.
	 */
	public int getColorWithKey(String key, int defaultValue) {
		JSONArray arrayOfDouble = navigateToArray(key);
		if (arrayOfDouble == null) { return defaultValue; }
		if (arrayOfDouble.length() >= 4) {
			// Alpha sits at index 3 but is the first argument of Color.argb; a non-numeric entry
			// falls back to the getDouble default, 1.0 for alpha and 0.0 for the others.
			return Color.argb((int)(ItemJSON.getDouble(arrayOfDouble, 3, 1.0) * 255), (int)(ItemJSON.getDouble(arrayOfDouble, 0, 0.0) * 255), (int)(ItemJSON.getDouble(arrayOfDouble, 1, 0.0) * 255), (int)(ItemJSON.getDouble(arrayOfDouble, 2, 0.0) * 255));
		} else if (arrayOfDouble.length() == 3) {
			return Color.argb(255, (int)(ItemJSON.getDouble(arrayOfDouble, 0, 0.0) * 255), (int)(ItemJSON.getDouble(arrayOfDouble, 1, 0.0) * 255), (int)(ItemJSON.getDouble(arrayOfDouble, 2, 0.0) * 255));
		} else {
			return defaultValue;
		}
	}

	/**
	 * Matching is exact and case-sensitive; a missing key reads as the empty string, which, like
	 * any other unrecognized word, returns the caller's textStyle.
	 */
	public int getTextStyleWithKey(String key, int textStyle) {
		String style = this.getString(key, "");
		if (style.equals("bold")) return Typeface.BOLD;
		if (style.equals("italic")) return Typeface.ITALIC;
		if (style.equals("normal")) return Typeface.NORMAL;
		return textStyle;
	}

	/**
	 * A missing key makes getString return its null default; a NullPointerException raised while
	 * parsing is turned into a null result instead of propagating.
	 */
	public Uri getUriWithKey(String key) {
		try {
			return Uri.parse(getString(key, null));
		} catch (NullPointerException ex) {
			return null;
		}
	}

	public JSONArray getAppTabs() {
		return this.getJSONArray("app_tabs");
	}

	/**
	 * Uses padMapBox only when it holds exactly four entries, with entries 0 and 1 building the
	 * first LL and entries 2 and 3 the second; any other length, or a missing key, uses the fixed
	 * pair below.
	 */
	public LLBox defaultBox() {
		LLBox resultLLB = new LLBox();
		JSONArray box = navigateToArray("padMapBox");
		if (box != null && box.length() == 4) {
			resultLLB.addLL(new LL(ItemJSON.getDouble(box, 0, 0.0), ItemJSON.getDouble(box, 1, 0.0)));
			resultLLB.addLL(new LL(ItemJSON.getDouble(box, 2, 0.0), ItemJSON.getDouble(box, 3, 0.0)));
		} else {
			resultLLB.addLL(new LL(-20.31662, 148.89153));
			resultLLB.addLL(new LL(-20.38776, 149.02920));
		}
		return resultLLB;
	}

	public boolean detailActivityAllowRotate() {
		// Reads the same key twice, once for the debug log and once for the result; both reads
		// default to true.
		LogHelper.debug(true, this, "droid.DetailActivity.allowRotate=", this.getBoolean("droid.DetailActivity.allowRotate", true));
		return this.getBoolean("droid.DetailActivity.allowRotate", true);
	}

	public boolean detailActivityShowHeader() {
		return this.getBoolean("droid.DetailActivity.showHeader", true);
	}

	public boolean hasSMFacebook() {
		return getBoolean("smFacebookEnabled", false);
	}

	public boolean hasSMTwitter() {
		return getBoolean("smTwitterEnabled", false);

	}

	public boolean hasSMComment() {
		return getBoolean("smCommentEnabled", false);
	}

	/**
	 * The result has one slot per array entry, and an entry that getString rejects becomes null
	 * there; the defaults array is returned as given only when the key is absent.
	 */
	public String[] getAsStringArray(String key, String[] defaults) {
		JSONArray jsonArray = navigateToArray(key);
		if (jsonArray == null) return defaults;
		String[] results = new String[jsonArray.length()];
		for (int ui = 0; ui < jsonArray.length(); ui += 1) {
			try {
				results[ui] = jsonArray.getString(ui);
			} catch (JSONException e) {
				results[ui] = null;
			}
		}
		return results;
	}

	public boolean useMapRoutes() {
		return getBoolean("useMapRoutes", false);
	}

	public boolean showIconColumn() {
		return getBoolean("droid.showIconColumn", true);
	}

	public void setupListView(ListView listView) {

		if (listView == null) return;

		// A cache color hint of 0 is transparent, so scrolling does not paint a solid color over
		// the custom background.
		listView.setCacheColorHint(0);

		// The divider is replaced, 1 pixel high, only when droid.dividerColor is configured;
		// otherwise the list keeps its existing divider.
		int dividerColor = getColorWithKey("droid.dividerColor", UNKNOWN_COLOR);
		if (dividerColor != UNKNOWN_COLOR) {
			listView.setDivider(new ColorDrawable(dividerColor));
			listView.setDividerHeight(1);
		}

		setupBackgroundView(listView);
	}

	public void setupBackgroundView(View view) {

		if (view == null) return;

		// Precedence is droid.listBackgroundColor, then the cached app background color with its
		// own fallbacks; the view is left untouched only if the resolved value equals the marker.
		int backgroundColor = getColorWithKey("droid.listBackgroundColor", UNKNOWN_COLOR);
		if (backgroundColor == UNKNOWN_COLOR) {
			backgroundColor = instanceApp.getBackgroundColor();
		}
		if (backgroundColor != UNKNOWN_COLOR) {
			view.setBackgroundColor(backgroundColor);
		}
	}

	public boolean isMetric() {
		return getBoolean("useMetric", false);
	}

	public static boolean isEmulator(Context context) {
		String android_id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		if (android_id == null) { // ANDROID_ID is null in emulator
			return true;
		} else if (android_id.compareToIgnoreCase("9774D56D682E549C") == 0) { // ANDROID_ID seems to be fixed for android emulator?
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires both the configuration flag and isARSupported, so a device lacking the needed
	 * features never enables it, even when it is configured.
	 */
	public boolean augmentedRealityEnabled() { return ItemJSON.getBoolean(this.getD(), "augmentedRealityEnabled", false) && isARSupported(); }
	public boolean sensorSimulatorEnabled() { return this.getBoolean("sensorSimulatorEnabled", false); }

	/**
	 * Defaults are a range of 6400 (160 * 40), a fixed inclination angle of -90 and a slew factor
	 * of 11; these getters read the configuration on every call with no caching.
	 */
	public double   getArRangeMax() { return ItemJSON.getDouble(this.getD(), "arRangeMax", 160.0 * 40); }
	public boolean  isArFixInclincation() { return ItemJSON.getBoolean(this.getD(), "arFixInclination", false); }
	public double   getArFixInclinationAngle() { return ItemJSON.getDouble(this.getD(), "arFixInclinationAngle", -90.0); }
	public boolean  showCompass() { return ItemJSON.getBoolean(this.getD(), "arShowCompass", false); }
	public boolean  showInclination() { return ItemJSON.getBoolean(this.getD(), "arShowInclination", false); }
	public double   getArSlewFactor() { return ItemJSON.getDouble(this.getD(), "arSlewFactor", 11.0); }

	public boolean  getArFixViewInclination() { return ItemJSON.getBoolean(this.getD(), "arFixViewInclination", false); }
	public double   getArFixViewInclinationValue() { return ItemJSON.getDouble(this.getD(), "arFixViewInclinationValue", 3.0); }
	public double   getArDeclination() { return ItemJSON.getDouble(this.getD(), "arDeclination", 70.0); }

	/**
	 * Checks in order: no known location gives false, an emulator gives true without any feature
	 * checks, and otherwise the device must report camera, location and compass features; any
	 * exception along the way is logged and yields false.
	 */
	public static boolean isARSupported() {
		try {
			if (!DABLL.instance.isLocationKnown()) return false;
			if (isEmulator(DAB.context)) return true;
			PackageManager pm = DAB.context.getPackageManager();
			return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
				   pm.hasSystemFeature(PackageManager.FEATURE_LOCATION) &&
				   pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
		} catch (Exception ex) {
			// This really should NEVER happen
			LogHelper.error(true, App.class, "highly unexpected exception", "x=", ex);
			return false;
		}
	}

	/**
	 * Any orientation other than landscape, including an undefined one, is reported as "PORTRAIT".
	 */
	public static String orientation() {
		int orientation = DAB.context.getResources().getConfiguration().orientation;
		return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? "LANDSCAPE" : "PORTRAIT";
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public JSONObject getTabByTitle(String title) { return getTabByTitleId(title, null); }

	/**
	 * Returns the first tab in app_tabs that is enabled (a missing enabled flag counts as true)
	 * and matches both filters, where a null title or id matches anything; for example
	 * getTabByTitle("Map") skips a disabled "Map" tab and returns the next enabled one titled
	 * "Map". A JSONException while reading ends the search with null, as does finding no match.
	 */
	public JSONObject getTabByTitleId(String title, String id) {
		try {
			JSONArray jsonArray = getAppTabs();
			if (jsonArray == null) { LogHelper.error(true, this, "NO APP TABS?"); return null; }
			for (int index = 0; index < jsonArray.length(); index += 1) {
				JSONObject appTab = jsonArray.getJSONObject(index);
				if (!ItemJSON.getBoolean(appTab, "enabled", true)) continue;
				if (!(title == null || StringHelper.isSame(ItemJSON.getString(appTab, "title", null), title))) continue;
				if (!(id == null || StringHelper.isSame(ItemJSON.getString(appTab, "id", null), id))) continue;
				return appTab;
			}
		} catch (JSONException ex) {
		}
		return null;
	}

	public boolean isOceanside() { return StringHelper.isSame(instanceApp.getDestinationID(), "oceanside2021"); }
	public boolean isBF() { return StringHelper.isSame(instanceApp.getDestinationID(), "battlefords2015"); }
	/**
	 * Three destination IDs map to this check.
	 */
	public boolean isRT() { return StringHelper.isSame(instanceApp.getDestinationID(), "centralcounties") || StringHelper.isSame(instanceApp.getDestinationID(), "centralcountieswinter") || StringHelper.isSame(instanceApp.getDestinationID(), "centralcounties2018"); }
	public boolean isHI() { return StringHelper.isSame(instanceApp.getDestinationID(), "hamiltonisland2015"); }
	public boolean isHIE() { return StringHelper.isSame(instanceApp.getDestinationID(), "hie"); }
	public boolean isFK() { return StringHelper.isSame(instanceApp.getDestinationID(), "floridakeys"); }
	public boolean isPS() { return StringHelper.isSame(instanceApp.getDestinationID(), "palmsprings2019"); }

	// -------------------------------------------------------------------------------------------
	public enum CCDestination { Unknown, CCReflector, CCTelegram, CCAdvance, CCKeyNews };
	/**
	 * Maps four destination IDs to publications; every other ID, including null, is Unknown, which
	 * the per-publication lookups below turn into null.
	 */
	public CCDestination ccDestination() {
		String destinationID = instanceApp.getDestinationID();
		if (StringHelper.isSame(destinationID,"ccreflector")) return CCDestination.CCReflector;
		if (StringHelper.isSame(destinationID,"ccadvance")) return CCDestination.CCAdvance;
		if (StringHelper.isSame(destinationID,"cctelegram")) return CCDestination.CCTelegram;
		if (StringHelper.isSame(destinationID,"cckeynews")) return CCDestination.CCKeyNews;
		return CCDestination.Unknown;
	}

	/**
	 * Each known publication has a fixed short code, and Unknown returns null, so callers outside
	 * these destinations must expect null.
	 */
	public String ccCode() {
		switch (ccDestination()) {
		case CCReflector: return "gdr";
		case CCTelegram: return "rmt";
		case CCAdvance: return "eda";
		case CCKeyNews: return "keys";
		default: return null;
		}
	}

	public boolean isCC() { return ccDestination() != CCDestination.Unknown; }
	public boolean isKeys() { return ccDestination() == CCDestination.CCKeyNews; }

	/**
	 * Like the other per-publication lookups below, the result is a fixed string per destination
	 * and null for Unknown.
	 */
	public String articleFeedURL() {
		switch (ccDestination()) {
		case CCReflector: return "http://www.news-a.example/appfeed";
		case CCTelegram: return "http://www.news-b.example/appfeed";
		case CCAdvance: return "http://www.news-c.example/appfeed";
		case CCKeyNews: return "http://news-d.example/kn.atom";
		default: return null;
		}
	}

	public String breakingFeedURL() {
		switch (ccDestination()) {
		case CCReflector: return "http://www.news-a.example/appfeed?sect=bn";
		case CCTelegram: return "http://www.news-b.example/appfeed?sect=bn";
		case CCAdvance: return "http://www.news-c.example/appfeed?sect=bn";
		case CCKeyNews: return "http://news-d.example/knbn.atom";
		default: return null;
		}
	}

	public String submitNewsURL() {
		switch (ccDestination()) {
		case CCReflector: return "http://dev.news-a.example/app/newstip.php?pub=gdr";
		case CCTelegram: return "http://dev.news-a.example/app/newstip.php?pub=rmt";
		case CCAdvance: return "http://dev.news-a.example/app/newstip.php?pub=eda";
		case CCKeyNews: return "http://dev.news-a.example/app/newstip.php?pub=kwc";
		default: return null;
		}
	}

	public String ccAdURL() {
		switch (ccDestination()) {
		case CCReflector: return "http://dest-a.maker.example/css/dest-a/Splash1136.png";
		case CCTelegram: return "http://dest-b.maker.example/css/dest-b/Splash1136.png";
		case CCAdvance: return "http://dest-c.maker.example/css/dest-c/Splash1136.png";
		case CCKeyNews: return "http://news-e.example/app/kn-app-splash.png";
		default: return null;
		}
	}

	/**
	 * The isFK destination gets FKDrawer, returned through the AppDrawer type; every other
	 * destination gets the base drawer.
	 */
	public AppDrawer configureDrawer(Activity activity) {
		if (isFK()) return new FKDrawer(activity);
		return new AppDrawer(activity);
	}
}
