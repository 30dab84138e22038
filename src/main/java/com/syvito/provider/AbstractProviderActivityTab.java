package com.syvito.provider;

import android.app.TabActivity;
import android.os.Bundle;

import com.syvito.common.AbstractDAB;

/**
 * The Class AbstractProviderActivityTab.
 */
public abstract class AbstractProviderActivityTab extends TabActivity {

	protected ProviderHelper providerHelper = null;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so it runs ahead of the framework's own creation work.
		AbstractDAB.startOnCreate(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		if (providerHelper == null) {
			providerHelper = new ProviderHelper();
			providerHelper.onCreate();
		}
	}

	/**
	 * Override this method, to pause activity specific providers.  Be sure you call super() first.
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Providers pause only after the framework's onPause has run.
		super.onPause();
		if (providerHelper != null) {
			providerHelper.onPause();
		}
	}

	/**
	 * Override this method, to resume activity specific providers.  Be sure you call super() first.
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();
			if (providerHelper != null) {
				providerHelper.onResume();
			}
		} finally {
			// In finally, so finishOnResume is reached even when super.onResume or a provider
			// throws.
			AbstractDAB.finishOnResume(this);
		}
	}

	/**
	 * Override method with cleanup code.
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (providerHelper != null) {
			providerHelper = null;
		}
		super.onDestroy();
	}

}
