/*
 * Extracts per-location directories on demand from numbered raw zip resources (data<z>) into the
 * destination's l directory. lateUnpack either unpacks one guid at once, or queues it and starts a
 * single background Unpacker. The Unpacker repeatedly takes every queued entry sharing the head
 * entry's z, unpacks them together, and posts an items update after each batch. The queue and the
 * Unpacker reference are guarded by the UnpackManager class lock.
 */
package com.syvito.android;

import android.os.AsyncTask;

import com.syvito.common.DABIO;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UnpackManager {

  /**
   * Pairs a location guid with the number z of the archive that holds it.
   */
  static class ZGUID {
    int z;
    String guid;
    public String toString() {
      return "ZGUID[guid=" + guid + ",z=" + z + "]";
      }
    } ;

  /**
   * Only the first entry's archive is opened, so every entry must share its z; all guids are
   * extracted in one unzip call. Afterwards a directory is made for any guid the archive did not
   * produce.
   */
  private static synchronized boolean unpackNow(List<ZGUID> queue) {
    int z=queue.get(0).z;
    ArrayList<String> guids = new ArrayList<String>();
    for (ZGUID zguid:queue)
      guids.add(zguid.guid);
    int rid;
    try {
      // raw resource id of the data<z> archive, looked up by name
      Field rf = R.raw.class.getField("data" + z);
      rid = rf.getInt(R.raw.class);
      }
    catch (NoSuchFieldException x) {
      LogHelper.error(true, UnpackManager.class, "unpackNow", "cannot access data#.zip", "z=", z, "x=", x);
      return false;
      }
    catch (IllegalAccessException x) {
      LogHelper.error(true, UnpackManager.class, "unpackNow", "cannot access data#.zip", "z=", z, "x=", x);
      return false;
      }
    try {
      File l_dir = new File(DAB.instance.getOriginalDir(), DAB.instance.getPackageVersionCode() + "/bundle/D/" + App.instance.getDestinationID() + "/l");
      DABIO.unzip(DAB.context.getResources().openRawResource(rid), l_dir.toString(), guids.toArray(new String[0]));
      for (String guid:guids) {
        File file = new File(l_dir, guid);
        if (!file.exists())
          DABIO.makeDirectory(file);
        }
      return true;
      }
    catch (Exception x) {
      LogHelper.error(true, UnpackManager.class, "unpackNow", "cannot access guid in data#.zip", "z=", z, "guids=", guids, "x=", x);
      return false;
      }
    }

  private static ArrayList<ZGUID> zguids = null;

  private static Unpacker unpacker = null;

  private static synchronized void clearDownloader() { unpacker=null; }

  /**
   * Removes and returns the entries whose z equals the head's and keeps the rest in order. For
   * example, queued z values 3,5,3 yield both 3 entries and leave the 5. Returns null on an empty
   * queue, which ends the Unpacker loop.
   */
  private static List<ZGUID> getNextZGUIDsToUnpack() {
    synchronized(UnpackManager.class) {
      if ((zguids == null) || (zguids.size() == 0)) return null;
      ArrayList<ZGUID> fill = new ArrayList<ZGUID>();
      int topz = zguids.get(0).z;
      for (ZGUID zguid:zguids)
        if (zguid.z == topz)
          fill.add(zguid);
      for (ZGUID zguid:fill)
        zguids.remove(zguid);
      return fill;
      }
    }

  public static synchronized void lateUnpack(String guid, boolean immediate) {
    if (guid == null) return;
    // Only 16-character guids that are not already on disk, and whose location has a "zdata"
    // value, get unpacked; anything else returns silently.
    if (guid.length() != 16) return;
    if ((DAB.instance.getOriginalFile(DAB.instance.getPackageVersionCode() + "/bundle/D/" + App.instance.getDestinationID() + "/l/" + guid) != null)) return;
    Location location = LocationManager.instance().findLocationWithGUID(guid);
    if (location == null) return;
    int z = location.getInt("zdata", -1);
    if (z == -1) return;
    ZGUID zguid = new ZGUID();
    zguid.guid = guid;
    zguid.z = z;
    // An immediate request unpacks on the calling thread while holding the class lock, so the
    // caller waits for extraction to finish.
    if (immediate) {
      ArrayList<ZGUID> l = new ArrayList<ZGUID>();
      l.add(zguid);
      unpackNow(l);
      }
    else {
      if (zguids == null)
        zguids = new ArrayList<ZGUID>();
      zguids.add(zguid);
      if (unpacker == null) {
        unpacker = new Unpacker();
        unpacker.execute();
        }
      }
    }

  static private class Unpacker extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      for (;;) {
        List<ZGUID> guids = getNextZGUIDsToUnpack();
        LogHelper.debug(true, UnpackManager.class, "UnpackManager.Unpacker.run", "dequeued=", guids);
        if (guids == null) break;
        unpackNow(guids);
        this.publishProgress();
        }
      return null;

      }

    @Override
    protected void onProgressUpdate(Void... progress) {
      PostHelper.postItemsUpdated(null);
      }

    @Override
    protected void onPostExecute(Void result) {
      PostHelper.postItemsUpdated(null);
      synchronized (UnpackManager.class) {
        clearDownloader();
        // Entries queued after the loop found the queue empty still need an Unpacker.
        if ((zguids != null) && (zguids.size() > 0)) {
          unpacker = new Unpacker();
          unpacker.execute();
          }
        }
      }

    } ;

  }
