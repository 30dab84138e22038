package com.syvito.provider;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;

/**
 * The Class AbstractProviderActivity.
 */
public abstract class AbstractProviderActivity extends FragmentActivity {

	/**
	 * Shared across instances, and each constructor takes the next value, so every activity gets a
	 * distinct key in busy.
	 */
	private static int counterID = 0;

	private int activityID;

	/**
	 * Holds the IDs of activities between onCreate or onStart and the following onResume, onPause
	 * or onDestroy. isBusy is true while any activity is in that window.
	 */
	private static HashSet<Integer> busy = new HashSet<Integer>();

	protected static Activity visibleActivity = null;

	protected ProviderHelper providerHelper = null;

	/**
	 * Instantiates a new abstract provider activity.
	 */
	public AbstractProviderActivity() {
		activityID = counterID++;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_markBusy();
		super.onCreate(savedInstanceState);
		if (providerHelper == null) {
			providerHelper = new ProviderHelper();
			providerHelper.onCreate();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		_markBusy();
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		_markIdle();
		super.onPause();
		if (providerHelper != null) {
			providerHelper.onPause();
		}
		running = false;
		visibleActivity = null;
	}

	private boolean running = false;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (providerHelper != null) {
			providerHelper.onResume();
		}
		running = true;
		// Set before marking idle, so once this activity leaves busy it is already published as
		// the visible one.
		visibleActivity = this;
		_markIdle();
	}

	@Override
	protected void onDestroy() {
		// Providers were already disabled in onPause, which runs before onDestroy.
		if (providerHelper != null) {
			providerHelper = null;
		}
		super.onDestroy();
		_markIdle();
	}

	/**
	 * Checks if is running.
	 *
	 * @return true, if is running
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Checks if is busy.
	 *
	 * @return true, if is busy
	 */
	public static boolean isBusy() {
		return !busy.isEmpty();
	}

	public static Activity getVisibleActivity() {
		return visibleActivity;
	}

	/**
	 * Mark idle.
	 */
	private void _markIdle() {
		busy.remove(activityID);
	}

	/**
	 * Mark busy.
	 */
	private void _markBusy() {
		busy.add(activityID);
	}

}
