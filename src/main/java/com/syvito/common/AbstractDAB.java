/*
 * Base class for the data layer that finds, loads and tracks bundled and downloaded data. File
 * lookups try UPDATED_PATH first and fall back to the bundle under getOriginalDir(). Subclasses
 * supply existence checks, image decoding, unpacking and the run, runUpdater and reloadDatabase
 * update cycle. Static fields hold the first-constructed instance, the path strings, the status
 * text, the Context and the count of activity creations in progress.
 */
package com.syvito.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syvito.helper.LogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Top level operations.
 */
public abstract class AbstractDAB implements Runnable {

	static final String DIR_UPDATE = "../SyviTo.update/";
	
	static final String FILE_AGGREGATE = "aggregate.json";

	static final String KEY_APP = "app";
  static final String KEY_LOCATIONS = "locations";
  static final String KEY_THEMES = "themes";

  static final String GROUP_HIDDEN = "hidden";
  static final String GROUP_TOURISM = "tourism";
  static final String GROUP_TRAVELLER = "traveller";
  static final String GROUP_SPONSORED = "sponsored";

  public static final String DESTINATION_FLORIDAKEYS = "floridakeys";
  public static final String DESTINATION_TORONTO = "toronto";

  public static final String LTYPE_COUPON = "coupon";
  public static final String LTYPE_EVENT = "event";
  public static final String LTYPE_LISTING = "listing";
  public static final String LTYPE_PAGE = "page";

  public static final String TTYPE_COUPON = "coupon";
  public static final String TTYPE_REGION = "region";
  public static final String TTYPE_TOUR = "tour";

  public static AbstractDAB instance;

  public static String ORIGINAL_PATH;
  public static String ORIGINAL_LOCATIONS_PATH;
  public static String THEMES_JSON_ORIGINAL;
  public static String LOCATIONS_JSON_ORIGINAL;
  public static String APP_JSON_ORIGINAL;
  public static String CHECKSUM_JSON_ORIGINAL;

  public static String UPDATED_PATH;
  public static String UPDATED_LOCATIONS_PATH;
  public static String THEMES_JSON_UPDATED;
  public static String LOCATIONS_JSON_UPDATED;
  public static String CHECKSUM_JSON_UPDATED;

  public static String UPDATING_PATH;
  public static String UPDATING_LOCATIONS_PATH;
  public static String THEMES_JSON_UPDATING;
  public static String CHECKSUM_JSON_UPDATING;
  public static String ANNOTAIONS_PATH;


	static SimpleDateFormat ymdFormatter;
	public String today;

  /**
   * The first instance created becomes the shared instance.
   */
  protected AbstractDAB() {
    // Later constructions leave instance alone, so it stays on the first object.
    if (instance == null)
      instance = this;
  }

	public static String nowAsDate() {
    // The formatter is created on first use and then reused; its output is a four-digit year,
    // two-digit month and two-digit day joined by hyphens.
    if (ymdFormatter == null)
    	ymdFormatter = new SimpleDateFormat("yyyy-MM-dd");
    return ymdFormatter.format(new Date());
  }

  public boolean IF_LOG = true;
  /**
   * The data is ready for use. 
   *
   */
  public boolean ready = false;

  /**
   * Whether to check for updates.
   */
  public boolean checkForUpdates = true;

 /**
	 * @return true for ready to go
	 */
	public boolean isReady() {
		return ready;
	}

	/**
   * Call this to check for updates -- if available, call runUpdater().
	 * Otherwise, call reloadDatabase()
   */
  @Override
  public abstract void run();

  /**
   * Once an update has been found, call this.
   */
  public abstract void runUpdater();
  /**
   * The DB has been updated, reload it.
   */
  public abstract void reloadDatabase();

  public static void recheckForUpdates() {
    AbstractDABUpdate.recheckForUpdates();
  }

  public File getOriginalFile(String path) {
    File f = new File(getOriginalDir(), path);
    // Existence is tested through the shared instance, not this object, so instance must be set
    // before any lookup; a missing file gives null.
    if (instance.exists(f))
      return f;
    return null;
  }
  public abstract File getOriginalDir();

  public File getUpdatedFile(String path) {
    File f = new File(UPDATED_PATH, path);
    if (instance.exists(f))
      return f;
    return null;
  }

  /**
   * Updated data wins over bundled data. For example, getPath("v", "a.png") first tries
   * UPDATED_PATH/l/v/a.png, then getOriginalDir()/bundle/D/l/v/a.png, and returns null when
   * neither exists.
   */
  public File getCurrentFile(String path) {
    File f = getUpdatedFile(path);
    if (f == null)
      f = getOriginalFile("bundle/D/" + path);
    return f;
  }

  public String getPath(String path) {
    File f = getCurrentFile(path);
    if (f != null)
      return f.toString();
    else
      return null;
  }
  public String getPath(String variant, String path) {
    File f = getCurrentFile("l/" + variant + "/" + path);
    if (f != null)
      return f.toString();
    else
      return null;
  }
  public abstract boolean exists(File f);

  public static class LoadImageParamaters {
    /**
     * These are the values when no limit is set; how they are applied is decided by the subclass's
     * loadImagePath.
     */
    public int maxWidth = -1;
    public boolean anySize = false;
  }

  public abstract Object loadImagePath(File path, LoadImageParamaters paramaters);

  public Object loadImagePath(File path) {
    return loadImagePath(path, null);
  }

  public Object loadImage(String path) {
    // getCurrentFile can return null, so loadImagePath receives a null File and null parameters
    // when the image is in neither place.
    return loadImagePath(getCurrentFile(path), null);
  }

  public Object loadImage(String path, LoadImageParamaters paramaters) {
    return loadImagePath(getCurrentFile(path), paramaters);
  }

  public Object loadImage(String filePrefix, String path) {
    // lateUnpack runs with force false before the lookup; here it does nothing, so only an
    // overriding subclass can make files appear at this point.
    lateUnpack(filePrefix, false);
    File f = getCurrentFile("l/" + filePrefix + "/" + path);
    return loadImagePath(f);
  }

  public void lateUnpack(String filePrefix, boolean force) {
  }

	public void updateLocationAndEventDistance() {
		// Recomputes the distance to the user for each location in LocationManager's current list.
		for (Location l : LocationManager.instance().getLocations()) {
			l.updateDistanceUser();
		}
	}

  /** 
   * Status text of the current update.
   */
  public String getUpdateStatus() { return updateStatus; }
  /**
   * Static, so every object shares one status; it starts as "Starting" and becomes null after
   * clearUpdateStatus.
   */
  private static String updateStatus = "Starting";
  public void setUpdateStatus(String newUpdateStatus) {
    LogHelper.debug(true, this, "updateStatus=", newUpdateStatus);
    // The value is stored before the "StatusUpdated" post, so a handler that reads getUpdateStatus
    // gets the new text.
    updateStatus = newUpdateStatus;
    PostHelper.post(null, "StatusUpdated");
  }
  public void clearUpdateStatus() {
    // Null means there is no status
    updateStatus = null;
    PostHelper.post(null, "StatusUpdated");
  }

	public abstract void unpackDatabase(boolean assetChanged);

  public abstract int getPackageVersionCode();

  public boolean isIgnoreUpdates() { return false; }

  public boolean isCheckForUpdates() { return true; }

  public boolean isUnpacked() { return unpacked; }

  public boolean isUnpacking() { return unpacking; }

  public boolean isTerminating() { return false;}

  public boolean unpacked = false;
  /**
   * unpacking starts true and unpacked starts false; in this class they are only read, through
   * isUnpacking and isUnpacked.
   */
  public boolean unpacking = true;

	private boolean pendingReset;

  /** Where is the context to use? **/
  private static Context context;

  /**
   * The Context is static, so setting it through any object changes it for all of them.
   */
  public void setContext(Context c) {
    context = c;
  }

  public Context getContext() {
    return context;
  }

  public void addDataReadyListener(DataChangedListener listener) {
      dataChangedListeners.add(listener);
  }

  public void removeDataReadyListener(DataChangedListener listener) {
      dataChangedListeners.remove(listener);
  }

  public void notifyDataChangedListeners() {
      // Listeners are called from a copy of the list, so a listener can add or remove listeners
      // during its callback without disturbing this loop.
      ArrayList<DataChangedListener> ls = new ArrayList<DataChangedListener>();
      ls.addAll(dataChangedListeners);
      for (DataChangedListener l : ls)
          l.onDataChanged();
  }

  public interface DataChangedListener {
      public void onDataChanged();
  }
  /**
   * A listener added twice is called twice, and each remove takes out one occurrence.
   */
  private ArrayList<DataChangedListener> dataChangedListeners =
      new ArrayList<DataChangedListener>();

  private static int activityCreatingCount = 0;
  static int activityCreatingCount() { return activityCreatingCount; }

/** 
 * startOnCreate() and finishOnResume() bracket the creation of an activity;
 * activityCreatingCount() tells how many creations are in progress.
 */
  public static void startOnCreate(Activity activity, Bundle savedInstanceState) {
    // Each startOnCreate must be matched by exactly one finishOnResume, or the count stays wrong
    // for the rest of the process.
    activityCreatingCount++;
  }
  public static void finishOnResume(Activity activity) {
    activityCreatingCount--;
  }

}
