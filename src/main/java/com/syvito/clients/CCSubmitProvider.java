/*
 * Singleton that posts a news tip, with the sender's name and email, to
 * App.instanceApp.submitNewsURL(). requestSubmit saves the name and email in a Session so getName
 * and getEmail can prefill a form, clears the previous outcome, and starts a SubmitTask. The task
 * sends the request synchronously on its background thread. Its listener callbacks turn the reply
 * or exception into a message, copy it into error and post "CCSubmitNotification". A null result
 * after that notification means the submission succeeded.
 */
package com.syvito.clients;

import android.os.AsyncTask;
import android.os.Bundle;

import com.syvito.android.App;
import com.syvito.android.AsyncRunner;
import com.syvito.android.DAB;
import com.syvito.android.Session;
import com.syvito.common.PostHelper;
import com.syvito.helper.StringHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class CCSubmitProvider {

	private static CCSubmitProvider instance;

	private Session session = new Session(DAB.context,"CCSubmitProvider");

	/**
	 * After _postSubmitNotification runs, result and error hold the same value, because it copies
	 * one into the other.
	 */
	private String result;
	private String error;

	private CCSubmitProvider() {
	}

	public static CCSubmitProvider instance() {
		if (instance == null) instance = new CCSubmitProvider();
		return instance;
	}

	public void requestSubmit(String name,String email,String news) {
		session.set("name",name);
		session.set("email",email);
		error = null;
		// Cleared here so a message from an earlier submission is not read as the outcome of this
		// one.
		result = null;

		SubmitTask task = new SubmitTask(name,email,news);
		task.execute();
	}

	private void _postSubmitNotification() {
		error = result;
		PostHelper.post(null,"CCSubmitNotification");
	}

	private static class SubmitTask extends AsyncTask<String, String, Void> implements AsyncRunner.RequestListener {

		String name ;
		String email;
		String news;

		SubmitTask(String name,String email,String news) {
			this.name = StringHelper.unnulled(name);
			this.email = StringHelper.unnulled(email);
			this.news = StringHelper.unnulled(news);
		}

		@Override
		protected synchronized Void doInBackground(String ... params) {

			String url = App.instanceApp.submitNewsURL();

			Bundle params2 = new Bundle();
			params2.putString("k","ok");
			params2.putString("tip",news);
			params2.putString("name",name);
			params2.putString("email",email);
			
			AsyncRunner.RequestListener listener = this;			
			AsyncRunner r = new AsyncRunner(url);
			// Blocks the background thread until the request ends and reports through the listener
			// methods below. onComplete forwards the reply body through publishProgress, so it is
			// parsed on the UI thread.
			r.requestSynchronous(url,params2,"POST",listener);
			
			return null;
		}

		@Override
		protected void onProgressUpdate (String ... params) {
			CCSubmitProvider owner = CCSubmitProvider.instance();

			if (params.length == 0) {
				owner.result = "A network result occurred [1]";				
				owner._postSubmitNotification();
				return;
			}

			String x = params[0];
			if (x == null) {
				owner.result = "A network result occurred";
			}
			else if (StringHelper.isSame(x,"-1")) {
				owner.result = "Bad User ID or Password";
			}
			else if (StringHelper.isSame(x,"0")) {
				owner.result = "Not an active subscriber";
			}
			else if (StringHelper.isSame(x,"1")) {
				owner.result = null;
			}
			else  {
				owner.result = "A protocol result occurred";
			}
			owner._postSubmitNotification();
		}

		@Override
		protected void onPostExecute(Void param) {   	
		}					

		@Override
		public void onComplete(String x) {
			// publishProgress hands the body to onProgressUpdate on the UI thread.
			publishProgress(x);
		}

		@Override
		public void onIOException(IOException e) {
			// The exception callbacks write the owner's state directly, without going through
			// publishProgress. The message is the exception's toString text.
			CCSubmitProvider owner = CCSubmitProvider.instance();
			owner.result = e.toString();
			owner._postSubmitNotification();
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e) {
			CCSubmitProvider owner = CCSubmitProvider.instance();
			owner.result = e.toString();
			owner._postSubmitNotification();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e) {
			CCSubmitProvider owner = CCSubmitProvider.instance();
			owner.result = e.toString();
			owner._postSubmitNotification();
		}

		@Override
		public void onError(Exception e) {
			CCSubmitProvider owner = CCSubmitProvider.instance();
			owner.result = e.toString();
			owner._postSubmitNotification();
		}
	}

	public String getName() {
		// Returns the name saved by the last requestSubmit, passed through unnulled.
		return StringHelper.unnulled(session.getString("name",null));
	}

	public String getEmail() {
		return StringHelper.unnulled(session.getString("email",null));
	}

	public String getError() {
		return error;
	}

	public String getResult() {
		return result;
	}


}
