/*
 * Keeps one process-wide SQLite handle to a database file in the app's original directory, and
 * writes listing, theme and file rows into tables named by a language suffix. getWritableDatabase
 * opens the file on first use under the instance lock. If opening fails, it asks AbstractDAB to
 * unpack the database and tries exactly once more. The add and remove methods take that handle as
 * an argument, so callers fetch it from getWritableDatabase first. Table names are built by
 * appending the suffix, so "de" gives lcore_de, ld_de and ltext_de. In lcore, the itype column
 * tells listings, themes and files apart, and t2l links theme guids to listing guids.
 */
package com.syvito.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.HashMap;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class DB {
    
    /**
     * Values written to the lcore itype column. The deletes and the checksum query filter on them,
     * so rows of one kind sharing a guid with another kind are left alone.
     */
    public static final int ITYPE_LISTING = 0;
    public static final int ITYPE_THEME = 1;
    public static final int ITYPE_FILE = 2;
    
    /**
     * Bit values stored in the lcore flags column.
     */
    public static final int FLAG_INACCURATE =       0x01;
    public static final int FLAG_FEATURED =         0x02;
    public static final int FLAG_IGNORE_IN_NEARBY = 0x04;
    /**
     * addOrUpdateTheme sets FLAG_THEME alone (0x10) or together with this bit, which gives 0x30.
     */
    public static final int FLAG_SUPERTHEME =       0x20;
    public static final int FLAG_THEME =            0x10;
    public static final int FLAG_FILE =             0x40;
    
    /**
     * Values for the lcore fulltext column; addOrUpdateLocation always writes FULLTEXT_NO.
     */
    public static final int FULLTEXT_NO =           0x00;
    public static final int FULLTEXT_YES =          0x01;
    public static final int FULLTEXT_COOKING =      0x02;

    private static DB singleton = null;
    /**
     * Static, so every DB object shares one open handle; it stays null until the first successful
     * open.
     */
    private static SQLiteDatabase db = null;

    private static final String DATABASE_NAME = "database.db";
    /**
     * Reassigned from the package version code each time a DB is constructed.
     */
    private static int DATABASE_VERSION;
    
    /**
     * Only stored and returned here; the write methods take their language suffix as a parameter
     * instead.
     */
    private String locale="en";
    
    /**
     * Creates the DB on the first call and returns that same object afterwards.
     */
    public static DB instance () {
        if( DB.singleton == null )
            DB.singleton = new DB();

        return DB.singleton;
    }

    public DB () {
        // Reads AbstractDAB.instance, so the application object must exist before the first
        // construction.
        DATABASE_VERSION = AbstractDAB.instance.getPackageVersionCode();
    }

    public void setLocale( String _l ) {
        this.locale = _l;
    }

    public String getCurrentLocale () {
        return this.locale;
    }

    public String getPath () {
        // For example, an original directory of /data/x gives /data/x/database.db.
        return AbstractDAB.instance.getOriginalDir().toString() + '/' + DB.DATABASE_NAME;
    }

    public synchronized SQLiteDatabase getReadableDatabase () {
        // There is no separate read-only handle; readers get the same read-write connection.
        return this.getWritableDatabase();
    }

    public synchronized SQLiteDatabase getWritableDatabase () {
        return this.getWritableDatabase( true );
    }

    /**
     * When the argument is true, a failed open triggers an unpack and one recursive retry with
     * false. A second failure therefore returns null instead of looping, and callers must handle
     * null.
     */
    public synchronized SQLiteDatabase getWritableDatabase ( boolean _do_unpack_on_error ) {
        if( DB.db == null ) {
            String path = this.getPath();
            LogHelper.marker( true );
            LogHelper.debug( true, this, "getWritableDatabase called", "path=", path );
            try {
                // Opened read-write without the create flag, so a missing or unreadable file lands
                // in the catch below.
                DB.db = DB.db = SQLiteDatabase.openDatabase( path, null, SQLiteDatabase.OPEN_READWRITE );
            } catch (SQLiteCantOpenDatabaseException x) {
                LogHelper.marker( true );
                LogHelper.debug( true, this, "getWritableDatabase", "SQL CORRUPTED" );
                LogHelper.debug( true, this, "getWritableDatabase", "x=", x );
                LogHelper.debug( true, this, "getWritableDatabase", "retry=", _do_unpack_on_error );
                // Cleared so the retry finds no handle and attempts a fresh open.
                DB.db = null; // this is a must!!!
                if( !_do_unpack_on_error ) return null;
                AbstractDAB.instance.unpackDatabase( true );
                return( this.getWritableDatabase( false ) );
            }
            //TODO: ONLY IN DEBUG MODE
            Cursor cursor = DB.db.rawQuery( "SELECT name FROM sqlite_master WHERE type='table'", new String[]{});
            // Logs every table name, once, right after the first successful open.
            if( cursor.moveToFirst() ) {
                do { 
                    LogHelper.debug( true, this, "cursor=", StringHelper.unnulled(cursor.getString(0)) );
                } while ( cursor.moveToNext() );
            }
            cursor.close();
            LogHelper.debug( true, this, "getWritableDatabase done" );
        } // if DB.db == null
        // Later calls return the cached handle without reopening.
        return( DB.db );
    } // getWritableDatabase

    public void removeLocationByGUID ( SQLiteDatabase dbh, String _guid, String _lang_short ) {
        // Removes the listing from the core table (listing rows only), its theme links, its stored
        // JSON and its full-text row. The language suffix is concatenated into the SQL; only the
        // guid is bound.
        synchronized( this ) {
            dbh.execSQL( "DELETE FROM lcore_" + _lang_short + " WHERE guid = ? AND itype = " + DB.ITYPE_LISTING, new Object[] { _guid } );
            dbh.execSQL( "DELETE FROM t2l WHERE lguid = ?", new Object[] { _guid } );
            dbh.execSQL( "DELETE FROM ld_" + _lang_short + " WHERE guid = ?", new Object[] { _guid } );
            dbh.execSQL( "DELETE FROM ltext_" + _lang_short + " WHERE guid = ?", new Object[] { _guid } );
        }
    }

    public void addOrUpdateLocation ( SQLiteDatabase dbh, JSONObject ll, String _lang_short ) {
        synchronized( this ) {
            // INSERT OR REPLACE relies on the table's keys to overwrite an existing row.
            // neighbourhood is written as "" and d as null; the full JSON goes to ld instead.
            String query_lcore = "INSERT OR REPLACE INTO lcore_" + _lang_short + "( guid, itype, checksum, ltype, title, themes, lat, lon, event_start, event_end, neighbourhood, flags, fulltext, d" + " )VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

            StringBuffer themes_string = new StringBuffer();
            {
                // Theme guids are joined with commas, so ["a","b"] becomes "a,b"; an element that
                // throws JSONException is skipped.
                JSONArray themes = ItemJSON.getJSONArray(ll,"themes");
                if( themes != null )
                    for( int i = 0; i < themes.length(); i++ ) {
                        try {
                            String theme = themes.getString(i);
                            if( i > 0 )
                                themes_string.append(",");
                            themes_string.append(theme);
                        } catch (JSONException x) {}
                    }
            }

            // Example: inaccurate and ignore_in_nearby set gives 1|4 = 5.
            int flags = 0 |
                (ItemJSON.getBoolean(ll, "inaccurate", false ) ? FLAG_INACCURATE : 0) |
                (ItemJSON.getBoolean(ll, "featured", false )   ? FLAG_FEATURED : 0) |
                (ItemJSON.getBoolean(ll, "ignore_in_nearby", false ) ? FLAG_IGNORE_IN_NEARBY : 0);

            // Missing keys fall back to defaults: guid "", ltype "listing", and lat and lon 0.0.
            Object[] r = { ItemJSON.getString(ll, "guid", "") ,
                           new Integer(ITYPE_LISTING),
                           ItemJSON.getString(ll, "checksum", null ),
                           ItemJSON.getString(ll, "ltype", "listing" ),
                           ItemJSON.getString(ll, "title", "" ),
                           themes_string.toString(),
                           new Double( ItemJSON.getDouble(ll, "lat", 0.0 )),
                           new Double( ItemJSON.getDouble(ll, "lon", 0.0 )),
                           ItemJSON.getString(ll, "event_start", null ),
                           ItemJSON.getString(ll, "event_end", null ),
                           "", /*_address*/
                           new Integer( flags ),
                           Integer.valueOf( FULLTEXT_NO ), /*cooking -- is not cooked*/
                           null
            };

            dbh.execSQL( query_lcore, r );
            String query_dcore = "INSERT OR REPLACE INTO ld_" + _lang_short + "( guid, d )VALUES ( ?, ? )";
            // Stores the whole listing JSON text under its guid.
            dbh.execSQL( query_dcore, new Object[] { ItemJSON.getString(ll, "guid", "") ,ll.toString() } );

            String lguid = ItemJSON.getString(ll, "guid", "");
            {
                JSONArray _th = ItemJSON.getJSONArray(ll, "themes");
                if( _th != null ) {
                    // Only adds links. A link to a theme that has been dropped from the JSON stays
                    // until removeLocationByGUID deletes every t2l row for this listing.
                    for( int i = 0; i < _th.length(); i++ ) {
                        try {
                            String tguid = _th.getString(i);
                            dbh.execSQL( "INSERT OR REPLACE INTO t2l ( tguid, lguid ) VALUES ( ?, ? )", new Object[]{
                                    tguid, lguid
                            });
                        } catch (JSONException x) {};
                    }
                }
            }
        }
    }

    /**
     * Writes the searchable text into its own ltext row, apart from lcore. Missing fields become
     * "".
     */
    public void fullTextUpdateLocation ( SQLiteDatabase dbh, JSONObject ll, String _lang_short ) {
        synchronized( this ) {
            String query_ltext = "INSERT OR REPLACE INTO ltext_"+_lang_short+"( guid, title, summary, locality, keywords )" +
                "VALUES ( ?, ?, ?, ?, ? )";
            dbh.execSQL( query_ltext, new Object[] {
                    ItemJSON.getString(ll,"guid",""),
                    ItemJSON.getString(ll, "title", "" ),
                    ItemJSON.getString(ll, "summary", "" ),
                    ItemJSON.getString(ll, "locality", "" ),
                    ItemJSON.getString(ll, "keywords", "" ) } );
        }
    }

    /**
     * Builds a guid-to-checksum map for one itype, with both values passed through
     * StringHelper.unnulled. It returns an empty map when there are no rows, and null on
     * SQLiteException, for example when the lcore table for that suffix is absent. If a guid
     * repeats, the later row wins.
     */
    public HashMap<String,String> queryChecksums ( SQLiteDatabase dbh, String _lang_short, int itype ) {
        HashMap<String,String> r = new HashMap<String,String>();
        synchronized( this ) {
            String query = "SELECT guid, checksum FROM lcore_" + _lang_short + " WHERE itype = " + itype;
            String[] query_args = new String[] { };
            try {
                Cursor db_r = dbh.rawQuery( query, query_args );
                if( db_r.moveToFirst() )
                    do {
                        r.put( StringHelper.unnulled( db_r.getString(0) ), StringHelper.unnulled( db_r.getString(1) ) );
                    } while( db_r.moveToNext() );
                db_r.close();
            } catch (SQLiteException ex) {
                LogHelper.error( true, this, "unexpected SQLiteException", "error=", ex );
                return( null );
            }
            return( r );
        }
    } // queryChecksums

    /**
     * Deletes the theme row and every t2l link to it; listings keep the guid in their own themes
     * column.
     */
    public void removeThemeByGUID ( SQLiteDatabase dbh, String guid, String _lang_short ) {
        synchronized( this ) {
            dbh.execSQL( "DELETE FROM lcore_" + _lang_short + " WHERE guid = ? AND itype = "+DB.ITYPE_THEME, new Object[] { guid } );
            dbh.execSQL( "DELETE FROM t2l WHERE tguid = ?", new Object[] { guid } );
        }
    }

    public void addOrUpdateTheme ( SQLiteDatabase dbh, JSONObject ll, String _lang_short ) {
        synchronized( this ) {
            // Unlike listings, a theme stores its full JSON in the lcore d column.
            String query_lcore = "INSERT OR REPLACE INTO lcore_" + _lang_short + "( guid, checksum, title, ltype, flags, itype, d" + " )VALUES ( ?, ?, ?, ?, ?, ?, ? )";
            int flags = 0;
            String st = ItemJSON.getString(ll, "supertheme", null );
            // A non-empty supertheme value gives flags 0x30; a missing or empty one gives 0x10.
            if( st != null && (StringHelper.isNotEmpty(st)) )
                flags = FLAG_THEME | FLAG_SUPERTHEME;
            else
                flags = FLAG_THEME;
            Object[] r = { ItemJSON.getString(ll, "guid", "") , 
                           ItemJSON.getString(ll, "checksum", "" ),
                           ItemJSON.getString(ll, "title", "" ),
                           ItemJSON.getString(ll, "ltype", "listing" ),
                           new Integer(flags),
                           new Integer(DB.ITYPE_THEME),
                           ll.toString() };
            dbh.execSQL( query_lcore, r );
        }
    }

    public void removeFileByName ( SQLiteDatabase dbh, String name ) {
        // The guid is derived from the name the same way as in addOrUpdateFile, so this delete
        // matches the row that method wrote. File rows always live in lcore_en, whatever the
        // locale.
        String guid = StringHelper.guid2guid(StringHelper.MD5 (name));
        synchronized( this ) {
            dbh.execSQL( "DELETE FROM lcore_en  WHERE guid = ? AND itype = "+DB.ITYPE_FILE, new Object[] { guid } );
        }
    }

    public void addOrUpdateFile ( SQLiteDatabase dbh, String name, String checksum ) {
        String query_lcore = "INSERT OR REPLACE INTO lcore_en ( guid, checksum, title, ltype, flags, itype, d" + " )VALUES ( ?, ?, ?, ?, ?, ?, ? )";
        // Computing the guid needs no shared state, so only the execSQL call runs under the lock.
        String guid = StringHelper.guid2guid( StringHelper.MD5(name) );
        Object[] r = { guid , 
                       checksum,
                       name,
                       "", /*ltype*/
                       new Integer( FLAG_FILE ),
                       new Integer( DB.ITYPE_FILE ),
                       null /*d*/ };
        synchronized( this ) {
            dbh.execSQL( query_lcore, r );
        }
    }

} // end of DB
