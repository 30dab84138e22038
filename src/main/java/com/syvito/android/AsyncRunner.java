package com.syvito.android;

import android.os.Bundle;

import com.syvito.helper.IOHelper;
import com.facebook.android.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helper for HTTP requests. Paths not starting with "http:" or "https:" are resolved
 * against the base URL. For GET the parameters are appended to the URL,
 * otherwise they are sent as a multipart POST body.
 *
 * AsyncRunner provides methods for both synchronous calls, which return
 * a string with the result, or asynchronous calls, which require a
 * callback object when calling.
 *
 * Callback object should implement RequestListener interface.
 */
public class AsyncRunner {
    /**
     * Prefixed to every path that does not start with "http:" or "https:".
     */
    public final String baseUrl;

    public AsyncRunner(String baseUrl) {
		this.baseUrl = baseUrl;
    }

    public interface RequestListener {
        /**
         * Called when a request completes with the given response.
         * 
         * May be executed by a background thread: do not update the UI in this method. 
         */
        public void onComplete(String response);

        /**
         * Called when an I/O error occurs during the request.
         * 
         * May be executed by a background thread: do not update the UI in this method.
         */
        public void onIOException(IOException e);

        /**
         * Called when the requested resource is not found.
         * 
         * May be executed by a background thread: do not update the UI in this method.
         */
        public void onFileNotFoundException(FileNotFoundException e);

        /**
         * Called when an error is encountered due to a malformed URL.
         * 
         * May be executed by a background thread: do not update the UI in this method.
         */
        public void onMalformedURLException(MalformedURLException e);

        /**
         * Called when an error is encountered during request processing.
         * 
         * May be executed by a background thread: do not update the UI in this method.
         */
        public void onError(Exception e);
    }

	public void requestSynchronous(String _url, Bundle _parameters, String _httpMethod, AsyncRunner.RequestListener _listener) {
		// Runs on the caller's thread. Only checked I/O failures reach the listener; runtime
		// exceptions propagate. The two subclasses must be caught before IOException.
		try
		{
			String response = requestSynchronous(_url, _parameters, _httpMethod);
			_listener.onComplete(response);
		}
		catch (FileNotFoundException e)
		{
			_listener.onFileNotFoundException(e);
		}
		catch (MalformedURLException e)
		{
			_listener.onMalformedURLException(e);
		}
		catch (IOException e)
		{
			_listener.onIOException(e);
		}
	}

	public void request(final String restPath, final Bundle parameters, final String httpMethod, final RequestListener listener) {
		// Each call starts a new thread, and the listener is called on it.
		new Thread() {
			@Override public void run() {
				try {
					String resp = requestSynchronous(restPath, parameters, httpMethod);
					listener.onComplete(resp);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
		System.gc();
	}

	public String requestSynchronous(String path, Bundle parameters, String httpMethod) throws IOException
	{
		// Only the exact prefixes "http:" and "https:" count as absolute. Any other path gets
		// baseUrl prepended.
		String url = (path.startsWith("http:") || path.startsWith("https:")) ? path : baseUrl + path;
		return openUrl(url, httpMethod, parameters);
	}

	public static String openUrl(String url, String method, Bundle parameters) throws IOException {
		if (method.equals("GET")) {
			url = url + "?" + Util.encodeUrl(parameters);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		String response = "";
		// If the http.agent property is unset, string concatenation produces "null DAMAndroidSDK".
		conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + " DAMAndroidSDK");
		// Every method other than GET is sent as POST. parameters must not be null on this path.
		if (!method.equals("GET")) {
			Bundle dataparams = new Bundle();
			// Nested Bundles are file attachments. They are collected here so the text fields can
			// be written first.
			for (String key : parameters.keySet()) {
				if (parameters.get(key) instanceof Bundle) {
					dataparams.putBundle(key, parameters.getBundle(key));
				}
			}

			conn.setRequestMethod("POST");
			// The header carries the bare boundary, and body delimiters prefix it with "--".
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "--------2rTHiSisAbouNdArYfORhtTPEefj3q2f");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Connection", "Keep-Alive");        
			conn.connect();
			OutputStream os = new BufferedOutputStream(conn.getOutputStream());
			try {

				os.write(("--" + "--------2rTHiSisAbouNdArYfORhtTPEefj3q2f" + "\r\n").getBytes());
				os.write(encodePostBody(parameters, "--------2rTHiSisAbouNdArYfORhtTPEefj3q2f").getBytes());
				os.write(("\r\n--" + "--------2rTHiSisAbouNdArYfORhtTPEefj3q2f" + "\r\n").getBytes());

				// Each file part is read from filePath at send time and followed by a delimiter line.
				if (!dataparams.isEmpty()) {
					for (String key: dataparams.keySet()) {
						Bundle paramsBundle = dataparams.getBundle(key);
						os.write(("Content-Disposition: form-data; name=\"" + paramsBundle.getString("name") + "\"; filename=\"" + paramsBundle.getString("path") + "\"" + "\r\n" ).getBytes());
						os.write(("Content-Type: " + paramsBundle.getString("content-type") + "\r\n\r\n").getBytes());
						os.write(IOHelper.getBytes(paramsBundle.getString("filePath")));
						os.write(("\r\n--" + "--------2rTHiSisAbouNdArYfORhtTPEefj3q2f" + "\r\n").getBytes());
					}
				}
				os.flush();        
			} catch (IOException e) {
				try { os.close(); } catch (IOException ignored) { }
				conn.disconnect();
				throw e;
			}
			os.close();             
		}
		// HttpURLConnection throws FileNotFoundException from getInputStream for a not-found
		// status. The error body is then returned as an ordinary response.
		try {
			response = Util.read(conn.getInputStream());
		} catch (FileNotFoundException e) {
			response = Util.read(conn.getErrorStream());
		}
		return response;
	}

	/**
	 * A null bundle gives an empty string. Each text field is followed by a delimiter line.
	 */
	public static String encodePostBody(Bundle parameters, String boundary) {
		if (parameters == null) return "";
		StringBuilder sb = new StringBuilder();

		for (String key : parameters.keySet()) {
			// Bundle values are skipped here because openUrl writes them as file parts.
			if (parameters.get(key) instanceof Bundle) continue;
			sb.append(String.format("Content-Disposition: form-data; name=\"%s\"\r\n\r\n%s", key, parameters.getString(key)));
			sb.append(String.format("\r\n--%s\r\n", boundary));
		}

		return sb.toString();
	}

	/**
	 * Keys must match those openUrl reads. The file is not opened here; only its path is stored.
	 */
	public static Bundle createFileAttachment(String attachName, String fileName, String contentType, File file) {
		Bundle fileBundle = new Bundle();
		fileBundle.putString("name", attachName);
		fileBundle.putString("path", fileName);
		fileBundle.putString("content-type", contentType);
		fileBundle.putString("filePath", file.getPath());        
		return fileBundle;
	}
}
