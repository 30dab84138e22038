/*
 * Keeps the GUIDs of locations the user has marked as favorites, shared through one lazily created
 * AnnotationManager. Creating it loads the set from the JSON array at AbstractDAB.ANNOTAIONS_PATH.
 * Each change made through setFavorite rewrites that file and posts a favorites-updated notice.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.HashSet;
import java.util.Iterator;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Maintains annotations
 */
public class AnnotationManager {

  /**
   * The GUIDs of favorite locations
   */
  private static HashSet<String> favorites = new HashSet<String>();

  private static AnnotationManager singleton;

  public static AnnotationManager instance() {
    if (singleton == null)
      singleton = new AnnotationManager();
    return singleton;
  }

  private AnnotationManager() {
    // ANNOTAIONS_PATH is read here, on the first instance() call, so it must hold the file path by
    // then.
    loadAnnotations();
  }

  public synchronized void persistAnnotations() {
    // The whole file is rewritten from the set, with one {guid, favorite: true} object per GUID in
    // the set's iteration order.
    JSONArray lannotations = new JSONArray();
    try {
      Iterator it = favorites.iterator();
      while (it.hasNext()) {
        String guid = (String)it.next();
        JSONObject annotation = new JSONObject();
        annotation.put("guid", guid);
        annotation.put("favorite", true);
        lannotations.put(annotation);
      }
      DABIO.writeToFile(AbstractDAB.ANNOTAIONS_PATH, lannotations);
      LogHelper.debug(true, this, "AnnotationManager.persistAnnotations", "saved annotations", "lannotations=", lannotations);
    } catch (JSONException x) {
      LogHelper.error(true,this, "AnnotationManager.persistAnnotations",
          "unexpected exception", "x=", x);
    }
  }

  private synchronized void loadAnnotations() {
    JSONArray lannotations;
    try {
      lannotations = DABIO.loadJSONArrayFromFile(AbstractDAB.ANNOTAIONS_PATH);
      LogHelper.debug(true, this, "AnnotationManager.loadAnnotations", "loaded annotations", "lannotations=", lannotations);
      // A null array leaves the set empty; a JSONException part way through keeps the GUIDs
      // already added.
      if (lannotations == null)
        return;
      for (int i = 0; i < lannotations.length(); i++) {
        JSONObject annotation = lannotations.getJSONObject(i);
        String guid = ItemJSON.getString(annotation, "guid", null);
        if (StringHelper.isEmpty(guid)) {
          LogHelper.debug(true, this, "AnnotationManager.loadAnnotations", "missing GUID");
          continue;
        }
        // Entries whose 'favorite' is missing or false are skipped, and repeated GUIDs collapse
        // into one set entry.
        if (ItemJSON.getBoolean(annotation, "favorite", false))
          favorites.add(guid);
      }
    } catch (JSONException x) {
      LogHelper.error(true, this, "AnnotationManager.loadAnnotations", "ignoring unexpected exception=", x);
    }
  }

  /**
   * Adds a location to or removes it from the user's favorites
   */
  public void setFavorite(Location c, boolean on) {
    if (c == null)
      return;
    String guid = c.getGUID();
    if (on) {
      // Asking for the state a GUID already has returns early, with no file write and no notice.
      if (favorites.contains(guid))
        return;
      favorites.add(guid);
      persistAnnotations();
      PostHelper.postFavoritesUpdated(null, guid);
    } else {
      if (!favorites.contains(guid))
        return;
      favorites.remove(guid);
      persistAnnotations();
      PostHelper.postFavoritesUpdated(null, guid);
    }
  }
  /**
   * Whether the location is one of the user's favorites
   */
  public boolean isFavorite(Location c) {
    if (c == null)
      return false;
    return favorites.contains(c.getGUID());
  }
 }
