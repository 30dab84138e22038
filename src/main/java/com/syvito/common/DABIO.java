/*
 * Gathers static helpers that move data between URLs, local files, streams and JSON values. The
 * central download routine fetches a URL into a file. It can send stored ETag and Last-Modified
 * validators, unwrap gzip, write through a hidden temporary file and compare that file byte by
 * byte with the existing target before renaming or discarding it. The validators live in hidden
 * sidecar files next to the target. Most other methods are thin wrappers that open a stream, hand
 * it to a reader, parser or writeToFile, and turn an I/O or parse failure into null or false after
 * logging. writeToFile(String, InputStream) is the shared sink for the string writers, copyFile
 * and unzip, and it never closes the stream it reads.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;
import org.jsonx.JSONTokener;

/**
 * Contains methods for working with file/streams, json, etc.
 */
public class DABIO
{
    /**
     * Outcome of loadFromURLIntoFile. UNCHANGED covers both a 304 reply and a download found
     * identical to the existing file, so a caller cannot tell which check decided it.
     */
    public enum DownloadResult { UNCHANGED, UPDATED, ERROR }

    /**
     * Bit flags for loadFromURLIntoFile, combined with |. Each uses its own bit (1, 2, 4, 8, 16,
     * 32), so FLAG_STANDARD | FLAG_MAKEDIRS is 31 and turns on everything except Last-Modified
     * validation.
     */
    public static final int FLAG_ETAGS = 1;
    public static final int FLAG_GZIP = 2;
    public static final int FLAG_ATOMIC = 4;
    public static final int FLAG_SIDE_BY_SIDE = 8;
    public static final int FLAG_MAKEDIRS = 16;
    public static final int FLAG_LAST_MODIFIED = 32;
    /**
     * Value 15: ETag validation, gzip, temporary-file writing and side-by-side comparison. The
     * two-argument loadFromURLIntoFile uses it.
     */
    public static final int FLAG_STANDARD = FLAG_ETAGS | FLAG_GZIP | FLAG_ATOMIC | FLAG_SIDE_BY_SIDE;

    /**
     * Sits far above the option bits so it never overlaps them. It only switches the debug tracing
     * in loadFromURLIntoFile and does not change the download itself.
     */
    public static final int FLAG_VERBOSE = 4096;

    /**
     * standardized way of downloading from a url into a file:
     * <p>
     * we always use etags when available
     * <p>
     * we always use an atomic operation to prevent getting cut off in the
     * middle or a reset connection resulting in a corrupted file.
     * <p>
     * returned values:
     * <ul>
     *     <li>UNCHANGED - the file wasn't changed since the last download</li>
     *     <li>UPDATED - the file was updated.</li>
     *     <li>ERROR indicates that an error occurred.</li>
     * </ul>
     * @param url the url to the file to download
     * @param filename the filename where the file will be placed
     * @return UNCHANGED, UPDATED or ERROR.
     */
    public static DownloadResult loadFromURLIntoFile(String url, String filename)
    {
        // The standard set includes neither directory creation nor Last-Modified, so a missing
        // parent directory makes opening the output file fail and the call returns ERROR.
        return loadFromURLIntoFile(url, filename, FLAG_STANDARD);
    }

    /**
     * standardized way of downloading from a url into a file.  if flags == 0 then effectively write the file real quick
     * <p>
     * returned values:
     * <ul>
     *     <li>UNCHANGED - the file wasn't changed since the last download</li>
     *     <li>UPDATED - the file was updated.</li>
     *     <li>ERROR indicates that an error occurred.</li>
     * </ul>
     * @param url the url to the file to download
     * @param filename the file where the file will be placed
     * @param flags the access specification (see FLAG_*)
     * @return UNCHANGED, UPDATED or ERROR.
     */
    public static DownloadResult loadFromURLIntoFile(String url, String filename, int flags)
    {
        // Every stream is declared outside the try so the outer finally can close whatever was
        // opened on any return path, including the early UNCHANGED and ERROR returns.
        InputStream is = null, gzis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        BufferedInputStream fileIn = null, fileIn2 = null;
        try
        {
            URLConnection connection;
            // isc is the stream actually read. It starts as the raw connection stream and is
            // swapped for a GZIP wrapper when the server answers with gzip content encoding.
            InputStream isc = null;
            File file = new File(filename);
            boolean verbose = 0 != (flags & FLAG_VERBOSE);
            // With FLAG_ATOMIC the bytes go to a hidden sibling: target data/feed.json is written
            // as data/.feed.json.tmp and only replaces the target at the end. Without the flag the
            // target itself is truncated and written in place.
            File savingFile = 0 == (flags & FLAG_ATOMIC) ? file :
                new File(file.getParent(), "." + file.getName() + ".tmp");

            // Without an existing target, a 304 reply would leave no file at all. Conditional
            // headers are therefore dropped so a full body is always requested, and any leftover
            // sidecar files are ignored.
            if ( !file.exists() )
                flags = flags & ~(FLAG_ETAGS | FLAG_LAST_MODIFIED);

            // Parent directories are only created when asked for. A failed mkdirs is reported as
            // ERROR before any network traffic.
            if ( 0 != (flags & FLAG_MAKEDIRS) )
            {
                File parent = file.getParentFile();
                if ( null != parent && !parent.exists() )
                {
                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "making directory(ies)",
                                    "parent=", parent);
                    if ( !parent.mkdirs() )
                    {
                        LogHelper.debug(true, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "mkdirs failed - returning ERROR",
                                    "parent=", parent);
                        return DownloadResult.ERROR;
                    }
                }
            }

            // Validator sidecars are hidden siblings of the target, for example .feed.json.etag
            // and .feed.json.last_modified. A sidecar is read only when its flag is set and the
            // file exists, and an empty value sends no header because of the isNotEmpty checks
            // below.
            File etagFile = new File(file.getParent(), "." + file.getName() + ".etag");
            String current_etag = 0 != (flags & FLAG_ETAGS) && etagFile.exists() ?
                              StringHelper.nulled(loadStringFromFile(etagFile)) : null;
            File lmFile = new File(file.getParent(), "." + file.getName() + ".last_modified");
            String current_lm = 0 != (flags & FLAG_LAST_MODIFIED) && lmFile.exists() ?
                            StringHelper.nulled(loadStringFromFile(lmFile)) : null;

            try
            {
                connection = new URL(url).openConnection();

                // Only requests compression. Whether the body really is gzip is decided later from
                // the response's Content-Encoding, not from this flag.
                if ( 0 != (flags & FLAG_GZIP) )
                {
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "Accept-Encoding: gzip");
                }

                if ( StringHelper.isNotEmpty(current_etag) )
                {
                    connection.setRequestProperty("If-None-Match", current_etag);
                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "If-None-Match: " + current_etag);
                }

                if ( StringHelper.isNotEmpty(current_lm) )
                {
                    connection.setRequestProperty("If-Modified-Since", current_lm);
                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "If-Modified-Since: " + current_lm);
                }

                // Opening the input stream sends the request. For statuses of 400 and above
                // HttpURLConnection throws here, and the catch below turns that into ERROR.
                isc = is = connection.getInputStream();

                // The cast fails for non-HTTP URLs such as file: URLs, and that ClassCastException
                // is also caught and reported as ERROR.
                HttpURLConnection huc = (HttpURLConnection)connection;
                int status = huc.getResponseCode();
                // 304 means the server accepted the stored validator, so nothing is written and
                // the temporary file is never created.
                if ( status == 304 )
                {
                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "file not changed",
                                    "url=", url,
                                    "filename=", filename,
                                    "etag=", connection.getHeaderField("etag"),
                                    "status=", status,
                                    "message=", huc.getResponseMessage());
                    return DownloadResult.UNCHANGED;
                }

                // Any other non-error status, for example 204 or a 301 that was not followed, is
                // treated as an error rather than written out.
                if ( status != 200 )
                {
                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "HTTP error detected",
                                    "url=", url,
                                    "filename=", filename,
                                    "status=", status,
                                    "message=", huc.getResponseMessage());
                    return DownloadResult.ERROR;
                }

                // The wrapper is applied only after the status checks, so 304 and error replies
                // never reach GZIP header parsing.
                if ( StringHelper.isSame(connection.getContentEncoding(), "gzip") )
                {
                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "switch to GZIP");
                    gzis = new GZIPInputStream(is);
                    isc = gzis;
                }

                // Copy loop: read returns -1 at end of stream. nbytes totals the decoded bytes
                // written, which the side-by-side check compares with the target's length.
                byte data[] = new byte[2048];
                int howmany;
                fos = new FileOutputStream(savingFile);
                bos = new BufferedOutputStream(fos, 2048);
                long nbytes = 0;
                while ( 0 <= (howmany = isc.read(data, 0, 2048)) )
                {
                    Integer _howmany = howmany;
                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "loaded",
                                   "size=", _howmany);
                    bos.write(data, 0, howmany);
                    nbytes += howmany;
                }

                // Flushed and closed before the comparison so the temporary file holds every byte
                // when it is reread or renamed.
                bos.flush();
                bos.close();

                // Validators from this response are saved whenever present, even if the comparison
                // below finds no change. They are written before the rename so a failed rename can
                // remove them again.
                current_etag = connection.getHeaderField("etag");
                if ( StringHelper.isNotEmpty(current_etag) )
                    writeToFile(etagFile, current_etag);

                current_lm = connection.getHeaderField("last-modified");
                if ( StringHelper.isNotEmpty(current_lm) )
                    writeToFile(lmFile, current_lm);

                LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                "downloaded file",
                                "url=", url,
                                "filename=", filename,
                                "nbytes=", nbytes,
                                "etag=", current_etag,
                                "last_modified=", current_lm);

                // without a temporary file the download already went into the target
                if ( savingFile == file )
                {
                    LogHelper.error(true, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "finished");
                    return DownloadResult.UPDATED;
                }

                // Stays true unless the comparison reaches the end of both files with equal
                // chunks. Without FLAG_SIDE_BY_SIDE every completed download counts as changed.
                boolean changed = true;

                if ( 0 != (flags & FLAG_SIDE_BY_SIDE) )
                {
                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "doing side by side comparison");
                    // A missing target or a different length proves a change without reading
                    // either file. Only same-size files are compared chunk by chunk.
                    if ( !file.exists() )
                    {
                        LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                        "no outfile - changed");
                    }
                    else if ( nbytes != file.length() )
                    {
                        LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                        "different size - changed");
                    }
                    else
                    {
                        try
                        {
                            // Both files are reopened from disk, the new copy from the temporary
                            // file, so the comparison sees exactly the bytes the rename would
                            // install.
                            fileIn = new BufferedInputStream(new FileInputStream(savingFile), 8 * 1024);
                            fileIn2 = new BufferedInputStream(new FileInputStream(file), 8 * 1024);
                            byte data1[] = new byte[2048];
                            byte data2[] = new byte[2048];
                            int howmany1, howmany2;
                            // Both files are read in lockstep 2048-byte steps. A differing read
                            // count, differing buffer contents or the end of both streams ends the
                            // loop, and only reaching the end of both streams together marks the
                            // file unchanged.
                            for(;;)
                            {
                                howmany1 = fileIn.read(data1, 0, 2048);
                                howmany2 = fileIn2.read(data2, 0, 2048);
                                if ( howmany1 != howmany2 )
                                {
                                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                                    "different size (2) - changed");
                                    break;
                                }
                                if ( 0 > howmany1 )
                                {
                                    changed = false;
                                    break;
                                }
                                if ( !Arrays.equals(data1, data2) )
                                {
                                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                                    "different data - changed");
                                    break;
                                }
                            }
                        }
                        catch(IOException x)
                        {
                            LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                            "exception comparing - changed");
                            // A read failure counts as a change, so the new download is kept
                            // rather than discarded.
                            changed = true;
                        }
                        finally
                        {
                            // Both readers are closed before the temporary file is deleted or renamed.
                            if ( null != fileIn )
                            {
                                try { fileIn.close(); }
                                catch(Exception _x) {}
                            }
                            if ( null != fileIn2 )
                            {
                                try { fileIn2.close(); }
                                catch(Exception _x) {}
                            }
                        }
                    }

                }

                // An identical download is deleted and the existing target is left untouched,
                // keeping its original modification time.
                if ( !changed )
                {
                    LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "file not changed - deleting download");
                    savingFile.delete();
                    return DownloadResult.UNCHANGED;
                }

                LogHelper.debug(verbose, DABIO.class, "DABIO.loadFromURLIntoFile",
                                "file changed - using");
                // File.renameTo reports failure by returning false rather than throwing, so the
                // result must be checked. On failure the old target stays as it was.
                if ( !savingFile.renameTo(file) )
                {
                    LogHelper.debug(true, DABIO.class, "DABIO.loadFromURLIntoFile",
                                    "rename failed - returning ERROR",
                                    "filename=", filename);
                    // The sidecars describe the download, not the target that was kept.
                    etagFile.delete();
                    lmFile.delete();
                    savingFile.delete();
                    return DownloadResult.ERROR;
                }
                return DownloadResult.UPDATED;
            }
            catch(Exception _x)
            {
                // Any exception in the request, copy or comparison lands here. A temporary file
                // written so far is not deleted; the next attempt truncates it when reopening it.
                LogHelper.error(true, DABIO.class, "DABIO.loadFromURLIntoFile",
                            "url=", url,
                            "filename=", filename,
                            _x);
            }
            return DownloadResult.ERROR;
        }
        finally
        {
            // Each close is attempted separately and its exception swallowed, so one failing close
            // cannot skip the rest or replace the method's return value.
            if ( null != is )
            {
                try { is.close(); }
                catch(Exception _x) {}
            }

            if ( null != gzis )
            {
                try { gzis.close(); }
                catch(Exception _x) {}
            }

            if ( null != fos )
            {
                try { fos.close(); }
                catch(Exception _x) {}
            }

            if ( null != bos )
            {
                try { bos.close(); }
                catch(Exception _x) {}
            }

            if ( null != fileIn )
            {
                try { fileIn.close(); }
                catch(Exception _x) {}
            }

            if ( null != fileIn2 )
            {
                try { fileIn2.close(); }
                catch(Exception _x) {}
            }
        }
    } // loadFromURLIntoFile()

    /**
     * Decodes the whole stream with the named charset into a String, in 2048-char chunks. Closing
     * the reader also closes the caller's stream. Returns null if reading fails, including for an
     * unknown charset name, which InputStreamReader reports as an UnsupportedEncodingException.
     */
    public static String loadStringFromInputStream(InputStream is, String charset)
    {
        BufferedReader br = null;
        String s = null;

        try
        {
            char data[] = new char[2048];
            StringWriter sw;
            int howMany;

            br = new BufferedReader(new InputStreamReader(is, charset));
            sw = new StringWriter();
            for(howMany = br.read(data, 0, 2048); -1 != howMany; howMany = br.read(data, 0, 2048))
                sw.write(data, 0, howMany);
            s = sw.toString();
        }
        catch(MalformedURLException x)
        {
            System.err.println("DABIO.loadStringFromInputStream: " + x);
        }
        catch(IOException x)
        {
            System.err.println("DABIO.loadStringFromInputStream: " + x);
        }
        finally
        {
            if ( br != null )
            {
                try
                {
                    br.close();
                }
                catch(IOException ex)
                {
                }
            }
        }
        return s;
    } // loadStringFromInputStream()

    /**
     * Fetches the URL with openStream, without conditional headers or gzip handling, and decodes
     * the body as UTF-8. Returns null on a malformed URL or any I/O failure, including HTTP
     * statuses of 400 and above.
     */
    public static String loadStringFromURL(String urlStr)
    {
        BufferedReader br = null;
        String s = null;

        LogHelper.debug(true, DABIO.class, "loadStringFromURL: url=", urlStr);
        try
        {
            char data[] = new char[2048];
            StringWriter sw;
            URL url;
            int howMany, totalbytes;

            url = new URL(urlStr);
            br = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            sw = new StringWriter();

            howMany = br.read(data, 0, 2048); // chunk to 2K reads
            // totalbytes counts decoded chars, not raw bytes, so multibyte UTF-8 text logs a
            // smaller number than was transferred.
            totalbytes = 0;
            while(-1 != howMany)
            {
                sw.write(data, 0, howMany);
                totalbytes += howMany;
                howMany = br.read(data, 0, 2048);
            }
            LogHelper.debug(true, DABIO.class, "loadStringFromURL: downloaded url=", urlStr, "#bytes=", totalbytes);
            s = sw.toString();
        }
        catch(MalformedURLException x)
        {
            System.err.println("DABIO.loadStringFromURL: " + x);
        }
        catch(IOException x)
        {
            System.err.println("DABIO.loadStringFromURL: " + x);
        }
        finally
        {
            if ( br != null )
            {
                try
                {
                    br.close();
                }
                catch(IOException ex)
                {
                }
            }
        }
        return s;
    } // loadStringFromURL()

    /**
     * Parses the response body straight from the stream as one JSON object, with the reader using
     * the platform default charset. Any open, read or parse failure is logged and yields null, and
     * the stream is closed in the finally either way.
     */
    public static JSONObject loadJSONObjectFromURL(String urlStr)
    {
        InputStream is = null;
        try
        {
            URL url = new URL(urlStr);
            is = url.openStream();
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            return new JSONObject(new JSONTokener(r));
        }
        catch(MalformedURLException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.loadJSONObjectFromURL",
                            "unexpected exception -- ignoring", "x=", x, "_url=", urlStr);
        }
        catch(IOException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.loadJSONObjectFromURL",
                            "unexpected exception -- ignoring", "x=", x, "_url=", urlStr);
        }
        catch(JSONException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.loadJSONObjectFromURL",
                            "unexpected exception -- ignoring", "x=", x, "_url=", urlStr);
        }
        finally
        {
            if ( null != is )
            {
                try { is.close(); }
                catch(IOException _x) {}
            }
        }
        return null;
    }

    /**
     * Unlike loadJSONObjectFromURL, this asks for gzip, requires status 200 and unwraps a gzip
     * body before parsing one JSON array. Any other status returns null without reading the body.
     */
    public static JSONArray loadJSONArrayFromURL(String urlStr)
    {
        InputStream is = null;
        try
        {
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("Accept-Encoding", "gzip");
            HttpURLConnection huc = (HttpURLConnection)connection;
            int status = huc.getResponseCode();
            if ( status != 200 )
            {
                LogHelper.debug(true, DABIO.class, "DABIO.loadJSONArrayFromURL",
                                "HTTP error detected",
                                "url=", urlStr,
                                "status=", status,
                                "message=", huc.getResponseMessage());
                return null;
            }

            is = connection.getInputStream();

            if ( StringHelper.isSame(connection.getContentEncoding(), "gzip") )
            {
                // Reassigning is to the wrapper means the finally closes the GZIP stream, which in
                // turn closes the connection stream underneath.
                GZIPInputStream gzis = new GZIPInputStream(is);
                is = gzis;
            }

            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            return new JSONArray(new JSONTokener(r));
        }
        catch(MalformedURLException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.loadJSONArrayFromURL",
                            "unexpected exception -- ignoring", "x=", x, "_url=", urlStr);
        }
        catch(IOException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.loadJSONArrayFromURL",
                            "unexpected exception -- ignoring", "x=", x, "_url=", urlStr);
        }
        catch(JSONException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.loadJSONArrayFromURL",
                            "unexpected exception -- ignoring", "x=", x, "_url=", urlStr);
        }
        finally
        {
            if ( null != is )
            {
                try { is.close(); }
                catch(IOException _x) {}
            }
        }
        return null;
    }

    /**
     * Resolves the canonical path first, so a failure while resolving it also returns null, as
     * does any failure in the String overload.
     */
    public static byte[] loadBytesFromFile(File file)
    {
        try
        {
            return loadBytesFromFile(file.getCanonicalPath());
        }
        catch(IOException x)
        {
            LogHelper.error(true, DABIO.class, "loadStringFromFile",
                            "file=", file, x);
            return null;
        }
    }

    /**
     * Reads the whole file into an array sized from its length at open time, using one read call.
     * Any I/O error, including a missing file, returns null.
     */
    public static byte[] loadBytesFromFile(String filename)
    {
        RandomAccessFile f = null;
        try
        {
            f = new RandomAccessFile(filename, "r");
            byte data[] = new byte[(int)f.length()];
            f.read(data);
            return data;
        }
        catch(IOException x)
        {
            LogHelper.error(true, DABIO.class, "loadStringFromFile",
                            "file=", filename, x);
            return null;
        }
        finally
        {
            if ( null != f )
            {
                try { f.close(); }
                catch(IOException _x) {}
            }
        }
    }

    /**
     * Canonicalises the path and decodes the file as UTF-8 through the String overloads. Returns
     * null on failure.
     */
    public static String loadStringFromFile(File file)
    {
        try
        {
            return loadStringFromFile(file.getCanonicalPath());
        }
        catch(IOException x)
        {
            LogHelper.error(true, DABIO.class, "loadBytesFromFile",
                            "file=", file, x);
            return null;
        }
    }

    public static String loadStringFromFile(String filename)
    {
        return loadStringFromFile(filename, "UTF-8");
    }

    /**
     * Null or empty names return null at once. Otherwise the raw bytes are collected in memory and
     * decoded in one go, so a multibyte character split across two 2048-byte chunks is still
     * decoded correctly.
     */
    public static String loadStringFromFile(String filename, String encoding)
    {
        if ( StringHelper.isEmpty(filename) )
            return null;

        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;

        try
        {
            byte data[] = new byte[2048];
            bis = new BufferedInputStream(new FileInputStream(new File(filename)), 8 * 1024);
            baos = new ByteArrayOutputStream();
            int howmany;
            while ( 0 <= (howmany = bis.read(data, 0, 2048)) )
                baos.write(data, 0, howmany);
            baos.flush();
            // An unknown encoding name throws UnsupportedEncodingException here, which is an
            // IOException, so it is logged and null is returned just like a read failure.
            return baos.toString(encoding);
        }
        catch(IOException x)
        {
            System.err.println("DABIO.loadStringFromFile(" + filename + "): unexpected exception: " + x);
        }
        finally
        {
            if ( null != bis )
            {
                try { bis.close(); }
                catch(IOException _ioe) { }
            }

            if ( null != baos )
            {
                try { baos.close(); }
                catch(IOException _ioe) { }
            }
        }
        return null;

    } // loadStringFromFile()

    /**
     * Parses the file as a single JSON object using FileReader's platform default charset. A null
     * name is logged with a stack trace and returns null, and a missing file or parse error is
     * logged and returns null.
     */
    public static JSONObject loadJSONObjectFromFile(String filename)
    {
        if ( filename == null )
        {
            LogHelper.stacktrace(false, DABIO.class, "DABIO.loadJSONObjectFromFile",
                "cannot continue without a file",
                "_file=", filename);
            return null;
        }
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(filename));
            return new JSONObject(new JSONTokener(reader));
        }
        catch(JSONException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.loadJSONObjectFromFile",
                "unexpected exception -- ignoring", "x=", x, "_file=", filename);
        }
        catch(FileNotFoundException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.loadJSONObjectFromFile",
                "unexpected exception -- ignoring", "x=", x, "_file=", filename);
        }
        finally
        {
            if ( null != reader )
            {
                try { reader.close(); }
                catch(IOException _x) {}
            }
        }
        return null;
    }

    /**
     * The caller keeps ownership of the stream: it is wrapped but never closed here. A parse error
     * is printed and turned into null.
     */
    public static JSONObject loadJSONObjectFromInputStream(InputStream is)
    {
        try
        {
            return new JSONObject(new JSONTokener(new BufferedReader(new InputStreamReader(is))));
        }
        catch(JSONException x)
        {
            System.err.println("DABIO.loadJSONObjectFromInputStream(): unexpected exception: " + x);
        }
        return null;
    }

    /**
     * Same flow as loadJSONObjectFromFile for a top-level array. A missing file is logged as an
     * expected case and returns null, so callers see absent and unparsable files alike.
     */
    public static JSONArray loadJSONArrayFromFile(String filename)
    {
        if ( filename == null )
        {
            LogHelper.stacktrace(false, DABIO.class, "DABIO.loadJSONArrayFromFile",
                        "cannot continue without a file",
                        "_file=", filename);
            return null;
        }
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(filename));
            return new JSONArray(new JSONTokener(reader));
        }
        catch(JSONException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.loadJSONArrayFromFile",
                        "unexpected exception -- ignoring", "x=", x, "_file=", filename);
        }
        catch(FileNotFoundException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.loadJSONArrayFromFile",
                        "file not found (usually ok)", "_file=", filename);
        }
        finally
        {
            if ( null != reader )
            {
                try { reader.close(); }
                catch(IOException _x) {}
            }
        }
        return null;
    }

    /**
     * A null stream is logged with a stack trace and returns null. Otherwise the stream is parsed
     * as one JSON array and left open for the caller to close.
     */
    public static JSONArray loadJSONArrayFromInputStream(InputStream is)
    {
        if ( is == null )
        {
            LogHelper.stacktrace(false, DABIO.class, "DABIO.loadJSONArrayFromFile",
                        "cannot continue without a InputStream", "_is=", is);
            return null;
        }
        try
        {
            return new JSONArray(new JSONTokener(new BufferedReader(new InputStreamReader(is))));
        }
        catch(JSONException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.loadJSONArrayFromFile",
                "unexpected exception -- ignoring", "x=", x, "_file=", is);
        }
        return null;
    }

    /**
     * Both this test and isDirectory are false for a path that does not exist, so neither stands
     * in for a plain existence check.
     */
    public static boolean isFile(String filename)
    {
        File file = new File(filename);
        return file.isFile();
    }

    public static boolean isDirectory(String path)
    {
        File file = new File(path);
        return file.isDirectory();
    }

    /**
     * Joins the parts with '/' and resolves the result against the directory from
     * AbstractDAB.instance.getOriginalDir(), so buildRootPath("conf", "a.json") names conf/a.json
     * under that directory. AbstractDAB.instance must be set before this is called.
     */
    public static String buildRootPath(String... items)
    {
        String includePath = StringHelper.join(items, "/");
        return(new File(AbstractDAB.instance.getOriginalDir(), includePath).toString());
    }

    /**
     * Joins the same way but without a base directory, so the result stays relative to the working
     * directory unless the first part is absolute. java.io.File converts the '/' separators to the
     * platform's own.
     */
    public static String buildPath(String... items)
    {
        String includePath = StringHelper.join(items, "/");
        return(new File(includePath).toString());
    }

    /**
     * Creates the directory and any missing parents and leaves an existing directory alone.
     * Nothing is returned, so callers check isDirectory themselves when creation matters.
     */
    public static void makeDirectory(File directory)
    {
        if ( !directory.isDirectory() )
            directory.mkdirs();
    }

    public static void makeDirectory(String directory)
    {
        makeDirectory(new File(directory));
    }

    /**
     * Opens the archive file and delegates. The stream-based unzip already closes this stream, and
     * the second close here is harmless. A missing archive is logged and returns false.
     */
    public static boolean unzip(String filename, String root)
    {
        FileInputStream zis = null;
        try
        {
            zis = new FileInputStream(filename);
            return unzip(zis, root);
        }
        catch(FileNotFoundException _ioe)
        {
            LogHelper.error(true, DABIO.class, "DABIO.unzip: file not found", "file=", filename);
        }
        finally
        {
            if ( null != zis )
            {
                try { zis.close(); }
                catch(Exception x) {}
            }
        }
        return false;
    }

    /**
     * Extracts every file entry, since a null prefix list turns filtering off.
     */
    public static boolean unzip(InputStream is, String root)
    {
        return unzip(is, root, null);
    }

    /**
     * only copies the given set of filePrefixes.
     * if the zipfile does not contain the given filePrefix, there is no error.
     * @param is the inputstream that contains the zip file
     * @param root the directory where the files will be copied
     * @param filePrefixes a list of file prefixes to copy, or null to copy everything.
     * @return true unless reading the zip failed
     */
    public static boolean unzip(InputStream is, String root, String[] filePrefixes)
    {
        ZipInputStream zis = null;

        try
        {
            zis = new ZipInputStream(new BufferedInputStream(is, 8 * 1024));
            // The canonical root, taken through '.', is what every entry is checked against, so
            // symlinks and '..' in root itself are resolved once up front.
            String rootPath = new File(root, ".").getCanonicalPath();
            ZipEntry entry;
            int ndirs = 0, nfiles = 0;
            String name;
            nextEntry:
                while ( null != (entry = zis.getNextEntry()) )
            {
                // Directories come into being only as parents of file entries, so an empty
                // directory stored in the archive is not recreated.
                if ( entry.isDirectory() )
                    continue; // directories are created from the parents of the file entries
                // Prefixes are plain startsWith tests on the entry name as stored in the archive.
                // Prefix "conf/" matches conf/a.json and conf/sub/b.json but not
                // other/conf/c.json.
                if ( null != filePrefixes )
                {
                    name = entry.getName();
                    boolean matched = false;
                    for(int i = 0, length = filePrefixes.length; i < length; i++)
                        if ( name.startsWith(filePrefixes[i]) )
                        {
                            matched = true;
                            break;
                        }
                    if ( !matched )
                        continue nextEntry;
                }
                File file = new File(root, entry.getName());
                // Entries whose canonical path escapes the root are skipped and the rest continue.
                // With root /data/out, entry ../etc/x resolves to /data/etc/x and is rejected.
                if ( !isWithinDirectory(rootPath, file) )
                {
                    System.err.println("DABIO.unzip: skipped entry outside of root: " + entry.getName());
                    continue nextEntry;
                }
                File dir = file.getParentFile();
                // A plain file sitting where a needed directory must go is deleted so mkdirs can
                // create the directory.
                if ( dir.isFile() )
                {
                    System.err.println("DABIO.unzip: removed file because it should be a directory: " + dir);
                    dir.delete();
                }
                if ( !dir.isDirectory() )
                {
                    // mkdirs creates every missing level, for example a/b/c for entry a/b/c/d.txt,
                    // yet ndirs rises by only one for that.
                    dir.mkdirs();
                    ndirs++;
                }
                // nfiles counts entries attempted, including ones whose write fails.
                nfiles++;
                // writeToFile reads until the ZipInputStream reports the end of the current entry
                // and does not close it, so the loop can move on to the next entry. A failed write
                // is printed and extraction continues, and the method still returns true.
                if ( !DABIO.writeToFile(file.toString(), zis) )
                {
                    System.err.println("DABIO.unzip: COULD NOT WRITE:" + file.toString());
                }
            } // while
            LogHelper.debug(true, DABIO.class, "DABIO.unzip",
                            "ndirs=", ndirs, "nfiles=", nfiles);
            return true;
        }
        catch(IOException x)
        {
            LogHelper.error(true, DABIO.class, "DABIO.unzip",
                            "root=", root, x);
        }
        finally
        {
            // Both the ZipInputStream and the caller's stream are closed, so the caller gives up
            // ownership of is. Closing the inner stream twice is tolerated.
            if ( null != zis )
            {
                try { zis.close(); }
                catch(Exception _x) {}
            }
            if ( null != is )
            {
                try { is.close(); }
                catch(Exception _x) {}
            }
        }
        return false;
    }

    /**
     * Compares canonical paths as strings after adding a trailing separator, so /data/out does not
     * accept /data/outside/x. A root that already ends in a separator, such as /, is used
     * unchanged, and a path equal to the root itself is rejected because it lacks the trailing
     * separator.
     */
    private static boolean isWithinDirectory(String directoryPath, File file) throws IOException
    {
        String path = file.getCanonicalPath();
        String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Serialises the object through FileWriter, which creates or truncates the file and uses the
     * platform default charset. A null object prints a message and returns false without touching
     * the file.
     */
    public static boolean writeToFile(String outputPath, JSONObject jo)
    {
        if ( jo == null )
        {
            System.err.println("DABIO.writeToFile: JSONObject.data is null");
            return false;
        }
        FileWriter fw = null;
        try
        {
            fw = new FileWriter(outputPath);
            jo.write(fw);
            fw.close();
            return true;
        }
        catch(JSONException e)
        {
            System.err.println("DABIO.writeToFile: unexpected error. outputPath=" + outputPath + ": " + e);
        }
        catch(IOException e)
        {
            System.err.println("DABIO.writeToFile: unexpected error. outputPath=" + outputPath + ": " + e);
        }
        finally
        {
            if ( null != fw )
            {
                try { fw.close(); }
                catch(Exception _e) {}
            }
        }
        return false;
    }

    /**
     * Array counterpart of the JSONObject writer, with the same null handling, charset and
     * truncation.
     */
    public static boolean writeToFile(String outputPath, JSONArray ja)
    {
        if ( ja == null )
        {
            System.err.println("DABIO.writeToFile: JSONArray.data is null");
            return false;
        }
        FileWriter fw = null;
        try
        {
            fw = new FileWriter(outputPath);
            ja.write(fw);
            fw.close();
            return true;
        }
        catch(JSONException e)
        {
            System.err.println("DABIO.writeToFile: unexpected error. outputPath=" + outputPath + ": " + e);
        }
        catch(IOException e)
        {
            System.err.println("DABIO.writeToFile: unexpected error. outputPath=" + outputPath + ": " + e);
        }
        finally
        {
            if ( null != fw )
            {
                try { fw.close(); }
                catch(Exception _e) {}
            }
        }
        return false;
    }

    /**
     * Canonicalises the path before writing; a failure to canonicalise returns false.
     */
    public static boolean writeToFile(File file, String string)
    {
        try
        {
            return writeToFile(file.getCanonicalPath(), string);
        }
        catch(IOException x)
        {
            System.err.println("DABIO.writeToFile: " + x);
        }
        return false;
    }

    /**
     * Encodes the text as UTF-8 and streams it through the InputStream writer. A null string
     * throws NullPointerException from getBytes instead of returning false.
     */
    public static boolean writeToFile(String filenamePath, String string)
    {
        InputStream is = new ByteArrayInputStream(string.getBytes(Charset.forName("UTF-8")));
        return writeToFile(filenamePath, is);
    }

    /**
     * Copies the stream into the file, creating or truncating it, and leaves the source stream
     * open so callers such as unzip can keep reading from it. Returns true only when the reads,
     * writes, flush and buffer close all succeeded.
     */
    public static boolean writeToFile(String filenamePath, InputStream is)
    {
        FileOutputStream fileOut = null;
        BufferedOutputStream bos = null;
        try
        {
            byte data[] = new byte[2048];
            OutputStream stream;
            int len;
            stream = fileOut = new FileOutputStream(filenamePath);
            stream = bos = new BufferedOutputStream(stream, 2048);
            while ( 0 < (len = is.read(data, 0, 2048)) )
                bos.write(data, 0, len);
            try
            {
                // The buffer is flushed and closed in its own try so that a failure to write the
                // last bytes is reported as false instead of being lost in the finally.
                bos.flush();
                bos.close();
            }
            catch(Exception _e)
            {
                System.err.println("DABIO.writeToFile: unexpected error. outputPath=" + filenamePath + ": " + _e);
                return false;
            }
            try
            {
                fileOut.close();
            }
            catch(Exception _e)
            {
            }
            return true;
        }
        catch(IOException x)
        {
            System.err.println("DABIO.writeToFile: unexpected error. outputPath=" + filenamePath + ": " + x);
        }
        finally
        {
            // On the error path this flushes the buffered bytes into the partial file. After a
            // successful return the streams are already closed, and any exception from closing
            // them again is ignored.
            if ( null != bos )
            {
                try
                {
                    bos.flush();
                    bos.close();
                }
                catch(Exception _e)
                {
                }
            }

            if ( null != fileOut )
            {
                try
                {
                    fileOut.close();
                }
                catch(Exception _e)
                {
                }
            }
        }
        return false;
    }

    /**
     * Returns false both for a missing file and for a failed delete, so callers cannot tell the
     * two apart. File.delete also removes an empty directory.
     */
    public static boolean removeFile(String filename)
    {
        File file = new File(filename);

        if ( file.exists() )
        {
            return file.delete();
        }
        return false;
    }

    /**
     * Relies on File.renameTo, which returns false on failure rather than throwing. How it handles
     * an existing target or a move across file systems depends on the platform.
     */
    public static boolean renameFile(String oldPath, String newPath)
    {
        File file1 = new File(oldPath);
        File file2 = new File(newPath);

        return file1.renameTo(file2);
    }

    /**
     * Streams the source through writeToFile, which overwrites the target. A missing source is
     * logged and returns false. Both source streams are closed here because writeToFile does not
     * close its input.
     */
    public static boolean copyFile(String fromFile, String toFile)
    {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try
        {
            fis = new FileInputStream(fromFile);
            bis = new BufferedInputStream(fis, 8 * 1024);
            return writeToFile(toFile, bis);
        }
        catch(IOException x)
        {
            LogHelper.debug(true, DABIO.class, "DABIO.copyFile",
                            "exception copying file", "from=", fromFile, "to=", toFile, "x=", x);
        }
        finally
        {
            if ( null != bis )
            {
                try
                {
                    bis.close();
                }
                catch(Exception _e)
                {
                }
            }
            if ( null != fis )
            {
                try
                {
                    fis.close();
                }
                catch(Exception _e)
                {
                }
            }
        }
        return false;
    }

    /**
     * Uses the absolute, not the canonical, path of the target.
     */
    public static boolean copyFile(InputStream fromIs, File toFile)
    {
        String path = toFile.getAbsolutePath();
        return copyFile(fromIs, path);
    }

    /**
     * Closing the buffered wrapper also closes fromIs, so this method takes ownership of the
     * caller's stream whatever writeToFile returns.
     */
    public static boolean copyFile(InputStream fromIs, String toPath)
    {
        BufferedInputStream bis = null;
        try
        {
            bis = new BufferedInputStream(fromIs, 8 * 1024);
            return writeToFile(toPath, bis);
        }
        finally
        {
            if ( null != bis )
            {
                try
                {
                    bis.close();
                }
                catch(Exception _e)
                {
                }
            }
        }
    }

    public static boolean removeDirectory(String path)
    {
        return removeDirectory(new File(path));
    }

    /**
     * Deletes depth-first: children recursively, then the directory itself. A child that cannot be
     * deleted leaves the directory non-empty, so the final delete fails and the result is false. A
     * null or missing path returns false, and a plain file is simply deleted.
     */
    public static boolean removeDirectory(File directory)
    {
        if ( directory != null && directory.exists() )
        {
            String name = String.valueOf(directory);
            LogHelper.debug(true, DABIO.class, "DABIO.removeDirectory", "directory: " + name);
            if ( directory.isFile() )
                return directory.delete();
            else if ( directory.isDirectory() )
            {
                File files[] = directory.listFiles();
                for(int i = 0; i < files.length; i++)
                {
                    removeDirectory(files[i]);
                }
                return directory.delete();
            }
        }
        return false;
    }

    /**
     * Returns the entries of a directory, each prefixed with the given path and '/', so "conf"
     * containing a.json gives "conf/a.json". A missing path or non-directory gives an empty array,
     * and the order is whatever File.list returns.
     */
    public static String[] listDirectory(String urlPath)
    {
        File f = new File(urlPath);
        if ( f.isDirectory() )
        {
            String relativeList[] = f.list();
            for(int i = 0; i < relativeList.length; i++)
            {
                relativeList[i] = urlPath + "/" + relativeList[i];
            }
            return relativeList;
        }
        else
            return new String[0]; // no files
    }

    /**
     * POSTs the object's JSON text as a UTF-8 body and returns the response body. Returns null on
     * any I/O failure, including statuses of 400 and above that make getInputStream throw.
     */
    public static String postData(String url, JSONObject jo)
    {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        try
        {
            conn = (HttpURLConnection)new URL(url).openConnection();
            // Limits only the connection attempt to 5 seconds.
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Output must be enabled before getOutputStream is called, or that call throws.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");

            String postData = jo.toString();
            os = conn.getOutputStream();
            os.write(postData.getBytes("UTF-8"));
            // Closing the output stream completes the request body before the response is read.
            os.close();

            is = new BufferedInputStream(conn.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();

            String inputStr;
            // readLine strips line terminators, so a multi-line response comes back joined without
            // separators. The reader uses the platform default charset.
            while( null != (inputStr = br.readLine()))
                sb.append(inputStr);

            String result = sb.toString();
            is.close();
            conn.disconnect();

            return result;
        }
        catch(IOException ex)
        {
            LogHelper.error(true, DABIO.class, "DABIO.postData", "url=", url, ex);
        }
        finally
        {
            // The finally repeats the closes and the disconnect so the error path releases the
            // connection too. Exceptions from closing already closed streams are ignored.
            if ( null != os )
            {
                try { os.close(); }
                catch(IOException _x) {}
            }
            if ( null != is )
            {
                try { is.close(); }
                catch(IOException _x) {}
            }
            if ( null != conn )
                conn.disconnect();
        }

        return null;
    } // postData()

} // class DABIO
