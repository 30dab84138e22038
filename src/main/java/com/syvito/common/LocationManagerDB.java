/*
 * Keeps an in-memory list of the current locale's locations and an index from theme guid to
 * locations, both built by loadLocations from the lcore table. Lookups either call checkLoaded to
 * load on demand, or return null or an empty result while the loaded flag is false. Loading, the
 * full-text rebuild, single-row JSON fetches and writes all lock the shared DB instance, so they
 * run one at a time. The rebuild marks unindexed rows with fulltext 2, passes each row's JSON to
 * the DB, then sets those rows to 1, posting progress through PostHelper. scrubMemory drops all
 * this state, so the next checkLoaded reloads it.
 */
package com.syvito.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LRUCache;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class LocationManagerDB extends LocationManager
{
	/*
	 * Size of the guid -> d cache
	 */
	private static final int MAX_CACHE = 50;
	
	/**
	 * Created on the first call to instance() and returned unchanged afterwards.
	 */
	private static LocationManagerDB singleton;
	public static LocationManagerDB instance() 
	{
		if (singleton == null) 
			singleton = new LocationManagerDB();

		return singleton;
	}
	
	/**
	 * Every location from the last load, in query order; null before the first load and after
	 * scrubMemory.
	 */
	private List<Location> locations;
	/**
	 * Theme guid to the locations that list it; the lists hold the same objects as locations.
	 */
	private Hashtable<String,List<Location>> tguid2locations;
	 
	private LocationManagerDB() {
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.syvito.common.LocationManager#scrubMemory()
	 */
	@Override
	public void scrubMemory() {
		// Each location releases its own data before the list goes. The maps are then nulled and
		// loaded is cleared, so checkLoaded reloads and getD builds a fresh cache on next use.
		if (locations != null) {
			// scrub memory for all locations
			for (Location location : locations) {
				location.scrubMemory();
			}
			locations.clear();
			locations = null;
			System.gc();
		}
		
		tguid2locations = null;
		lguid2location = null;
		loaded = false;
	}
	
	/**
	 * Count of loads in progress, used only in debug logging: raised at start, lowered in finally.
	 */
	private int loading = 0;
	private boolean loaded = false;
	private void checkLoaded()
	{
		DB db = DB.instance();
		synchronized(db) {
			// Tested inside the DB lock, so a second caller waits for the running load and then
			// returns without loading again.
			if (loaded)
				return;
	
			loadLocations();
		}
	}

	@Override
	public void loadLocations()
	{
		DB db = DB.instance();
		synchronized(db) {
			try {
		        // Cleared first so that getD, findLocationsMatching and findLocationWithTitle
		        // return early while the lists are rebuilt.
		        loaded = false;
		        LogHelper.debug(true, this, "loadLocations", "started", ++loading);
				SQLiteDatabase database = db.getReadableDatabase();
				DateHelper.isoFormatDate(new Date());
				
				locations = new ArrayList<Location>();
				
				String lang = db.getCurrentLocale();
				String[] args = {};
				// Only rows with itype 0 are read. The table name takes the locale as a suffix,
				// e.g. lcore_en.
				Cursor cursor0 = database.rawQuery("SELECT guid, ltype, title, lat, lon, event_start, event_end, themes, flags FROM lcore_" + lang + " WHERE itype = 0", args);
				//.... time intensive
				tguid2locations = new Hashtable<String,List<Location>>();
				long start = System.currentTimeMillis();
				if(cursor0.moveToFirst()){
					do {
						LocationDB location = new LocationDB(cursor0.getString(0), this);
						// A null ltype defaults to "listing" and a null title to "".
						location.ltype = StringHelper.unnulled(cursor0.getString(1), "listing");
						location.title = StringHelper.unnulled(cursor0.getString(2), "");
						location.lat = (float)cursor0.getDouble(3);
						location.lon = (float)cursor0.getDouble(4);
						location.event_start = StringHelper.unnulled(cursor0.getString(5), null); //todo "" for null... turn into ISO weirdness
						location.event_end = StringHelper.unnulled(cursor0.getString(6), null);
						
						//todo first pass shortcut... doesn't handle mixed types etc 
						
						String[] themes = StringHelper.unnulled(cursor0.getString(7), "").split(",");
						// The themes column holds comma-separated guids, so "a,b" files the
						// location under both a and b. A null column becomes "", which splits into
						// one empty guid, so that location is indexed under "".
						for (int i=0;i<themes.length;i++) {
							location.theme_guids.add(themes[i]);
							
							List<Location> list = tguid2locations.get(themes[i]);
							if(list == null) {
								list = new ArrayList<Location>();
								tguid2locations.put(themes[i], list);
							}
							list.add(location);
						}
						
						location.flags = cursor0.getInt(8);
				
						locations.add(location);						
					} while (cursor0.moveToNext());
				} 
				cursor0.close();
				
				long delta = System.currentTimeMillis() - start;
				// per is computed in double, so an empty table gives NaN or Infinity instead of
				// throwing.
				LogHelper.debug(true, this, "Location Loading Stats", "delta=", delta, "n=", locations.size(), "per=", ((double)delta)/locations.size());
	        	LogHelper.debug(true, this, "loadLocations", "finished");
			} finally {
				loading--;
				// Set in finally, so it is set even if the load throws. checkLoaded then does not
				// try again, and lookups use whatever was built.
				loaded = true;
			}
		} // synch
	}
	
	/**
	 * Guarded by this object's monitor, while the rebuild itself holds the DB lock.
	 */
	private boolean isFullTextUpdating = false;
	@Override
	public void requestFullTextUpdate() 
	{
		// Test and set happen under one monitor, so only one caller starts a worker. Later calls
		// return at once until it finishes.
		synchronized(this) {
			if (isFullTextUpdating) {
				return;
			} else {
				isFullTextUpdating = true;
			}
		}
		
		boolean started = false;
		try {
			// worker thread will hit DB
			final DB db = DB.instance();
			// The worker runs the rebuild under the DB lock and clears the flag in finally,
			// whether or not the rebuild throws.
			new Thread(
				new Runnable() {
			        public void run() {
			        	try {
			        		synchronized(db) {
			        			_fullTextUpdate(db);
			        		}
			        	} finally {
			        		synchronized(LocationManagerDB.this) {
			        			isFullTextUpdating = false;
			        		}
			        	}
			        }; 
				})
				.start();
			started = true;
		} finally {
			// If the thread cannot be created or started, the flag is reset here so later requests
			// are not blocked.
			if (!started) {
				synchronized(this) {
					isFullTextUpdating = false;
				}
			}
		}
	}
	
	@Override
	public void fullTextUpdate()
	{
		// Runs the same rebuild as requestFullTextUpdate, but on the calling thread.
		try {
			synchronized(this) {
				if (isFullTextUpdating) {
					return;
				} else {
					isFullTextUpdating = true;
				}
			}

			DB db = DB.instance();
			synchronized(db) {
				_fullTextUpdate(db);
			}
		} finally {
			synchronized(this) {
				isFullTextUpdating = false;
			}
		}
	}
	
	public void fullTextStatus() 
	{
		DB db = DB.instance();
		synchronized(db) {
			SQLiteDatabase database = db.getReadableDatabase();
			_fullTextStatus(database);
		}
	}
	
	/**
	 * Logs how many itype 0 rows carry each fulltext value. The caller supplies the database;
	 * fullTextStatus takes the DB lock before calling.
	 */
	public void _fullTextStatus(SQLiteDatabase database) 
	{
		LogHelper.debug(true, this, "fullTextStaus");
		Cursor cursor = database.rawQuery("SELECT fulltext, COUNT(*) FROM lcore_en WHERE itype = 0 GROUP BY fulltext", new String[]{});
		if(cursor.moveToFirst()){
			do {
				int v = cursor.getInt(0);
				int n = cursor.getInt(1);
				LogHelper.debug(true, this, "fulltext=", v, "count=", n);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}
	
	private void _fullTextUpdate(DB db) 
	{
		LogHelper.marker(true);
		LogHelper.debug(true, this, "_fullTextUpdate");
		
		{
			SQLiteDatabase database =  db.getWritableDatabase();
			
			String lang = DB.instance().getCurrentLocale();
			_fullTextStatus(database);
	        // Marks every itype 0 row not yet indexed (fulltext other than 1) as pending with 2.
	        // moveToFirst steps the cursor so that the statement executes.
	        Cursor cursor0 = database.rawQuery("UPDATE lcore_" + lang + " SET fulltext = 2 WHERE fulltext != 1 AND itype = 0", new String[]{});
			cursor0.moveToFirst();
			cursor0.close();
			
			String lcore_en = "lcore_" + lang;
			String ld_en = "ld_" + lang;			
			// Joins the pending rows to their ld row by guid to get each location's JSON.
			Cursor cursor1 = database.rawQuery("SELECT " + ld_en + ".d FROM " + lcore_en + ", " + ld_en + " WHERE " + lcore_en + ".fulltext = 2 AND " + lcore_en + ".guid = " + ld_en + ".guid",
				new String[]{});
			int rows = 0;
			if(cursor1.moveToFirst()){
	            int total = cursor1.getCount();
	            do {
					try {
		            	rows++;
		            	// A null d parses as "{}". Malformed JSON is logged and skipped but still
		            	// counted, so progress reads as e.g. "3/10".
		            	String jd = StringHelper.unnulled(cursor1.getString(0), "{}");
		            	JSONObject d = new JSONObject(jd);
		            	db.fullTextUpdateLocation(database, d, DB.instance().getCurrentLocale());
		            	PostHelper.postSearchIndexUpdating(null, rows + "/" + total);
					} catch (JSONException e) {
						LogHelper.error(true, this, "ignoring unexpected exception", e);
					}
				} while (cursor1.moveToNext());
			} 
			cursor1.close();
			LogHelper.debug(true, this, "_fullTextUpdate", "updated #rows=", rows);
	        // Pending rows are marked done only after the loop. A run stopped before this point
	        // leaves them at 2, and the next run's first UPDATE keeps them pending.
	        Cursor cursor2 = database.rawQuery("UPDATE lcore_" + lang + " SET fulltext = 1 WHERE fulltext = 2", new String[]{});
			cursor2.moveToFirst();
			cursor2.close();
			
			PostHelper.postSearchIndexUpdated(null);
		}
	}
	
	@Override
	public boolean isFullTextUpdating() 
	{
		return isFullTextUpdating;
	}
	
	/*
	 * guid -> d cache
	 * 
	 * Sparing memory since this is called in various UI threads
	 * when initializing Preview etc.  
	 */
	
	private LRUCache<String,JSONObject> lguid2location;
	
	/**
	 * Returns the parsed JSON for a guid from ld_<locale>, trying the cache of MAX_CACHE entries
	 * first. The cache is created here, so after scrubMemory it starts empty. Returns null while a
	 * load is running, when no row exists, or when the JSON does not parse.
	 */
	public JSONObject getD(String guid)
	{
		DB db = DB.instance();

		if (lguid2location == null) 
			lguid2location = new LRUCache<String,JSONObject>(MAX_CACHE);
		
		JSONObject cachedD = lguid2location.get(guid);
		if (cachedD != null)
			return cachedD;

		// Tested after the cache lookup, so entries already cached are still returned during a
		// load.
		if (!loaded) {
			LogHelper.error(true, this, "getD", "DB is loading, just return null");
			return null;
		}
			
		synchronized(db) {
			SQLiteDatabase database = db.getReadableDatabase();
			
			String lang = DB.instance().getCurrentLocale();
			String[] args = {guid};
			Cursor cursor = database.rawQuery("SELECT d FROM ld_" + lang + " WHERE guid = ?", args);
			if(cursor.moveToFirst()){
				try {
					String jd = StringHelper.unnulled(cursor.getString(0), "{}");
					JSONObject d = new JSONObject(jd);
					lguid2location.put(guid, d);
					// Closed here because the return skips the close below.
					cursor.close();
					return d;
				} catch (JSONException e) {
					// really did not expect this to happen, but we really
					// do not *need* the content so we'll ignore
					LogHelper.error(true, this, "getD", "guid=", guid, "Really Didn't Expect This");
				}
			}
			cursor.close();
		}
		
		// A missing row or a parse failure is stored as null under the guid.
		lguid2location.put(guid, null);
		return null;
	}
	
	@Override
	public List<Location> findLocationsMatching(String title)
	{
		DB db = DB.instance();

		HashSet<String> guids = new HashSet<String>();
		if (!loaded) {
			LogHelper.error(true, this, "DB is loading, just return empty list");
			return Collections.emptyList();
		}
		
		synchronized(db) {
			SQLiteDatabase database = db.getReadableDatabase();
						
			String lang = DB.instance().getCurrentLocale();
			// The trailing * makes the full-text MATCH a prefix search, so "cas" finds "castle". A
			// query that SQLite rejects is logged and matches nothing.
			String[] args = {title + "*"};
			Cursor cursor = null;
			try {
				cursor = database.rawQuery("SELECT guid FROM ltext_" + lang + " WHERE ltext_" + lang + " MATCH ?", args);
				if(cursor.moveToFirst()){
					do {
						guids.add(StringHelper.unnulled(cursor.getString(0)));
					} while (cursor.moveToNext());
				}
			} catch (SQLiteException e) {
				LogHelper.error(true, this, "findLocationsMatching", "ignoring unexpected exception=", e);
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		

		// Only guids that have a loaded Location are returned, sorted by title.
		ArrayList<Location> list = new ArrayList<Location>();
		for (Location location : locations) {
			if (guids.contains(location.getGUID()))
				list.add(location);
		}
		Collections.sort(list, new LocationHelper.TitleComparator());
		return list;				
	}

	@Override
	public List<Location> findLocationsWithTheme(Theme theme)
	{
		// Returns the shared index list itself, not a copy. Loads the locations first if needed.
		checkLoaded();
		// A theme that no location lists gives an empty list that cannot be modified.
		List<Location> list = tguid2locations.get(theme.getGUID());
		if (list != null)
			return list;
		else
			return Collections.emptyList();
	}
	
	@Override
	public Location findLocationWithTitle(String title)
	{
		DB.instance();
		// Unlike the guid lookup, this never starts a load. It returns the first exact title match
		// in load order.
		if (!loaded) {
			LogHelper.error(true, this, "DB is loading, just return empty list");
			return null;
		}
	
		for (Location location : locations) {
			if (StringHelper.isSame(location.getTitle(), title)) {
				return location;
			}
		}
	
		return null;
	}
	
	@Override
	public List<Location> findLocationsWithThemes(List<Theme> themes)
	{
		ArrayList<Location> list = new ArrayList<Location>();

		checkLoaded();

	// A location is kept only if it has every given theme. An empty themes list therefore keeps
	// all locations.
	outer:
		for (Location location : locations) {
			for (Theme theme : themes) {
				if (!location.hasTheme(theme)) {
					continue outer;
				}
			}
			list.add(location);
		}
		return list;
	}

	@Override
	public Location findLocationWithGUID(String guid)
	{
		checkLoaded();
		
		// A linear scan over all locations; the first guid match wins.
		for (Location location : locations) {
			if (StringHelper.isSame(location.getGUID(), guid)) {
				return location;
			}
		}
		
		return null;
	}
	
	@Override
	public List<Location> getLocations() 
	{
		// Returns the live list itself, which is null before the first load.
		return locations;
	}

	@Override
	public Iterable<Location> iterateLocations()
	{
		return new Iterable<Location> () { 
			public Iterator<Location> iterator() {
				return new Iterator<Location>() {
			        // The locations field is read on every call, so after a reload the iterator
			        // continues at the same position in the new list.
			        int position = 0;
					public boolean hasNext() { return (locations != null && position < locations.size()); }
				    public Location next() { return locations.get(position++); }
				    public void remove() { } 
				}; 
			}
		}; 
	}
	
	@Override
	public int nlocations() 
	{
		if (locations == null)
			return 0;
		else
			return locations.size();
	}
	
	@Override
	public void addOrUpdateLocation(JSONObject d) {
		DB db = DB.instance();
		synchronized(db) {
			try {
				SQLiteDatabase database =  db.getWritableDatabase();
				String locale = db.getCurrentLocale();
				// The JSON is localized in place before the write.
				ItemJSON.localizeJSONObject(d, locale);
				// The in-memory lists and the theme index are not touched here. They change only
				// on the next loadLocations.
				db.addOrUpdateLocation(database, d, locale);
			} catch (Exception e) {
				LogHelper.error(true, this, "addOrUpdateLocation", "ignoring unexpected exception=", e);
			}
		}
	}
	
	@Override
	public void removeLocationByGUID(String guid) {
		DB db = DB.instance();
		LogHelper.debug(true, this, "removeLocationByGUID", "guid=", guid);
		synchronized(db) {
			try {
				SQLiteDatabase database =  db.getWritableDatabase();
				// As with adds, the in-memory lists keep the location until the next
				// loadLocations.
				db.removeLocationByGUID(database, guid, DB.instance().getCurrentLocale());
			} catch (Exception e) {
				LogHelper.error(true, this, "removeLocationByGUID", "ignoring unexpected exception=", e);
			}
		}
	}

}
