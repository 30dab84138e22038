/*
 * Sets up the Android side of the bundle singleton. The constructor builds paths keyed by the
 * package version code, deletes the updating and updated folders, and starts a background thread
 * that runs run(). That thread copies the packaged database asset and unzips numbered raw zip
 * resources, each guarded by a marker file. It then merges split files, loads locations and
 * themes, sets ready and notifies listeners, then registers for push and may run the updater.
 * Static helpers share one process-wide map for passing objects through intents, pick the app
 * language and send analytics events to Firebase when the config enables it.
 */
package com.syvito.android;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.syvito.common.AbstractDAB;
import com.syvito.common.DABIO;
import com.syvito.common.DABUpdateDB;
import com.syvito.common.DB;
import com.syvito.common.ImageManager;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Android implementation of the data bundle singleton. It sets up the bundle
 * paths, unpacks the packaged database and zip files, loads the managers and
 * handles analytics and push registration.
 * <p/>
 * <p>
 * Call 'createIfNeeded' as soon as possible.
 */

@SuppressLint("DefaultLocale")
public class DAB extends AbstractDAB implements Runnable {
    /**
     * Holds the last context passed to the constructor; it is static so setupLocale,
     * analyticsStart and the push token callback can reach it without an instance.
     */
    public static Context context = null;
    /**
     * The first run() to reach its end clears this, so removeLegacyFiles happens at most once per
     * process even when reloadDatabase runs the loader again.
     */
    static boolean cleanup_once = true;
    /**
     * Base path without an extension, beside locations.json in the original bundle folder; it is
     * set in the constructor.
     */
    public static String LOCATIONS_JSON_ORIGINAL_BASE = null;

    /**
     * Folder for precached images inside the original bundle folder; it is handed to ImageManager
     * only after locations and themes have loaded.
     */
    public static String PRECACHE_PATH = null;

    /**
     * analyticsStart sets this to true when a tracking ID is configured and back to false whenever
     * the ID is missing.
     */
    public static boolean gUsingAnalytics = false;
    /**
     * Set after the first coordinate is tracked, so analyticsTrackLL sends at most one coordinate
     * per process.
     */
    public static boolean gSentLL = false;
    /**
     * The order of steps matters here: App must exist before the locale is chosen, the locale
     * before DB and translations use it, and every path before the loader thread starts.
     */
    public DAB(Context c) {
        context = c;
        today = DateHelper.isoFormatDate(new Date());

        // A second bundle is refused: it logs and returns before building paths or starting a
        // loader, so the existing instance stays; the static context has already been replaced
        // with c by then.
        if (instance != null && instance != this) {
            LogHelper.error(true, this, "DAB", "serious error - bundle has already been created", "instance=", instance);
            return;
        }

        // instance is published before any manager is created, so code run from the rest of the
        // constructor sees this bundle; ready stays false until the loader thread finishes.
        instance = this; // bootstrapping
        ready = false;

        setUpdateStatus("Creating Managers");
        new App(context);
        // setupLocale reads DAB.context, assigned at the top of the constructor, and App.instance,
        // created on the line above.
        setupLocale(context); // must set it before using it
        // localeLanguage() is null until setupLocale has run, so this line must stay after it.
        DB.instance().setLocale(localeLanguage());
        Translations.load(c);

        LocationManagerDB.instance(); // inject the correct manager
        ThemeManagerDB.instance(); // inject the correct manager
        // The metric setting is read from App, which is why App is created first.
        LocationManagerDB.instance().setMetric(App.instanceApp.isMetric());

        new T(); // fetch translations

        dumpPackageSignatures();

        // Example: version code 42 gives <root>/42/bundle/D/<DID>. Because the code is part of the
        // path, each installed version gets its own tree, and removeLegacyFiles can delete the
        // others by folder name. If the version lookup fails, the segment becomes -1.
        ORIGINAL_PATH = DABIO.buildRootPath("" + getPackageVersionCode(), "bundle", "D", App.instance.getDestinationID()); // <root>/<#code>/bundle/D/<DID>
        DABIO.makeDirectory(ORIGINAL_PATH);
        ORIGINAL_LOCATIONS_PATH = DABIO.buildPath(ORIGINAL_PATH, "l");
        DABIO.makeDirectory(ORIGINAL_LOCATIONS_PATH);

        // Both the updating and the updated folders are deleted at every construction, so an
        // update never resumes from files left by an earlier process.
        UPDATING_PATH = DABIO.buildRootPath("" + getPackageVersionCode(), "updating");
        DABIO.removeDirectory(UPDATING_PATH); // always delete -- start over when updating
        UPDATING_LOCATIONS_PATH = DABIO.buildPath(UPDATING_PATH, "l");

        UPDATED_PATH = DABIO.buildRootPath("" + getPackageVersionCode(), "updated");
        DABIO.removeDirectory(UPDATED_PATH);
        // Updated locations share the updating locations path; nothing here creates a separate "l"
        // folder under UPDATED_PATH.
        UPDATED_LOCATIONS_PATH = UPDATING_LOCATIONS_PATH;

        APP_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "app.json");

        CHECKSUM_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "checksums.json");
        LOCATIONS_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "locations.json");
        LOCATIONS_JSON_ORIGINAL_BASE = DABIO.buildPath(ORIGINAL_PATH, "locations");
        THEMES_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "themes.json");

        // Unlike the bundle paths above, the annotations path is built without the version code.
        ANNOTAIONS_PATH = DABIO.buildRootPath("annotations.json");
        PRECACHE_PATH = DABIO.buildPath(ORIGINAL_PATH, "precache");

        // load everything in the background
        Thread t = new Thread(this);
        // Loading runs off the caller's thread; ready stays false until run() completes.
        t.start();
    }

    /**
     * Stores objects passed through putIntentExtra, keyed by an increasing int; it lives only in
     * this process's memory, and popIntentExtra returns null while it has not been created.
     */
    static private Hashtable intentHashtable = null;
    /**
     * The next key for intentHashtable; it grows by one per put and is never reset.
     */
    static private int count = 0;

    /**
     * Creates the singleton on the first call only; on every call, first or not, the bundle's
     * context is set to c.
     */
    static public void createIfNeeded(Context c) {
        if (instance == null) {
            instance = new DAB(c);
        }
        instance.setContext(c);
    }

    /**
     * Reads versionCode from the package manager and returns -1 when the package name is not
     * found; every path built from it then uses "-1" as the folder name.
     */
    @Override
    public int getPackageVersionCode() {
        try {
            PackageInfo packageInfo;

            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException x) { //
            LogHelper.error(true, DAB.class, "DAB.getPackageVersionCode: unexpected exception -- THIS IS BAD", "x=", x);
        }
        return -1;
    }

    /**
     * Runs the updater on the calling thread. The market version is kept only when the updater
     * reports one, so an earlier non-null value survives a run that returns null.
     */
    @Override
    public void runUpdater() {
        DABUpdateDB d = new DABUpdateDB();
        d.run();
        DABUpdateDB.AndroidMarketVersion v = d.getAndroidMarketVersion();
        if (v != null)
            androidMarketVersion = v;
    }

    private DABUpdateDB.AndroidMarketVersion androidMarketVersion = null; // obtained from the updater above

    public DABUpdateDB.AndroidMarketVersion getAndroidMarketVersion() {
        return (androidMarketVersion);
    }

    /**
     * Ignored while a load is in progress (ready is false), including the first load started by
     * the constructor. Otherwise it marks the bundle not ready and starts run() again with the
     * updater enabled; it is synchronized on this.
     */
    @Override
    public synchronized void reloadDatabase() {
        LogHelper.debug(true, this, "reloadDatabase", "called");
        if (!ready) return;
        ready = false;
        checkForUpdates = true;
        Thread t = new Thread(this);
        t.start();
    }

    @SuppressWarnings("unused")
    private boolean pendingReset = false;

    /**
     * This is the thread spawned at startup that actually makes the DAB ready
     * for business. We do all our manager loading here, and then send the
     * "notifyDataChangedListeners()" to indicate its all set.
     */
    @Override
    public void run() {
        // Listeners are notified twice per run: once after unpacking, with unpacked true and ready
        // still false, and once when ready is set.
        PostHelper.post(getContext(), "DatabaseLoading");

        // With force false, the database is copied only when the sentinel file or the database
        // file is missing.
        unpackDatabase(false);
        unpackZip();
        unpacked = true;
        unpacking = false;
        notifyDataChangedListeners();

        // The manager loads share one try block: an exception skips the remaining steps, yet ready
        // is still set below, so bad data leaves a ready bundle holding whatever loaded before the
        // failure.
        try {
            setUpdateStatus("Clean Memory");
            LocationManager.instance().scrubMemory();
            ThemeManagerDB.instance().scrubMemory();
            setUpdateStatus("Loading Locations");
            LocationManager.instance().loadLocations();
            setUpdateStatus("Loading Themes");
            ThemeManagerDB.instance().loadThemes();
            // Distances are updated only after both locations and themes have loaded.
            updateLocationAndEventDistance();
            ImageManager.setPrecacheDirectory(PRECACHE_PATH);
            LogHelper.debug(true, this, "run", "#locations=", LocationManager.instance().nlocations(), "#themes=", ThemeManagerDB.instance().nthemes());
        } catch (Exception x) { // serious error -- maybe bad data in zipfile
            LogHelper.error(true, this, "DAB.run: serious error - bad data", x);
        }
        // Set after the try block, so listeners get a ready notification even when loading failed.
        ready = true;
        notifyDataChangedListeners();
        PostHelper.post(getContext(), "DatabaseReady");
        clearUpdateStatus();

        // Runs on every pass through run(), including reruns from reloadDatabase; push_once limits
        // the token handling to the first notification.
        pushSetup();

        System.gc(); // clean up any memory we probably used in the load process

        // The updater runs on this loader thread after ready is set, so the loaded data can be
        // used while it checks.
        if (checkForUpdates) {
            runUpdater(); // runs synchronously
        }

        // only remove legacy files once per process
        if (DAB.cleanup_once) {
            // Cleared before the call, so even a failing removeLegacyFiles is not attempted again
            // in this process.
            DAB.cleanup_once = false;
            removeLegacyFiles();
        }
    }

    /** No-op. */
    private void sanityChecks() {
    }

    /**
     * Copies the template database from the assets to the right location so the
     * DAM can see it.
     */

    @SuppressLint("SdCardPath")
    @Override
    public void unpackDatabase(boolean force) {
        File dbFile, tmpFile, sentinel;
        InputStream is = null;
        OutputStream os = null;
        String dst, dstd, tmp;

        // If the asset cannot be opened, the method returns before any file is touched.
        try {
            is = context.getAssets().open("items.db.wmv");
        } catch (IOException e) {
            LogHelper.error(true, this, "unpackDatabase", "could not open '$ASSETS/items.db.wmv'", "x=", e);
            return;
        }

        // The target path comes from DB. The copy is written to database.tmp in the same folder
        // and then renamed, so the real name never holds a partly written file.
        dst = DB.instance().getPath();
        File dstf = new File(dst);
        dstd = dstf.getParent().toString();
        DABIO.makeDirectory(dstd);
        tmp = dstd + "/database.tmp";

        int code = DAB.instance.getPackageVersionCode();
        dbFile = new File(dst);
        tmpFile = new File(tmp);
        // Example: version code 42 gives "<db>.42.created", so a new app version copies a fresh
        // database even though the old database file is still there.
        sentinel = new File(dst + "." + code + ".created");
        LogHelper.debug(true, this, "unpackDatabase", "force=", force, "sentinel=", sentinel, "exists=", sentinel.isFile(), "dbFile=", dbFile, "exists=", dbFile.isFile(), "tmpFile=", tmpFile, "exists=", tmpFile.isFile());

        /*
         * We are up and running if the current sentinel file exists and the
         * actual database exists as well.
         */
        if (sentinel.isFile()) {
            // The copy is skipped only when the sentinel and the database both exist and force is
            // false; the asset stream is still open on this path and must be closed before
            // returning.
            if (dbFile.isFile()) {
                if (!force) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                    return;
                }
            }
        }
        LogHelper.marker(true);
        LogHelper.debug(true, this, "unpackDatabase", "db_dst=", dst, "is=", is);

        // The old database is deleted first; if the copy then fails, no database file is left, and
        // the missing file makes the next start copy again.
        dbFile.delete();
        try {
            os = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int nread;
            // Copies in 8 KB chunks until read returns 0 or -1.
            while ((nread = is.read(buffer)) > 0) {
                os.write(buffer, 0, nread);
            }
            os.flush();
            os.close();
            is.close();
            // The sentinel is created only after the data has been written, the streams closed and
            // the rename attempted.
            tmpFile.renameTo(dbFile);
            sentinel.createNewFile();
            LogHelper.debug(true, this, "unpackDatabase", "FINISHED");
        } catch (IOException x) {
            LogHelper.error(true, this, "unpackDatabase", "could not copy '$ASSETS/items.db.wmv'", "x=", x);
        } finally {
            // The finally block closes both streams again for the exception path, and errors from
            // close are ignored.
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
            }
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Unpacks the numbered "bundle" and "data" zips from the raw resources,
     * once per version code, and then merges any split files of the bundle.
     */
    private void unpackZip() {

        File zf;
        // The version code names the marker files and is also the top folder under the original
        // directory.
        int zversion = DAB.instance.getPackageVersionCode();
        String where = zversion + "";
        boolean first_time = false;

        // Two passes: "bundle" zips unpack into <orig>/<code>, and "data" zips into the
        // destination's "l" folder under that tree.
        for (int each : new int[]{0, 1}) {
            String type = each == 0 ? "bundle" : "data";
            File outdir;
            String oufname;

            for (int i = 0; true; i++) { // walk the numbered raw resources until one is missing
                // Example: with version 42 the marker for index 0 of the bundle pass is
                // bundle-42-0.created, kept in <orig>/42.
                String fname = type + "-" + zversion + "-" + i + ".created";

                try {
                    // Zips are found by reflection on R.raw fields named bundle0, bundle1, data0
                    // and so on. The first missing index throws NoSuchFieldException and ends that
                    // pass, so the indexes must run from 0 without gaps.
                    Field field = R.raw.class.getField(type + i);
                    int id = field.getInt(R.raw.class);

                    // the marker file shows the zip was already unpacked
                    zf = new File(getOriginalDir(), where + "/" + fname);

                    if (zf.isFile()) {
                        System.err.println("DAM.unpackZip: zip(" + i + ") is already unpacked");
                    } else {
                        // first_time records only that some zip was unpacked during this call; the
                        // merge below checks it.
                        first_time = true;
                        // unpacking plus a notification let listeners show progress; the status
                        // line counts from 1, so bundle0 shows as "bundle-1".
                        unpacking = true;
                        notifyDataChangedListeners();
                        setUpdateStatus("Unpacking: " + type + "-" + (i + 1));
                        if (each == 0) {
                            outdir = getOriginalDir();
                            oufname = outdir.toString() + "/" + where;
                        } else {
                            outdir = getOriginalDir();
                            oufname = outdir.toString() + "/" + where + "/bundle/D/" + App.instance.getDestinationID() + "/l";
                        }
                        System.err.println("DAM.unpackZip: zip(" + i + ") -> " + oufname);
                        // The marker is created only when unzip reports success, so a zip that
                        // failed is tried again on the next start.
                        if (DABIO.unzip(context.getResources().openRawResource(id), oufname)) {
                            System.err.println("DAM.unpackZip: zip(" + i + ") is now unpacked");
                            try {
                                zf.createNewFile();
                            } catch (IOException e) {
                                System.err.println("DAM.unpackZip: unexpected exception creating marker file???: " + zf);
                            }
                        }
                    }
                    // continue moves to the next index; only the catch branches reach the merge
                    // and the break below.
                    continue;
                } catch (NoSuchFieldException x) { // end of the road
                    System.err.println("DAM.unpackZip: end[1] at " + i);
                } catch (IllegalAccessException x) {
                    System.err.println("DAM.unpackZip: end[2] at " + i);
                }
                // The merge runs once, at the end of the bundle pass, and only when a zip was
                // unpacked in this call, so a start that finds every marker skips it. It covers
                // four folders of the destination.
                if (each == 0 && first_time) {
                    mergeSplitFiles(new File(getOriginalDir(), where + "/bundle/D/" + App.instance.getDestinationID()));
                    mergeSplitFiles(new File(getOriginalDir(), where + "/bundle/D/" + App.instance.getDestinationID() + "/l/media/"));
                    mergeSplitFiles(new File(getOriginalDir(), where + "/bundle/D/" + App.instance.getDestinationID() + "/precache/"));
                    mergeSplitFiles(new File(getOriginalDir(), where + "/bundle/D/" + App.instance.getDestinationID() + "/l/top/"));
                }
                break;
            }
        }
        sanityChecks();
    }

    /**
     * Look at all the files in the specified directory. Files matching the
     * pattern '__NN__<name>' are concatenated in order into '<name>' and then
     * deleted.
     *
     * @param root
     */

    private void mergeSplitFiles(File root) {
        // Exceptions not caught by the inner copy loop are caught at the bottom and logged, and
        // the method then returns.
        try {
            OutputStream os = null;
            InputStream is = null;

            FileOutputStream fos = null;
            FileInputStream fis = null;

            File fromf = null;
            File tof = null;
            File f;
            String to;
            boolean failed = false;

            LogHelper.marker(true);
            if (root == null) {
                LogHelper.error(true, this, "mergeSplitFiles", "unexpected but not fatal", "root=", root);
                return;
            }
            if (!root.isDirectory()) {
                LogHelper.error(true, this, "mergeSplitFiles", "unexpected - root is not a directory?", "root=", root);
                return;
            }

            ArrayList<String> files = new ArrayList<String>();

            for (File file : root.listFiles()) {
                if (file.isFile()) {
                    String name = file.getName();
                    // Matches two underscores, two digits and two underscores at the start of the
                    // name; for example, __00__video.mp4 and __01__video.mp4 both feed video.mp4.
                    if (name.matches("^__[0-9][0-9]__.*$")) {
                        files.add(name);
                    }
                }
            }

            LogHelper.debug(true, this, "ROOT=", root, "TOMERGE=", files);
            // Sorting the full names orders the parts by their two-digit prefix, so __02__ comes
            // before __10__; a target can have at most 100 parts.
            Collections.sort(files);
            for (String s : files) {
                // substring(6) strips the six-character prefix. Each target is deleted first
                // because the copy below appends to it, and a target left over from an earlier run
                // would otherwise keep its old bytes.
                f = new File(root, s.substring(6));// if dst exist -- get rid of it so we can start work in right order
                f.delete();
            }

            for (String s : files) {
                f = new File(root, s);
                to = s.substring(6);
                fromf = f;
                tof = new File(root, to);

                try {
                    fos = null;
                    fis = null;
                    byte[] buffer = new byte[8192];
                    int nread;
                    fis = new FileInputStream(f);
                    is = new BufferedInputStream(fis, 8192);
                    // Opened in append mode, so the sorted parts of one target add up to the whole
                    // file.
                    fos = new FileOutputStream(tof, true);
                    os = new BufferedOutputStream(fos, 8192);

                    while ((nread = is.read(buffer, 0, buffer.length)) != -1) {
                        os.write(buffer, 0, nread);
                    }
                    os.flush();

                    LogHelper.debug(true, this, "mergeSplitFiles", "from=", fromf, "to=", tof);
                } catch (IOException x) {
                    LogHelper.error(true, this, "mergeSplitFiles", "exception copying file", "from=", fromf, "to=", tof, "x=", x);
                    failed = true;
                } finally {
                    // Each close has its own try block, so one failure does not skip the rest; the
                    // buffered streams are closed before the file streams under them.
                    try {
                        is.close();
                    } catch (Exception x) {
                    }
                    try {
                        fis.close();
                    } catch (Exception x) {
                    }
                    try {
                        os.flush();
                        os.close();
                    } catch (Exception x) {
                    }
                    try {
                        fos.close();
                    } catch (Exception x) {
                    }
                }
            }
            // The source parts are deleted only after every target has been written without error.
            if (!failed) for (String s : files) {
                // failed covers the whole folder, so one failed copy keeps every part file in it,
                // while targets already written stay on disk.
                f = new File(root, s); // get rid of the source files
                f.delete();
            }
        } catch (Exception x) {
            LogHelper.error(true, this, "mergeSplitFiles", "THIS IS BAD", "root=", root, "x=", x);
        }
    }

    /**
     * Remove any legacy data. Each folder is named after the version code --
     * so delete the folders that don't match this version code.
     */
    private void removeLegacyFiles() {
        // Deletes every directory under the original directory whose name differs from the current
        // version code; with code 42, the folders 40 and 41 go, while 42 and any plain files stay.
        File path;

        try {
            String m = "" + DAB.instance.getPackageVersionCode();
            path = getOriginalDir();
            File[] dirs = path.listFiles();
            if (dirs != null) {
                for (File file : dirs) {
                    String filename = file.getName();
                    if (StringHelper.isSame(filename, m))
                        continue;
                    if (file.isDirectory()) {
                        LogHelper.error(true, this, "removeLegacyFiles", "path=", file);
                        DABIO.removeDirectory(file);
                    }
                }
            }
        } catch (Exception x) { // in case getOriginalDir fails
            LogHelper.error(true, this, "removeLegacyFiles", "x=", x);
        }
    }

    /*
     * Provide the root of the original folder. If possible we use the external
     * files directory; if that is not available we use the internal files
     * directory.
     *
     * @see com.syvito.common.AbstractDAB#getOriginalDir()
     */

    @Override
    public File getOriginalDir() {
        // A NoSuchMethodError, or a null result from getExternalFilesDir, falls back to the
        // internal files directory. A different root means different paths, so markers are not
        // found there and the zips unpack again.
        File dir = null;

        try {
            dir = context.getExternalFilesDir(null);
        } catch (NoSuchMethodError x) { // ignore -- but dir stays null
        }
        return dir == null ? context.getFilesDir() : dir;
    }

    @Override
    public boolean exists(File file) {
        // Treats a null file as absent instead of throwing.
        if (file == null)
            return false;
        return file.exists();
    }

    @Override
    public File getCurrentFile(String filename) {
        File file;

        // Maps a bundle-relative name to <code>/bundle/D/<DID>/<filename> via getOriginalFile, the
        // same layout as ORIGINAL_PATH.
        file = getOriginalFile((DAB.instance.getPackageVersionCode() + "/" + "bundle" + "/D/" + App.instance.getDestinationID() + "/" + filename));
        return (file);
    }

    /**
     * Loads a bitmap, preferring an "@2x" variant next to the file if there is
     * one. Wide images are scaled down to the maximum width.
     */
    @Override
    public Object loadImagePath(File file, AbstractDAB.LoadImageParamaters params) {
        // Returns null instead of throwing for a missing file, a missing context, a failed decode,
        // or any Exception or Error.
        if (file == null)
            return null;
        if (!file.isFile())
            return null;

        Context c = getContext();
        if (c == null)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The target density is the screen's, so an @2x image decoded with these options is scaled
        // from 240 dpi to the device.
        options.inTargetDensity = c.getResources().getDisplayMetrics().densityDpi;
        if (params == null) {
            params = new AbstractDAB.LoadImageParamaters();
        }

        try {
            String name2x = file.getName().replaceAll("[.][a-z]*", "@2x$0");
            File file2x = new File(file.getParent(), name2x);
            Bitmap bitmap = null;

            if (file2x.exists()) {
                // With inScaled, the image is scaled by densityDpi/240; for example, on a 480 dpi
                // screen it is doubled. When anySize is set, these options are ignored and the
                // image keeps its stored size.
                options.inDensity = 240; // high density
                options.inScaled = true;
                InputStream is = new BufferedInputStream(new FileInputStream(file2x), 8192);
                if (params.anySize) {
                    bitmap = BitmapFactory.decodeStream(is);
                } else {
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                }
                is.close();
            }
            // The plain file is decoded without the density options when there is no @2x file or
            // it did not decode.
            if (bitmap == null) {
                InputStream is = new BufferedInputStream(new FileInputStream(file), 8192);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
            if (bitmap == null)
                return null;

            // Example: a 1200x800 bitmap with maxWidth 600 gives scale 2.0 and a 600x400 result. A
            // maxWidth of 0 or less turns scaling off, and narrower images are left as they are.
            if (params.maxWidth > 0 && bitmap.getWidth() > params.maxWidth) {
                float scale = (float) bitmap.getWidth() / params.maxWidth;
                int height = (int) (bitmap.getHeight() / scale);
                bitmap = Bitmap.createScaledBitmap(bitmap, params.maxWidth, height, false);
            }
            return bitmap;
        } catch (IOException x) {
            LogHelper.error(this, "DAB.loadImagePath: unexpected IOException: path=" + file, x);
            return null;
        } catch (Exception x) {
            LogHelper.error(this, "DAB.loadImagePath: unexpected Exception: path=" + file, x);
            return null;
        } catch (Error x) {
            LogHelper.error(this, "DAB.loadImagePath: unexpected Error: path=" + file, x);
            return null;
        }
    }

    @Override
    public void lateUnpack(String path, boolean force) {
        // Hands the work to UnpackManager with the same arguments.
        UnpackManager.lateUnpack(path, force);
    }

    // @@@ ANDROID ONLY
    static public void putIntentExtra(Intent intent, String extra, Object object) {
        // Only the integer key goes into the intent, and the object stays in this process's map,
        // so it need not be Parcelable; the map is created on first use.
        if (intentHashtable == null) {
            intentHashtable = new Hashtable();
        }
        intentHashtable.put(count, object);
        // Example: the first put stores key 0, and the next stores key 1.
        intent.putExtra(extra, count);
        count += 1;
    }

    static public Object popIntentExtra(Intent intent, String extra) {
        Object o;
        int n;

        // -1 means the extra is absent. remove lets each stored object be popped once, so a second
        // pop with the same key returns null.
        n = intent.getIntExtra(extra, -1);
        if (n == -1)
            return null;
        if (intentHashtable == null) // nothing stored in this process
            return null;
        o = intentHashtable.remove(n);
        return (o);
    }

    /**
     * setupLocale sets both cached fields; localeLocale derives a Locale from the language only
     * while _localeLocale is null.
     */
    static private Locale _localeLocale = null;
    static private String _localeLanguage = null;

    /*
     * Picks the app language from the device locale for the destinations that
     * ship translations; everything else falls back to English.
     */
    static public void setupLocale(Context context) {
        // .. get the language for the user -- use that
        Locale locale = DAB.context.getResources().getConfiguration().locale;
        // Only the language part is compared, so any country variant of ja, zh or fr matches.
        String specificLanguage = locale.getLanguage();

        // Only two destination IDs get other languages: one maps device ja to "jp" and zh to "zh",
        // the other maps fr to "fr", and both keep the device Locale.
        if (StringHelper.isSame(App.instance.getDestinationID(), "hamiltonisland2015")) {
            if (StringHelper.isSame(specificLanguage, "ja")) {
                _localeLocale = locale;
                _localeLanguage = "jp";
            } else if (StringHelper.isSame(specificLanguage, "zh")) {
                _localeLocale = locale;
                _localeLanguage = "zh";
            }
        } else if (StringHelper.isSame(App.instance.getDestinationID(), "pei2014")) {
            if (StringHelper.isSame(specificLanguage, "fr")) {
                _localeLocale = locale;
                _localeLanguage = "fr";
            }
        }
        // Any other language or destination falls back to US English. Because the fields are never
        // cleared, a later call keeps the first choice even if the device language has changed.
        if (_localeLanguage == null) {
            _localeLocale = Locale.US;
            _localeLanguage = "en";
        }
        LogHelper.info(DAB.class, "localeLanguage: " + localeLanguage());
    }

    /**
     * Null until setupLocale has run.
     */
    static public String localeLanguage() {
        return (_localeLanguage);
    }

    /**
     * setupLocale always sets _localeLocale, so this mapping only runs if it is called first; the
     * language is then null, and the result is Locale.US. For example, "jp" would map to
     * Locale.JAPAN.
     */
    static public Locale localeLocale() {
        if (_localeLocale == null) {
            String language = localeLanguage();

            if (StringHelper.isSame(language, "en")) {
                _localeLocale = Locale.US;
            } else if (StringHelper.isSame(language, "zh")) {
                _localeLocale = Locale.CHINA;
            } else if (StringHelper.isSame(language, "jp")) {
                _localeLocale = Locale.JAPAN;
            } else {
                _localeLocale = Locale.US;
            }
        }
        return (_localeLocale);
    }

    /**
     * Reads the ID from App's config and returns null when the key is absent.
     */
    static public String adMobAppID() {
        return (App.instanceApp.getString("adMobAdUnitID", null));
    }

    static public String analyticsUA() {
        return (App.instanceApp.getString("GoogleAnalyticsUA", null));
    }

    /**
     * Returns 15 when the key is missing.
     */
    static public int analyticsPeriod() {
        return (App.instanceApp.getInt("GoogleAnalyticsPeriod", 15));
    }

    // --------------------------------------------------------------------------------
    // @@@ FIREBASE ANALYTICS
    // --------------------------------------------------------------------------------

    private static FirebaseAnalytics firebaseAnalytics = null; // set only when firebase is enabled

    /**
     * Called through every tracked event. The tracking ID only sets the flag, while the Firebase
     * instance is created on the first call made after "droid.firebase" is true, using the static
     * context; synchronized so simultaneous first events create a single instance.
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    static public synchronized void analyticsStart() {
        if (analyticsUA() == null) {
            gUsingAnalytics = false;
            LogHelper.error(DAB.class, "Google Analytics not enabled");
        } else if (!gUsingAnalytics) {
            gUsingAnalytics = true;
            LogHelper.info(DAB.class, "Google Analytics started");
        }
        if (firebaseAnalytics == null) {
            if (!App.instanceApp.getBoolean("droid.firebase", false))
                return;
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * The given text becomes the action, with an empty label.
     */
    static public void analyticsTrackGeneral(String data) { // for debug or tracking app package actions
        analyticsTrackEvent("General", data, "");
    }

    static public void analyticsTrackStart() { //
        // This call goes through analyticsStart, so firebaseAnalytics exists, if the config allows
        // it, before the null check below.
        analyticsTrackEvent("General", "app-started", "Locale." + localeLanguage());
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "locale");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, localeLanguage());

        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
        }
    }

    /**
     * Sends the coordinate with two decimals; for example, 12.3456 and -7.891 become "12.35
     * -7.89". It sends at most once per process, and a null coordinate does not count as the first
     * send.
     */
    static public void analyticsTrackLL(LL ll) {
        if (gSentLL)
            return;
        if (ll == null)
            return;
        analyticsTrackEvent("LL", "Update", String.format("%.2f %.2f", ll.latitude, ll.longitude));
        gSentLL = true;
    }

    /**
     * An opened location is logged as VIEW_ITEM with its GUID and the content type "location";
     * only the first opened location also sends its coordinate.
     */
    static public void analyticsTrackLocation(Location location) {
        if (location != null) {
            analyticsTrackEvent("Location", "Open", "Location." + location.getTitle());
            analyticsTrackLL(location.getLL());

            Bundle bundle = new Bundle();

            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, location.getGUID());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, location.getTitle());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "location");
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            }
        }
    }

    /**
     * Only the location title is sent, and a null location sends nothing.
     */
    static public void analyticsTrackMediaPlay(Location location, String file) {
        if (location == null)
            return;
        analyticsTrackEvent("Location", "MediaPlay", "Location." + location.getTitle());
    }

    /**
     * Like the one-argument overload, but it prefixes the title with "Action.", takes the content
     * type from format and sends no coordinate.
     */
    static public void analyticsTrackLocation(Location location, String format) {
        if (location != null) {
            analyticsTrackEvent("Location", "Open", "Action." + location.getTitle());

            Bundle bundle = new Bundle();

            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, location.getGUID());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, location.getTitle());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, format);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            }
        }
    }

    /**
     * Themes are logged as VIEW_ITEM_LIST, not VIEW_ITEM.
     */
    static public void analyticsTrackTheme(Theme theme) {
        if (theme != null) {
            analyticsTrackEvent("Theme", "Open", "Theme." + theme.getTitle());
            Bundle bundle = new Bundle();

            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, theme.getGUID());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, theme.getTitle());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "theme");
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
            }
        }
    }

    /**
     * Tabs use the fixed item ID "tab" and no content type.
     */
    static public void analyticsTrackTab(AbstractTab tab) {
        if (tab != null) {
            analyticsTrackEvent("Tab", "Open", "Tab." + tab.getTitle());
            Bundle bundle = new Bundle();

            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "tab");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, tab.getTitle());
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            }
        }
    }

    /**
     * Push open and push seen differ only in the action sent.
     */
    static public void analyticsTrackPushOpen(String str) {
        analyticsTrackEvent("Push", "Open", StringHelper.unnulled(str));
    }

    static public void analyticsTrackPushSeen(String str) {
        analyticsTrackEvent("Push", "Seen", StringHelper.unnulled(str));
    }

    /**
     * The count defaults to 0.
     */
    static public void analyticsTrackEvent(String type, String action, String name) {
        analyticsTrackEvent(type, action, name, 0);
    }

    /**
     * Every tracked event goes through analyticsStart, so the first event of any kind sets up
     * analytics.
     */
    static public void analyticsTrackEvent(String type, String action, String name, int n) {
        analyticsStart();
    }

    static public void analyticStop() {
        return;
    }

    static public void dumpPackageSignatures() {
    }

    // --------------------------------------------------------------------------------
    // PUSH NOTIFICATIONS
    // --------------------------------------------------------------------------------

    boolean push_once = true;
    /**
     * Set only when the receiver handles the first "PushRegistrationId" notification.
     */
    public boolean push_ready = false;

    /**
     * Without the "droid.firebase" flag, nothing is registered. Otherwise a receiver is registered
     * and the token is fetched asynchronously: the callback posts "PushRegistrationId" with the
     * token through PostHelper, and the receiver reacts to an intent whose IKEY_NOTIFICATION extra
     * has that value.
     */
    private void pushSetup() {
        if (!App.instanceApp.getBoolean("droid.firebase", false))
            LogHelper.debug(true, this, "PUSH.pushSetup", "No Push??");
        else {
            // Registered with RECEIVER_NOT_EXPORTED, so only broadcasts sent from inside the app
            // reach it; each run registers it again on the current context.
            getContext().registerReceiver(pushReceiver, new IntentFilter("POST_BROADCAST"), Context.RECEIVER_NOT_EXPORTED);
            try {
                LogHelper.debug(true, this, "PUSH.pushSetup", "START", "droid.firebase=", App.instanceApp.getBoolean("droid.firebase", false));

                // getToken returns at once, and the listener runs later on completion.
                Task<String> tok = FirebaseMessaging.getInstance().getToken();
                OnCompleteListener<String> l = new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        try {
                            // A failed or unfinished task is dropped with no retry, and an empty
                            // token is not posted.
                            if (!task.isSuccessful()) {
                                LogHelper.debug(true, this, "PUSH.pushSetup - task not successful");
                                return;
                            }
                            if (!task.isComplete()) {
                                return;
                            }
                            String token;

                            // Get new FCM registration token
                            token = task.getResult();
                            LogHelper.debug(true, this, "PUSH.pushSetup", "TOKEN received");
                            if (StringHelper.isNotEmpty(token)) {
                                PostHelper.post(DAB.context, "PushRegistrationId", token);
                            }
                        } catch (IOError x) {
                            // Only Errors are caught in the callback; IOError is logged the same
                            // way as any other Error.
                            LogHelper.debug(true, this, "PUSH.pushSetup", x);
                        } catch (Error x) {
                            LogHelper.debug(true, this, "PUSH.pushSetup", x);
                        }
                    }
                };

                tok.addOnCompleteListener(l);

            } catch (Exception x) {
                LogHelper.error(this, "PUSH.pushSetup", x);
            }
        }
    }

    /**
     * Acts only on the first "PushRegistrationId" notification: push_once is cleared so later ones
     * are ignored, and the handlers subscribe to the "all" and "android" topics.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String value;

            value = intent.getStringExtra("IKEY_NOTIFICATION");
            LogHelper.debug(true, this, "PUSH.pushReceiver.onReceive", "value=", value);
            if (StringHelper.isSame(value, "PushRegistrationId") && push_once) {
                push_once = false;
                push_ready = true;
                onToken_DAMRegister(intent);
                onToken_TopicRegister(intent, "all");
                onToken_TopicRegister(intent, "android");
            }
        }
    };

    // @@@FIREBASE
    public void onToken_DAMRegister(Intent intent) { // no-op
    }

    /**
     * The subscription is asynchronous; its result is only logged, and a failed subscription is
     * not retried.
     */
    public void onToken_TopicRegister(Intent intent, String topic) {
        LogHelper.marker(true);
        LogHelper.debug(true, this, "PUSH.onToken_DAMRegister", "topic=", topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        LogHelper.debug(true, this, "PUSH.onToken_DAMRegister", "topic=", topic, "successful=", task.isSuccessful());
                    }
                });
    }
}
