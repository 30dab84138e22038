/*
 * Returns bitmaps for image URLs, either from a preloaded pack file or from an in-memory map, and
 * queues a background download the first time a URL is missed. getImageBitmapForURL checks the
 * pack first, keyed by the URL's MD5 and sliced out of precache_data by offset and length, and
 * then checks imaged. On a miss it records an empty ImageInfo, adds the URL to urls and starts a
 * Downloader if none is running. The Downloader drains urls one at a time, stores each result in
 * imaged and posts an update per URL, then a final null update. Every static method here is
 * synchronized on the class, which guards the shared maps and set; setPrecacheDirectory has to run
 * before lookups can use the pack.
 */
package com.syvito.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

// Singleton
// Automatically schedules image downloads without issuing repeats

public class ImageManager {

    /**
     * At most one Downloader runs at a time; onPostExecute clears this field, or starts the next
     * Downloader when URLs are waiting.
     */
    private static Downloader downloader = null;
    /**
     * bitmap is null while the download is pending and also after a failed one; callers cannot
     * tell the two apart.
     */
    static class ImageInfo {
        String url;
        Bitmap bitmap;
    }
    /**
     * Keyed by URL and created lazily. Once an entry exists, that URL is never queued again.
     */
    private static HashMap <String,ImageInfo> imaged = null;

    // stuff for the package-level precache
    static class PrecacheImage {
        /**
         * etag and last_modified are kept as read from precache.json; offset and length select
         * this image's bytes in precache_data.
         */
        String etag;
        String last_modified;
        int offset;
        int length;
    }
    /**
     * Lookups use the MD5 of the URL, so only entries whose keys equal that digest can ever match.
     */
    private static HashMap <String,PrecacheImage> precached = null;
    private static byte[] precache_data = null;

    /**
     * URLs still waiting for download. Because this is a set, a URL added twice is held once.
     */
    private static HashSet <String> urls = null;
    private static class Downloader extends AsyncTask< Void, String, Void > {

        @Override
        protected Void doInBackground( Void ... params ) {
            LogHelper.debug( true, ImageManager.class, "ImageManager.Downloader.run", "start" );
            for( ;; ) {
                String dequeued = ImageManager.getNextImageToDownload();
                LogHelper.debug( true, ImageManager.class, "ImageManager.Downloader.run", "dequeued=", dequeued );
                if( dequeued == null ) {
                    break;
                }
                try {
                    HttpURLConnection c = (HttpURLConnection) (new URL(dequeued).openConnection());
                    try {
                        c.connect();
                        InputStream in = c.getInputStream();
                        try {
                            // A stream that cannot be decoded yields null, which is stored just
                            // like a failure.
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            ImageManager.putBitmapForURL( dequeued, bitmap );
                        } finally {
                            in.close();
                        }
                    } finally {
                        c.disconnect();
                    }
                } catch (IOException x) {
                    LogHelper.debug( true, ImageManager.class, "ImageManager.Downloader.run", "caught exception=", x );
                }
                // Published even after a failure, so listeners hear about every URL that was
                // tried.
                publishProgress( dequeued );
            } // for
            LogHelper.debug( true, ImageManager.class, "ImageManager.Downloader.run", "finished" );
            return( null );
        } //doInBackground

        @Override
        protected void onProgressUpdate( String... dequeued ) { 
            // Runs on the UI thread and posts one update per finished URL.
            for( String d : dequeued )
                PostHelper.postImageUpdated( null, d );
        } // onProgressUpdate

        @Override
        protected void onPostExecute( Void nothing ) {
            // The null URL marks the end of a batch. The field is then cleared so the next request
            // starts a new task, or a new task starts at once for URLs queued meanwhile.
            PostHelper.postImageUpdated( null, null );
            ImageManager.clearDownloader();
        } // onPostExecute

    } // end of Downloader

    // try the precache, then memory -- if neither has it, schedule download and return null
    public synchronized static Bitmap getImageBitmapForURL ( String url ) {
        if( ImageManager.imaged == null ) ImageManager.imaged = new HashMap<String,ImageInfo>();
        if( ImageManager.urls == null   ) ImageManager.urls = new HashSet<String>();

        // crosscheck with package-level precache
        if( ImageManager.precached != null ) {
            // Hits are decoded from the byte array on every call and never stored in imaged.
            String md5 = StringHelper.MD5(url);
            PrecacheImage i = ImageManager.precached.get(md5);
            if( i != null ) {
                Bitmap decoded = BitmapFactory.decodeByteArray( ImageManager.precache_data, i.offset, i.length );
                // A slice that fails to decode falls through to the memory cache and the download
                // path.
                if( decoded != null ) {
                    return( decoded );
                }
            } // if
        } // if

        // crosscheck with memory cache
        ImageInfo ii = ImageManager.imaged.get(url);
        // Returns null while this URL is still pending, without queuing it again.
        if( ii != null )
            return ii.bitmap;

        // must schedule download
        LogHelper.debug( true, ImageManager.class, "ImageManager.getImage", "must download url=", url );
        // The entry is recorded before downloading, so repeated requests during the download do
        // not schedule it twice.
        ii = new ImageInfo(); 
        ii.url = url;
        ImageManager.imaged.put( url, ii );
        ImageManager.urls.add(url);

        // Keeps at most one Downloader running.
        if( ImageManager.downloader == null ) {
            ImageManager.downloader = new Downloader();
            ImageManager.downloader.execute();
        }
        return null;
    } // getImageBitmapForURL

    /**
     * Called from onPostExecute. It catches URLs added after the worker's last dequeue but while
     * the field was still set, which getImageBitmapForURL would not have started.
     */
    private synchronized static void clearDownloader() {
        ImageManager.downloader = null;
        if( ImageManager.urls != null && !ImageManager.urls.isEmpty() ) {
            ImageManager.downloader = new Downloader();
            ImageManager.downloader.execute();
        }
    }

    private synchronized static String getNextImageToDownload() {
        if( ImageManager.urls == null ) return null;
        // Takes whatever element the iterator yields first, so the order is hash order, not
        // request order. Returning right after remove avoids continuing to iterate over a set that
        // has just changed.
        for( String url : ImageManager.urls ) {
            ImageManager.urls.remove( url );
            return( url );
        }
        return( null );
    }

    private synchronized static void putBitmapForURL ( String url, Bitmap bitmap ) {
        LogHelper.debug( true, ImageManager.class, "ImageManager.putBitmapForURL", "url=", url, "bitmap=", bitmap );
        // An entry should always exist, because getImageBitmapForURL adds it before queuing; a
        // missing one is only logged.
        ImageInfo ii = ImageManager.imaged.get(url);
        if( ii != null ) {
            ii.bitmap = bitmap;
        } else {
            LogHelper.error( true, ImageManager.class, "ImageManager.putBitmapForURL", "url=", url, "II does not exist???" );
        }
    } // putBitmapForURL

    /**
     * The early returns for a missing directory or file leave any earlier precache in place. A
     * JSON error or an unreadable data file instead clears both fields, so lookups skip the pack.
     */
    public synchronized static void setPrecacheDirectory ( String _directory ) {
        LogHelper.debug( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "set up", "_directory=", _directory );
        if( StringHelper.isEmpty( _directory ) ) {
            LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "directory does not exist=", _directory );
            return;
        }
        String json_file = _directory + "/precache.json";
        if( !DABIO.isFile( json_file ) ) {
            LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "does not exist=", json_file );
            return;
        }
        String data_file = _directory + "/precache.data";
        if( !DABIO.isFile( data_file ) ) {
            LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "does not exist=", data_file );
            return;
        }

        JSONObject precache = DABIO.loadJSONObjectFromFile( json_file );
        if( precache == null ) {
            LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "is empty or is not readabke=", json_file );
            return;                    
        }

        ImageManager.precached = new HashMap<String,PrecacheImage>();
        try {
            Iterator<String> names = precache.keys();
            while( names.hasNext() ) {
                String name = names.next();
                JSONObject i = precache.getJSONObject( name );
                PrecacheImage pi = new PrecacheImage();
                pi.etag = ItemJSON.getString( i, "etag", null );
                pi.last_modified = ItemJSON.getString(i, "last_modified", null );
                pi.offset = ItemJSON.getInt( i, "offset", 0 );
                pi.length = ItemJSON.getInt( i, "length", 0 );
                // Entries whose length is missing or zero are dropped; with no bytes, they cannot
                // be decoded.
                if( pi.length > 0 ) {
                    ImageManager.precached.put( name, pi );
                }
            } // while
        } catch (JSONException x ) {
            LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "issue reading", json_file, x );
            ImageManager.precached = null;
            ImageManager.precache_data = null;
            return;                    
        }
        // Loaded only after the index parses without error, and read whole into memory.
        ImageManager.precache_data = DABIO.loadBytesFromFile( data_file );
        if( ImageManager.precache_data == null ) {
            LogHelper.error( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "is empty or is not readable=", data_file );
            ImageManager.precached = null;
            ImageManager.precache_data = null;
            return;                    
        }
        LogHelper.debug( true, ImageManager.class, "ImageManager.setPrecacheDirectory", "set up", "count=", ImageManager.precached.size() );
    } // setPrecacheDirectory
    
} // end of ImageManager
