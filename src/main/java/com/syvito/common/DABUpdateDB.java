/*
 * Runs one delta-update cycle of the local database against a remote checksums file. _run calls
 * checkChecksums, doSectionDeltas and cleanup in turn, and stops the cycle at the first step that
 * does not return GO. checkChecksums fills new_checksumd and old_checksumd, which doSectionDeltas
 * and updateSectionFiled then read. For each section, doSectionDeltas compares the new checksums
 * with those the database holds. It sends changed keys to an update method, which downloads the
 * items in batches, and sends vanished keys to a delete method. The new checksums replace the old
 * file only after every section has gone through, so a failed cycle compares against the same
 * baseline next time.
 */
package com.syvito.common;

import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * DABUpdateDB applies delta updates to the current database.
 * 
 * The main run method, _run, controls the workflow of updates:
 * 
 * - download the new checksums file and compare it with the old one
 * - for each section, compare the checksums stored in the database with the
 *   new checksums, download changed items and remove deleted ones
 * - copy the new checksums into place, remove zip files and notify that
 *   the database has been updated
 */
public class DABUpdateDB extends AbstractDABUpdate
{
	/**
	 * The local baseline that checksums downloaded in a later cycle are compared against; cleanup
	 * overwrites it.
	 */
	public static final String FILE_CHECKSUMS = "checksums.json";
	/**
	 * Download target for the remote checksums file; it is copied over FILE_CHECKSUMS only when
	 * the whole cycle succeeds.
	 */
	public static final String FILE_NEW_CHECKSUMS = "checksums-new.json";
	public static final String FILE_THEMES = "themes.json";

	/**
	 * Subdirectory under the data path whose .zip files cleanup deletes.
	 */
	public static final String DIR_L = "l";
	
	public static final String SECTION_LOCATIOND = "locationd";
	public static final String SECTION_THEMED = "themed";
	public static final String SECTION_FILED = "filed";
	
	/**
	 * Sections are processed in this order. A section that fails stops the ones after it.
	 */
	public static final String[] sections = 
	{
		SECTION_LOCATIOND,
		SECTION_THEMED,
		SECTION_FILED,
	};
	
	/**
	 * Android market version announced in the new checksums, or null
	 */
	private AndroidMarketVersion androidMarketVersion;
	/**
	 * Stays null until _run finishes, and stays null afterwards unless the new checksums carry a
	 * non-zero code, a version and a url.
	 */
	public AndroidMarketVersion getAndroidMarketVersion() { return androidMarketVersion; }	
	
	/**
	 * makeURL uses the TEST string in place of the built base whenever TEST is non-empty. TEST is
	 * null here, so the destination-based address is used.
	 */
	String TEST_1 = "http://updates-b.appvendor.example/testupdates/test.1/";
	String TEST_2 = "http://updates-b.appvendor.example/testupdates/test.2/";
	String TEST_3 = "http://updates-b.appvendor.example/testupdates/test.3/";
	String TEST_4 = "http://updates-b.appvendor.example/testupdates/test.4/";
	String TEST_5 = "http://updates-b.appvendor.example/testupdates/test.5/";
	String TEST_6 = "http://updates-b.appvendor.example/testupdates/test.6/";
	String TEST = null;
	
	/**
	 * VERBOSE adds the verbose download flag and turns on the debug logs passed as their first
	 * argument.
	 */
	boolean VERBOSE = false;
	/**
	 * The FORCE_* switches bypass parts of the cycle: FORCE_STOP skips everything, and the other
	 * two skip the created and master-checksum checks in checkChecksums.
	 */
	boolean FORCE_STOP = false;
	boolean FORCE_IGNORE_CREATED = false;
	boolean FORCE_IGNORE_MASTER_CHECKSUM = false;
	
	/**
	 * Filled by checkChecksums and read by doSectionDeltas, updateSectionFiled and the version
	 * step at the end of _run.
	 */
	JSONObject new_checksumd = null;
	JSONObject old_checksumd = null;

	/**
	 * Flags passed to the checksums download in checkChecksums; _run may OR the verbose flag into
	 * them.
	 */
	int download_flags = 31;
		
	/**
	 * Get URL
	 * 
	 * @return String
	 */
	public String makeURL(String... parts)
	{
		// The base URL is followed by each part, each with a leading slash. With TEST null,
		// makeURL("checksums.json") yields the destination-based address ending in "/D/" +
		// db_variant() + "/checksums.json".
		StringBuffer buff = new StringBuffer();
		if (StringHelper.isNotEmpty(TEST)) {
			buff.append(TEST);
		}
		else {
			buff.append("http://");
			buff.append(AbstractApp.instance.getDestinationID());
			buff.append(".updates.appvendor.example/");
			buff.append(AbstractApp.instance.getDestinationID());
			buff.append("/D/" + AbstractApp.instance.db_variant());
		}
		
		for (String part : parts) {
			buff.append("/");
			buff.append(part);
		}
		
		return(buff.toString());
	}
	
	/**
	 * Get Path
	 * 
	 * @return String
	 */
	public String makePath(String... parts)
	{
		String origPath = AbstractDAB.ORIGINAL_PATH;
		// Appends each part after a slash, so makePath("l") is ORIGINAL_PATH + "/l" and makePath()
		// is ORIGINAL_PATH alone.
		StringBuffer buff = new StringBuffer(origPath);
		for (String part : parts) {
			buff.append("/");
			buff.append(part);
		}
		
		String path = buff.toString();
		return(path);
	}
		
	/**
	 * AndroidMarketVersion
	 * 
	 */
	public static class AndroidMarketVersion
	{
		/**
		 * Holds the "android_code", "android_version" and "android_url" values read from the new
		 * checksums by _run.
		 */
		public int code;
		public String version;
		public String url;
		
		@Override
		public String toString()
		{
			return("AndroidMarketVersion[version=" + version + ";code=" + code + ";url=" + url + "]");
		}
	}
	
	/**
	 * _run
	 * 
	 */
	@Override
	public void _run()
	{
		LogHelper.marker(true);
		LogHelper.debug(true, this, "DABUpdateDB._run: started");
		
		// This ORs the flag into the field itself, so it persists into later calls on the same
		// object.
		if (VERBOSE) {
			download_flags |= DABIO.FLAG_VERBOSE;
		}
		
		if (FORCE_STOP) {
			LogHelper.error(true, this, "FORCE_STOP is set - stopping");
			return;
		}
		
			// Each step's result is checked before the next step runs. cleanup and
			// databaseHasBeenUpdated are reached only when all three steps return GO, and the
			// terminating check keeps section work from starting during shutdown.
			AbstractDAB.instance.setUpdateStatus("Starting update cycle");
			
			if (!AbstractDAB.instance.isTerminating()) 
			{
				_sleepIfBusy();
				Result result = checkChecksums();
				if (result != Result.GO) {
					LogHelper.debug(true, this, "QUIT - because checkChecksums=" + result);
				}
				else {
					_sleepIfBusy();
					if (!AbstractDAB.instance.isTerminating()) {
						result = doSectionDeltas();
						if (result != Result.GO) {
							LogHelper.debug(true, this, "QUIT - because this.updateSections=" + result);
						}
						else {
						
							_sleepIfBusy();
							
							result = cleanup();
							if (result != Result.GO) {
								LogHelper.debug(true, this, "QUIT - because this.cleanup=" + result);
							}
							else {
								_sleepIfBusy();
								LogHelper.debug(true, this, "calling databaseHasBeenUpdated");
								databaseHasBeenUpdated();
							}
						}
					}
				}
			}
			
		// This runs whatever the outcome above, using whatever new_checksumd holds at this point.
		// A code of 0 or an empty version or url leaves the field null.
		androidMarketVersion = new AndroidMarketVersion();		
		if (new_checksumd != null) {
			androidMarketVersion.code = ItemJSON.getInt(new_checksumd, "android_code", 0);
			androidMarketVersion.version = ItemJSON.getString(new_checksumd, "android_version", null);
			androidMarketVersion.url = ItemJSON.getString(new_checksumd, "android_url", null);
		}
		
		if (androidMarketVersion.code == 0 
			|| StringHelper.isEmpty(androidMarketVersion.version) 
			|| StringHelper.isEmpty(androidMarketVersion.url)) {
			androidMarketVersion = null;
		}
		
		LogHelper.debug(true, this, "finished");
	}
	
	/**
	 * checkChecksums
	 * 
	 * @return Result
	 */
	public Result checkChecksums()
	{
			// Failing to read either checksums file gives ERROR. An out-of-date created value or
			// an unchanged master checksum gives STOP, and only a changed master checksum gives
			// GO.
			AbstractDAB.instance.setUpdateStatus("updating: download checksums");
			
			//
			// Download new checksums
			//
			DABIO.DownloadResult dlresult = DABIO.loadFromURLIntoFile(makeURL(FILE_CHECKSUMS), makePath(FILE_NEW_CHECKSUMS), download_flags);
			// Both UPDATED and UNCHANGED go on to parse the local copy; any other download result
			// ends the cycle with ERROR.
			switch(dlresult) {
				case UPDATED:
					{
						LogHelper.debug(VERBOSE, this, "checkChecksums", "new_checksums updated", "path=", makePath(FILE_NEW_CHECKSUMS), "url=", makeURL(FILE_CHECKSUMS));
					}
					break;
					
				case UNCHANGED:
					{
						LogHelper.debug(VERBOSE, this, "checkChecksums", "new_checksums unchanged", "path=", makePath(FILE_NEW_CHECKSUMS), "url=", makeURL(FILE_CHECKSUMS));
					}
					break;
					
				default:
					{
						LogHelper.error(true, this, "checkChecksums", "new_checksums download failed",
										"path=", makePath(FILE_NEW_CHECKSUMS),
										"url=", makeURL(FILE_CHECKSUMS));
						return(Result.ERROR);
					}
			}
			
			AbstractDAB.instance.setUpdateStatus("updating: processing checksums");
			
			//
			// Read old checksums
			//
			old_checksumd = DABIO.loadJSONObjectFromFile(makePath(FILE_CHECKSUMS));
			// Without a readable baseline file no comparison is possible, so the cycle stops.
			if (old_checksumd == null) {
				LogHelper.error(true, this, "checkChecksums", "PROBLEM: this.old_checksumd is empty", "file=", makePath(FILE_CHECKSUMS));
				return(Result.ERROR);
			}
			
			//
			// Read new checksums
			//
			new_checksumd = DABIO.loadJSONObjectFromFile(makePath(FILE_NEW_CHECKSUMS));
			if (new_checksumd == null) {
				LogHelper.error(true, this, "checkChecksums", "PROBLEM: this.new_checksumd is empty", "file=", makePath(FILE_NEW_CHECKSUMS));
				return(Result.ERROR);
			}
			
			//
			// Android - post for available version 
			//
			int version_available = ItemJSON.getInt(new_checksumd, "android_available_code", 0);
			// Announces an available app version whenever the key is positive, before any STOP or
			// ERROR decision below.
			if (version_available > 0) {
				PostHelper.postVersionAvailable(null, version_available);
			}
			
			if (FORCE_IGNORE_CREATED) 
			{
				LogHelper.error(true, this, "checkChecksums", "debug flag FORCE_IGNORE_CREATED is set - not for production!");
			}
			else 
			{
				//
				// Quit if checksums.created is older than before
				//
				String old_created = StringHelper.unnulled(ItemJSON.getString(old_checksumd, "created", null));
				String new_created = StringHelper.unnulled(ItemJSON.getString(new_checksumd, "created", null));
				// The created values are compared as strings with StringHelper.compareTo; a new
				// value that sorts before the old one means the server copy is older, so nothing
				// is applied.
				if (StringHelper.compareTo(new_created, old_created) < 0) {
					LogHelper.debug(true, this, "checkChecksums", 
									"new checksums.created is OUT-OF-DATE", 
									"old_created=", old_created, 
									"new_created=", new_created);
					return(Result.STOP);
				}
				LogHelper.debug(VERBOSE, this, "checkChecksums", 
								"new checksums.created is GOOD", 
								"old_created=", old_created, 
								"new_created=", new_created);
			}
			
			if (FORCE_IGNORE_MASTER_CHECKSUM) 
			{
				LogHelper.error(true, this, "checkChecksums", "debug flag FORCE_IGNORE_MASTER_CHECKSUM is set - not for production!");
				// Returns GO before the master checksum comparison, forcing a per-section
				// comparison.
				return(Result.GO);
			}
			else 
			{
				
				//
				// Quit if master_checksum is unchanged
				//
				String old_master_checksum = StringHelper.unnulled(ItemJSON.getString(old_checksumd, "master_checksum", null));
				String new_master_checksum = StringHelper.unnulled(ItemJSON.getString(new_checksumd, "master_checksum", null));
				// An identical master checksum means no section changed, so the cycle ends with
				// STOP and no per-item work.
				if (StringHelper.isSame(new_master_checksum, old_master_checksum)) {
					LogHelper.debug(VERBOSE, this, "checkChecksums", 
									"new checksums.master_checksum is UNCHANGED - we're finished", 
									"old_master_checksum=", old_master_checksum, 
									"new_master_checksum=", new_master_checksum);
					return(Result.STOP);					
				}
				
				LogHelper.debug(true, this, "checkChecksums", 
								"new checksums.master_checksum is CHANGED - we've work to do", 
								"old_master_checksum=", old_master_checksum, 
								"new_master_checksum=", new_master_checksum);
			}
			
			return(Result.GO);
	}
	/**
	 * Do section by section deltas
	 * 
	 * @return Result
	 */
	public Result doSectionDeltas()
	{
		LogHelper.debug(VERBOSE, this, "doSectionDeltas", "started");
		try {
		
			// Becomes true once any section queued an update or a delete. If it stays false, the
			// final STOP skips cleanup, and FILE_CHECKSUMS is left unchanged.
			boolean updated = false;
			
			for (String section : sections) {

				AbstractDAB.instance.setUpdateStatus("updating: section: " + section);
				
				LogHelper.debug(VERBOSE, this, 
							"doSectionDeltas", 
							"section=", section);
				
				// The terminating flag is checked before each section and for every key in both
				// loops, so shutdown interrupts even a long comparison.
				if (AbstractDAB.instance.isTerminating()) {
					return(Result.STOP);
				}
				
				//
				// Get the new checksums for this section
				//
				JSONObject new_sectiond = ItemJSON.getJSONObject(new_checksumd, section);
				if (new_sectiond == null) {
					LogHelper.error(true, this, "doSectionDeltas", "BIG PROBLEM: this.new_checksumd.sectiond is empty???",
									"section=", section);
					continue;
				}
				
				//
				// Map the section to the item type used by the checksum query
				//
				int itype;
				// The section name picks which item type queryChecksums reads from the database.
				if (StringHelper.isSame(section, SECTION_LOCATIOND)) {
					itype = DB.ITYPE_LISTING;
				}
				else if (StringHelper.isSame(section, SECTION_THEMED)) {
					itype = DB.ITYPE_THEME;
				}
				else if (StringHelper.isSame(section, SECTION_FILED)) {
					itype = DB.ITYPE_FILE;
				}
				else {
					LogHelper.error(true, this, "doSectionDeltas", "UNEXPECTED unknown section - ignoring",
									"section=", section);
					continue;
				}
				
				LogHelper.debug(true, this, "doSectionDeltas", "section=", section, "itype=", itype);
	 			
				//
				// Query the old checksums from the database and compare.
				// Put any changes into a list.
				//
				DB db = DB.instance();
				String lang = db.getCurrentLocale();
				HashMap<String, String> old_sectiond = null;
				SQLiteDatabase sdb = db.getReadableDatabase();
				_sleepIfBusy();
				// The query runs while holding the DB object's lock, the same lock
				// updateSectionFiled holds while it downloads and records files.
				synchronized (db) 
				{
					old_sectiond = DB.instance().queryChecksums(sdb, lang, itype);
					if (old_sectiond == null) {
						LogHelper.error(true,this, "doSectionDeltas", "BIG PROBLEM: this.old_checksumd.sectiond is empty???",
										"section=", section);
						continue;
					}
				}
				
				List<String> updates = new ArrayList<String>();
				boolean did_no_checksum = false;
				// Iterates the keys of the new section; a key whose checksum cannot be read as a
				// string is logged and skipped, and the section dump is logged only once per
				// section.
				Iterator<String> guids = new_sectiond.iterator();
				while (guids.hasNext()) {
					String guid = guids.next();
					
					if (AbstractDAB.instance.isTerminating()) {
						return(Result.STOP);
					}
					
					String new_checksum = ItemJSON.getStringForKey(new_sectiond, guid, null);
					if (new_checksum == null) {
						LogHelper.debug(true, this, "doSectionDeltas(update)", "MINOR PROBLEM: checksum was null for guid - don't expect this to happen?",
										"section=", section,
										"guid=", guid,
										"has_key=", new_sectiond.has(guid),
										"inner=", new_sectiond.map.get(guid));
						if (!did_no_checksum) {
							LogHelper.debug(true, this, "old_sectiond=", old_sectiond, "new_sectiond=", new_sectiond);
							did_no_checksum = true;
						}
						continue;
					}
					
					String old_checksum = null;
					//
					// For filed section, old_sectiond will be indexed by MD5 guid and the 
					// keys in the new_sectiond array need to be MD5'd
					//
					if (itype == DB.ITYPE_FILE) {
						// Example: for the file key "a/b.json", its MD5 is passed through
						// guid2guid and the result is looked up, since the database indexes files
						// that way.
						String md5_guid = StringHelper.MD5(guid);
						md5_guid = StringHelper.guid2guid(md5_guid);						
						old_checksum = old_sectiond.get(md5_guid);
					}
					else {
						old_checksum = old_sectiond.get(guid);
					}
					
					// A key whose checksum differs from the stored one is queued; the key itself,
					// not the MD5 form, goes to the update method.
					if (!StringHelper.isSame(new_checksum, old_checksum)) {
						LogHelper.debug(true, this,
										"section=", section,
										"guid=", guid,
										"old_checksum=", old_checksum,
										"new_checksum=", new_checksum);
						updates.add(guid);
					}
				}
				
				if (!updates.isEmpty()) {
									
					Result xresult = Result.GO;
					if (StringHelper.isSame(section, SECTION_LOCATIOND)) {
						xresult = updateSectionLocationd(updates);
					}
					else if (StringHelper.isSame(section, SECTION_FILED)) {
						xresult = updateSectionFiled(updates);
					}
					else if (StringHelper.isSame(section, SECTION_THEMED)) {
						xresult = updateSectionThemed(updates);
					}
					else {
						LogHelper.error(true, this, "doSectionDeltas", "DEC24", 
										"section=", section,
										"WHAT?????");
					}
					
					// A non-GO result from an update method ends the whole pass with that result,
					// so later sections are not processed.
					if (xresult != Result.GO) {
						return(xresult);
					}
					
					updated = true;
				}
								
				//
				// Determine deletes and put them into a list: entries in the database
				// that have a checksum but no longer appear in the new section.
				//
				
				_sleepIfBusy();
				
				List<String> deletes = new ArrayList<String>();
				
				// A database entry with a checksum is queued for deletion when the new section has
				// no non-empty checksum under the same key.
				for (Map.Entry<String, String> entry : old_sectiond.entrySet()) {
					
					if (AbstractDAB.instance.isTerminating()) {
						return(Result.STOP);
					}
					
					String old_guid = entry.getKey();
					String old_checksum = entry.getValue();
					if (old_checksum == null) {
						LogHelper.debug(true, this, "doSectionDeltas(remove)", "MINOR PROBLEM: checksum was null for guid - don't expect this to happen?",
										"section=", section,
										"guid=", old_guid);
						continue;
					}
					String new_checksum = ItemJSON.getStringForKey(new_sectiond, old_guid, null);
					if (!StringHelper.isEmpty(new_checksum)) {
						continue;
					}
					deletes.add(old_guid);
				}
												
				if (!deletes.isEmpty()) {
					
					Result xresult = Result.GO;

					if (StringHelper.isSame(section, SECTION_LOCATIOND)) {
						xresult = deleteSectionLocationd(deletes);
					}
					else if (StringHelper.isSame(section, SECTION_FILED)) {
						xresult = deleteSectionFiled(deletes);
					}
					else if (StringHelper.isSame(section, SECTION_THEMED)) {
						xresult = deleteSectionThemed(deletes);
					}
					else {
						LogHelper.error(true, this, "doSectionDeltas", "DEC24", 
										"section=", section,
										"WHAT?????");
					}
					
					if (xresult != Result.GO) {
						return(xresult);
					}
					
					updated = true;
				}
			}
			
			// STOP here makes _run skip cleanup and databaseHasBeenUpdated.
			return(updated ? Result.GO : Result.STOP);
		}
		finally 
		{
			LogHelper.debug(VERBOSE, this, "doSectionDeltas", "finished");
		}
	}
	
	/**
	 * Download delta updates of locations by GUID
	 * 
	 * @param guids
	 * 
	 * @return Result
	 */
	public Result updateSectionLocationd(List<String> guids)
	{
		LogHelper.debug(false, this, "updateSectionLocationd", "guids=", guids);
				
		int start = 0;
		
		// Fetches in batches of at most 100. For 250 guids the batches are [0,100), [100,200) and
		// [200,250), and the status reads "200-250 of 250" for the last.
		while(start < guids.size()) {
			
			int limit = start + 100;
			limit = Math.min(limit, guids.size());
			List<String> subguids = guids.subList(start,  limit);
									
			String app_url = dbUpdateLocationsURL();
			// The batch's guids are joined with commas into a single query parameter.
			String apos_url = app_url + "?guids=" + StringHelper.join(subguids, ",");
			
			_sleepIfBusy();
			
			AbstractDAB.instance.setUpdateStatus("updating listings: " + start + "-" + limit + " of " + guids.size());
			
			JSONArray lds = DABIO.loadJSONArrayFromURL(apos_url);		
			
			_sleepIfBusy();
			
			LogHelper.debug(false, this, "updateSectionLocationd", "url=", apos_url, "lds=", lds);
			// A failed batch fetch ends the section with ERROR; batches already applied stay in
			// the database.
			if (lds == null) {
				return(Result.ERROR);
			}
			
			// A JSON error on one item is logged and that item is skipped; the rest of the batch
			// is still applied.
			for (int jx = 0; jx < lds.length(); jx++) {
				
				try {
				
					JSONObject jo = lds.getJSONObject(jx);
					String guid = jo.getString("guid");
					String title = jo.getString("title");
										
					_sleepIfBusy();
					
					LocationManager.instance().addOrUpdateLocation(jo);
					
					guid = jo.getString("guid");
					Integer creating = AbstractDAB.activityCreatingCount();
					LogHelper.debug(true, this, "updateSectionLocationd", "updated", "guid=", guid, "creating=", creating);
					
					{
						// start + jx gives the index of the current item across all batches, for
						// the progress text.
						AbstractDAB.instance.setUpdateStatus("updating listing: " + start + "-" + limit + "/" + (start + jx) + " of " + guids.size());
					}
				}
				catch (JSONException ox) {
					LogHelper.error(true, this, "updateSectionLocationd", "unexpected exception", ox);
				}
			}
			
			start = limit;
		}
		
		return(Result.GO);
	}
	
	/**
	 * Download delta updates of themes by GUID
	 * 
	 * @param guids
	 * 
	 * @return Result
	 */
	public Result updateSectionThemed(List<String> guids)
	{
		LogHelper.debug(false, this, "updateSectionThemed", "guids=", guids);
				
		int start = 0;
		// Uses the same batching as updateSectionLocationd, with 100 themes per request against
		// the themes endpoint.
		while(start < guids.size()) {
			
			int limit = start + 100;
			limit = Math.min(limit, guids.size());
			List<String> subguids = guids.subList(start,  limit);
						
			String app_url = dbUpdateThemesURL();
			String apos_url = app_url + "?guids=" + StringHelper.join(subguids, ",");
			
			_sleepIfBusy();
			AbstractDAB.instance.setUpdateStatus("updating themes: " + start + "-" + limit + " of " + guids.size());
			
			JSONArray tds = DABIO.loadJSONArrayFromURL(apos_url);		
			
			_sleepIfBusy();
			
			LogHelper.debug(true, this, "updateSectionThemed", "url=", apos_url, "tds=", tds);
			// A null array ends the section with ERROR, and themes from earlier batches are kept.
			if (tds == null) {
				return(Result.ERROR);
			}
			
			for (int jx = 0; jx < tds.length(); jx++) {
				
				try {
					
					JSONObject jo = tds.getJSONObject(jx);
					
					_sleepIfBusy();
					
					ThemeManager.instance().addOrUpdateTheme(jo);
					
					String guid = jo.getString("guid");
					String title = jo.getString("title");
					LogHelper.debug(true, this, "updateSectionThemed", "updated", "guid=", guid, "title=", title);
					
					{
						AbstractDAB.instance.setUpdateStatus("updating theme: " + start + "-" + limit + "/" + (start + jx) + " of " + guids.size());
					}
				}
				catch (JSONException ox) {
					LogHelper.error(true, this, "updateSectionThemed", "unexpected exception", ox);
				}
			}
			
			start = limit;
		}
		
		return(Result.GO);
	}

	/**
	 * Delete LocationD's by GUID
	 * 
	 * @param guids
	 * 
	 * @return Result
	 */
	public Result deleteSectionLocationd(List<String> guids)
	{
		LogHelper.debug(true, this, "deleteSectionLocationd", "guids=", guids);
		
		// Removes each location one at a time; the return value is always GO.
		for (String guid : guids) {
			
			_sleepIfBusy();
			
			LocationManager.instance().removeLocationByGUID(guid);
		}
		
		return(Result.GO);
	}

	/**
	 * Delete themes
	 * 
	 * @param guids
	 * 
	 * @return Result
	 */
	public Result deleteSectionThemed(List<String> guids)
	{
		LogHelper.debug(true, this, "deleteSectionThemed", "guids=", guids);
		
		for (String guid : guids) {
			
			//
			// This theme guid is never deleted
			//
			if (StringHelper.isSame(guid, "05c2d9e9252bd233")) {
				LogHelper.error(true, this, "deleteSectionThemed", "PROTECTED GUID - ignoring", "guid=", guid);
				continue;
			}
			
			_sleepIfBusy();
			
			ThemeManager.instance().removeThemeByGUID(guid);
		}
		
		return(Result.GO);
	}

	/**
	 * Download delta updates of files by name
	 * 
	 * Each named file is downloaded from makeURL(name) to makePath(name) and
	 * its checksum from the "filed" section of new_checksumd is stored in
	 * the database.
	 * 
	 * @param names
	 * 
	 * @return Result
	 */
	public Result updateSectionFiled(List<String> names)
	{
		LogHelper.debug(false, this, "updateSectionFiled", "names=", names);
		
		// Checksums are read again from the new filed section, because the names list holds only
		// keys.
		JSONObject sectiond = ItemJSON.getJSONObject(new_checksumd, SECTION_FILED);
		if (sectiond == null) {
			LogHelper.error(true, this, "updateSectionFiled", "BIG PROBLEM: this.new_checksumd.sectiond is empty???",
							"section=", SECTION_FILED);
			return(Result.ERROR);
		}
		
		DB db = DB.instance();
				
		for (String name : names) {
						
			String checksum = null;
			
			try {
				// A name whose checksum cannot be read is logged and skipped, and the remaining
				// names are still processed.
				checksum = sectiond.getString(name);
			} 
			catch (Exception ox) {
				LogHelper.error(true, this, "updateSectionFiled", "ignoring unexpected exception=", ox);
			}
			
			if (checksum == null) {
				LogHelper.error(true, this, "updateSectionFiled", "UNEXPECTED!", "name=", name, "checksum=", checksum);
				continue;
			}
			
			// Names with a ".." segment are skipped before any download, so the destination path
			// stays under the data directory.
			if (!_staysInsideBase(name)) {
				LogHelper.error(true, this, "updateSectionFiled", "name leaves data directory - ignoring", "name=", name);
				continue;
			}
			
			_sleepIfBusy();
			
			// Downloading and recording hold the DB lock together, so doSectionDeltas cannot query
			// checksums while a file is half-updated.
			synchronized(db) 
			{
				try {
					
					SQLiteDatabase sdb = db.getWritableDatabase();
					
					//
					// Download the file to the local path of the same name
					//
					String src_url = makeURL(name);
					String dst_file = makePath(name);
				
					LogHelper.debug(true, this, "DOWNLOAD", "src_url=", src_url, "dst_file=", dst_file);
					
					AbstractDAB.instance.setUpdateStatus("updating file: " + name);
					
					// Only an ERROR result stops the run. Any other result falls through, and the
					// checksum from the new section is recorded.
					DABIO.DownloadResult dlresult = DABIO.loadFromURLIntoFile(src_url, dst_file, 22);
					if (dlresult == DABIO.DownloadResult.ERROR) 
					{
						LogHelper.error(true, this, "updateSectionFiled", "error downloading file -- stopping", 
										"name=", name,
										"checksum=", checksum,
										"src_url=", src_url, 
										"dst_file=", dst_file);
						return(Result.ERROR);
					}
					
					//
					// Add/update the checksum in the database
					//
					db.addOrUpdateFile(sdb, name, checksum);
				}
				catch (Exception ox) {
					LogHelper.error(true, this, "updateSectionFiled", "unexpected exception -- stopping", "name=", name, "exception=", ox);
					return(Result.ERROR);
				}
			}
			
			try {
				// A short pause between files; an interruption is ignored and the loop carries on.
				Thread.sleep(75, 0);
			} 
			catch (InterruptedException ox) {
			}
		}
		
		return(Result.GO);
	}
	
	/**
	 * Delete files (nothing is deleted)
	 * 
	 * @param guids
	 * 
	 * @return Result
	 */
	public Result deleteSectionFiled(List<String> guids)
	{
		// Always returns GO without removing anything, though doSectionDeltas still counts the
		// queued deletes as a change.
		return(Result.GO);
	}
	
	/**
	 * GET DB UPDATE LOCATIONS URL
	 */
	public String dbUpdateLocationsURL()
	{
		String destinationID = AbstractApp.instance.getDestinationID();
		// Base address of the locations API; updateSectionLocationd appends the "?guids=" query.
		String rc  = "http://" + destinationID + ".appvendor.example/api/locations/";
		return(rc);
	}

	
	/**
	 * GET DB UPDATE THEMES URL
	 */
	public String dbUpdateThemesURL()
	{
		String destinationID = AbstractApp.instance.getDestinationID();
		String rc  = "http://" + destinationID + ".appvendor.example/api/themes/";
		return(rc);
	}

	/**
	 * GO lets the next step run, STOP ends the cycle without an error, and ERROR ends it after a
	 * failure; _run treats STOP and ERROR alike.
	 */
	enum Result {
		GO,
		STOP,
		ERROR
	}

	
	/**
	 * cleanup
	 * 
	 * @return Result
	 */
	public Result cleanup()
	{
		String new_path = makePath(FILE_NEW_CHECKSUMS);		
		String old_path = makePath(FILE_CHECKSUMS);
		
		AbstractDAB.instance.setUpdateStatus("Copy new checksums");
		
		// Copying the new checksums over the baseline marks this cycle as applied, and the next
		// cycle compares against them.
		if (!DABIO.copyFile(new_path, old_path)) {
			LogHelper.error(true, this, "cleanup", "could not rename files", "from_file=", new_path, "to_file=", old_path);
			return(Result.ERROR);
		}
		
		//
		// Remove all zip-files from directory l
		//
		AbstractDAB.instance.setUpdateStatus("Cleanup ZIP");
		
		String dirn = makePath(DIR_L);
		// Every name in the l directory ending in ".zip" is removed; other files are left in
		// place.
		String[] names = DABIO.listDirectory(dirn);
		for (int ix = 0; ix < names.length; ix++) {
			if (names[ix].endsWith(".zip")) {
				LogHelper.debug(VERBOSE, this, "cleanup", "delete zipfile=", names[ix]);
				DABIO.removeFile(names[ix]);
			}
		}
		
		LogHelper.debug(true, this, "cleanup", "new checksums is in place - ready to relaunch DB", "from_file=", new_path, "to_file=", old_path);
	
		AbstractDAB.instance.setUpdateStatus("Post cleanup");
		
		return(Result.GO);
	}
	
	/**
	 * True if the relative name has no parent directory segments
	 */
	private static boolean _staysInsideBase(String name)
	{
		// Splits on "/" only: "a/../b" gives the segments a, .., b and fails, while "a/b.json"
		// passes.
		for (String segment : name.split("/")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Sleep briefly while an activity is being created
	 */
	private void _sleepIfBusy()
	{
		try {
			// Sleeps once for 250 ms when any activity is being created, giving the UI priority;
			// an interruption just ends the wait early.
			if (AbstractDAB.activityCreatingCount() > 0) {
				Thread.sleep(250);
			}
		}
		catch (InterruptedException ignore) {
		}
	}
}
