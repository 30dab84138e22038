/*
 * Singleton that stores a user ID and password in a Session and checks them against one of two
 * remote login services, chosen by App.instanceApp.isKeys(). requestLogin builds the request URL
 * and starts an AsyncTask. The task downloads the reply in the background and, in onProgressUpdate
 * on the UI thread, writes "loggedIn", error and confirmed back to the singleton. Logout, changed
 * credentials and handled replies all end by posting "CCLoginChanged", so listeners can reread
 * isLoggedIn and getError.
 */
package com.syvito.clients;

import android.os.AsyncTask;

import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.Session;
import com.syvito.common.DABIO;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CCLoginProvider {

	private static CCLoginProvider instance;

	/**
	 * Set by requestLogin and cleared when a task finishes handling a reply. confirmed becomes
	 * true after the first handled reply and is never set back to false here.
	 */
	private boolean logging_in = false;
	private boolean confirmed = false;
	private String error;
	private Session session = new Session(DAB.context,"CCLoginProvider");

	private CCLoginProvider() {
	}

	public static CCLoginProvider instance() {
		if (instance == null) instance = new CCLoginProvider();
		return instance;
	}

	public boolean isLoggedIn() {
		// The persisted login flag, which defaults to false when nothing is stored.
		return session.getBoolean("loggedIn",false);
	}
	
	public boolean isLoggingIn() {
		return logging_in;
	}

	public boolean loginConfirmed() {
		return confirmed;
	}

	public void requestLogin() {
		// A second request made while one is pending returns without doing anything.
		if (logging_in) return;
		logging_in = true;
		error = null;

		String userID = getUserID();
		String password = getPassword();

		// Only the second service receives this hash; the first receives the URL-encoded plain
		// password.
		String hashedPassword = StringHelper.MD5(password);
		
		String code = App.instanceApp.ccCode();

		if (App.instanceApp.isKeys()) {
			String url = String.format("https://www.login-one.example/authentication/auth70_xml.jsp?site=keywen02&login_id=%s&password=%s", _encode(userID), _encode(password));
			String[] urls = new String[1];
			urls[0] = url;
			KeysLoginTask task = new KeysLoginTask();
			task.execute(urls);
		}
		else {
			// The user ID is URL-encoded, while the hash and the publication code are inserted
			// unchanged.
			String url = String.format("https://www.login-two.example/circ/auth.php?user=%s&pw=%s&pub=%s",_encode(userID),hashedPassword,code);
			String[] urls = new String[1];
			urls[0] = url;
			StandardLoginTask task = new StandardLoginTask();
			task.execute(urls);
		}
	}

	// URL-encodes a query parameter value; null stays null
	private static String _encode(String value) {
		// When the value is null, the caller's String.format renders it as the text "null" in the
		// URL.
		if (value == null) return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException x) {
			// UTF-8 is always supported in Java, so this fallback only returns the raw value.
			return value;
		}
	}

	public void logout() {
		error = null;
		// Clears only the flag; the stored ID and password stay, so requestLogin can be called
		// again without re-entering them.
		session.set("loggedIn",false);
		_postLoginChanged();
	}

	public void setUserID(String userID) {
		// An unchanged value returns early, without clearing loggedIn or posting a change.
		if (StringHelper.isSame(userID,getUserID())) return;
		session.set("userid",userID);
		session.set("loggedIn",false);
		_postLoginChanged();
	}

	public String getUserID() {
		return session.getString("userid",null);
	}

	public void setPassword(String password) {
		if (StringHelper.isSame(password,getPassword())) return;
		session.set("password",password);
		session.set("loggedIn",false);
		_postLoginChanged();
	}

	public String getPassword() {
		return session.getString("password",null);
	}

	private void _postLoginChanged() {
		PostHelper.post(null,"CCLoginChanged");
	}

	public String getError() {
		return error;
	}

	private static class KeysLoginTask extends AsyncTask<String, String, Void> {

		@Override
		protected synchronized Void doInBackground(String ... params) {
			if (params.length == 0) return null;
			String x = params[0];
			String s = DABIO.loadStringFromURL(x);
			// Hands the reply to onProgressUpdate on the UI thread, where all singleton state is
			// written. A null reply is treated there as a network error.
			publishProgress(s);
			return null;
		}

		@Override
		protected void onProgressUpdate (String ... params) {
			// This static nested class reaches the singleton through instance() rather than
			// through a held reference.
			CCLoginProvider owner = CCLoginProvider.instance();
			if (params.length == 0) {
				owner.session.set("loggedIn",false);				
				owner.error = "A network error occurred [1]";				
				owner._postLoginChanged();
				return;
			}

			String x = params[0];
			if (x == null) {
				owner.session.set("loggedIn",false);
				owner.error = "A network error occurred [2]";
			}
			else if (x.indexOf("<authenticated>Yes</authenticated>")==-1) {
				owner.session.set("loggedIn",false);
				owner.error = "Bad User ID or Password";
			}
			else  {
				owner.session.set("loggedIn",true);
				owner.error = null;
			}
			owner.logging_in = false;
			owner.confirmed = true;
			owner._postLoginChanged();
		}

		@Override
		protected void onPostExecute(Void param) {   	
		}					
	}

	private static class StandardLoginTask extends AsyncTask<String, String, Void> {

		@Override
		protected synchronized Void doInBackground(String ... params) {
			if (params.length == 0) return null;
			String x = params[0];
			String s = DABIO.loadStringFromURL(x);
			publishProgress(s);
			return null;
		}

		@Override
		protected void onProgressUpdate (String ... params) {
			CCLoginProvider owner = CCLoginProvider.instance();
			if (params.length == 0) {
				owner.session.set("loggedIn",false);				
				owner.error = "A network error occurred [1]";				
				owner._postLoginChanged();
				return;
			}

			String x = params[0];
			if (x == null) {
				owner.session.set("loggedIn",false);
				owner.error = "A network error occurred [2]";
			}
			else if (StringHelper.isSame(x,"-1")) {
				owner.session.set("loggedIn",false);
				owner.error = "Bad User ID or Password";
			}
			else if (StringHelper.isSame(x,"0")) {
				owner.session.set("loggedIn",false);
				owner.error = "Not an active subscriber";
			}
			else if (StringHelper.isSame(x,"1")) {
				LogHelper.debug(true, this, "HERE:A.2","SETTING LOGGED IN TO TRUE");
				owner.session.set("loggedIn",true);
				owner.error = null;
			}
			else  {
				owner.session.set("loggedIn",false);
				owner.error = "A protocol error occurred";
			}
			owner.logging_in = false;
			owner.confirmed = true;
			owner._postLoginChanged();
		}

		@Override
		protected void onPostExecute(Void param) {   	
		}					
	}

}
