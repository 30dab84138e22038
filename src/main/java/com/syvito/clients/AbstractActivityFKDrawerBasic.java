/*
 * Base activity that ties DAB into the lifecycle: DAB.startOnCreate runs before the superclass
 * onCreate, and DAB.finishOnResume closes every onResume. Database broadcast callbacks drive the
 * rest: an update asks DAB to reload, loading triggers checkShowLoading, and ready dismisses any
 * loading dialog and restarts the activity.
 */
package com.syvito.clients;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.syvito.android.DAB;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;

public abstract class AbstractActivityFKDrawerBasic extends AbstractProviderActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so DAB is started before the superclass setup runs.
		DAB.startOnCreate(this, savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The finally block makes DAB.finishOnResume run after every resume, even if resume work
		// throws.
		try {
			super.onResume();
			checkShowLoading();
			_doTabNavigation();
		} finally {
			DAB.finishOnResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		checkDismissLoading();
 }
	public void checkShowLoading() {
		if (DAB.instance != null) {
			DAB.instance.isReady();
		}
	}

	public void checkDismissLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	private ProgressDialog progressDialog;

	/**
	 * Empty hook called on each resume; subclasses override it to act on a pending tab.
	 */
	protected void _doTabNavigation() {

	}

	public void onPostDatabaseUpdated(android.content.Intent _intent) {
		LogHelper.debug(true, this, "onPostDatabaseUpdated", "AUG14");
		if (DAB.instance != null) {
			DAB.instance.reloadDatabase();
		}
	}

	public void onPostDatabaseLoading(android.content.Intent _intent) {
		LogHelper.debug(true, this, "onPostDatabaseLoading", "AUG14");
		checkShowLoading();
	}

	public void onPostDatabaseReady(android.content.Intent _intent) {
		LogHelper.debug(true, this, "onPostDatabaseReady", "AUG14");
		checkDismissLoading();
		recreateThisActivity();
	}
	/**
	 * Finishes first, then relaunches with the same intent, so a fresh instance replaces this one.
	 */
	public void recreateThisActivity(){
		finish();
		Intent intent = getIntent();
		startActivity(intent);
	}
	protected boolean isOK() {
		return true;
	}
}
