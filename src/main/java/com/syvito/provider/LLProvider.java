/*
 * Tracks the device location for the whole process. enable picks a location source once, replays
 * its last known fix and subscribes this object to updates, while disable unsubscribes it. Each
 * fix arrives in onLocationChanged, which stores it in static state read by getLocation and
 * hasGPS, pushes it to LL as the user location, and notifies weakly held listeners. Because the
 * fix, the listener set and the gpsSupported flag are static, every instance shares them.
 */
package com.syvito.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvito.android.DAB;
import com.syvito.common.LL;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * The Class LLProvider.
 */
public class LLProvider implements ProviderHelper.Provider, LocationListener {


	/**
	 * Guards enable and disable so repeated lifecycle calls neither subscribe twice nor
	 * unsubscribe when nothing was requested.
	 */
	private boolean is_enabled = false;

	private LocationManager locationManager;

	private String locationProvider = null;

	/**
	 * Latest fix from any instance; stays null until the first non-null location reaches
	 * onLocationChanged.
	 */
	private static Location android_location;

	/**
	 * Weak references, so a listener that is no longer referenced elsewhere drops out on the next
	 * notification instead of being kept alive here.
	 */
	private static HashSet<WeakReference<ProviderHelper.Listener>> listeners = new HashSet<WeakReference<ProviderHelper.Listener>>();

	/**
	 * Becomes true on the first non-null fix and is never reset, so it reports that a fix has
	 * arrived rather than anything about the hardware.
	 */
	private static boolean gpsSupported = false;

	/**
	 * Instantiates a new location provider.
	 */
	public LLProvider() {
	}

	/**
	 * Checks for gps.
	 *
	 * @return true, if successful
	 */
	public static boolean hasGPS() {
		return gpsSupported;
	}

	/**
	 * Gets the location.
	 *
	 * @return the location
	 */
	public static Location getLocation() {
		return android_location;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "LLProvider(" + "ll=" + android_location + ")";
	}

	/*
	 * (non-Javadoc)
	 * @see com.syvito.provider.ProviderHelper.Provider#enable()
	 */
	@Override
	public void enable() {
		// Without an application context no system service can be looked up, so the call does
		// nothing and leaves the provider disabled.
		if (DAB.context == null) {
			return;
		}
		if (is_enabled) {
			return;
		}
		is_enabled = true;
		// The provider is chosen on the first enable that finds an enabled one, and later
		// calls reuse it. Passing true limits the choice to enabled providers.
		if (locationManager == null) {
			locationManager = (LocationManager) DAB.context.getSystemService(Context.LOCATION_SERVICE);
			LogHelper.debug(true, this, "LLProvider", "locationManager=", locationManager);
			if (locationManager == null) {
				/*
				 * Location service is not available on this platform.
				 */
				is_enabled = false;
				return;
			}
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.NO_REQUIREMENT);
			criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
			criteria.setAltitudeRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setBearingRequired(false);
			locationProvider = locationManager.getBestProvider(criteria, true);
			LogHelper.debug(true, this, "LLProvider.enable", "locationProvider=", locationProvider);
		}
		// Clearing locationManager as well as the flag makes the next enable look up the service
		// and choose a provider again.
		if (locationProvider == null) {
			LogHelper.debug(true, this, "LLProvider.enable", "NO location provider");
			is_enabled = false;
			locationManager = null;
			return;
		}
		try {
			// This local shadows the static field; the fix is stored only when onLocationChanged
			// assigns it through the class name.
			Location android_location = locationManager.getLastKnownLocation(locationProvider);
			if (android_location != null) {
				// Replaying the cached fix gives listeners a position right away instead of
				// waiting for the first update.
				onLocationChanged(android_location);
			}
			LogHelper.marker(true);
			LogHelper.debug(true, this, "LLProvider.enable", "last location=", android_location);
		} catch (Exception e) {
			LogHelper.error(true, this, "LLProvider.enable", "unexpected exception=", e);
		}
		try {
			// Asks for updates at most every 60000 ms and only after at least 10 metres of
			// movement. A failure here is only logged, and is_enabled stays true.
			locationManager.requestLocationUpdates(locationProvider, 60000, 10, this);
		} catch (Exception e) {
			LogHelper.error(this, "LLProvider.enable: unexpected exception could not requestLocationUpdates: ", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.syvito.provider.ProviderHelper.Provider#disable()
	 */
	@Override
	public void disable() {
		if (!is_enabled) {
			return;
		}
		is_enabled = false;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * Register listener.
	 *
	 * @param listener the listener
	 */
	public static void registerListener(ProviderHelper.Listener listener) {
		synchronized(listeners) {
			listeners.add(new WeakReference<ProviderHelper.Listener>(listener));
		}
	}

	/**
	 * Unregister listener.
	 *
	 * @param listener the listener
	 */
	public static void unregisterListener(ProviderHelper.Listener listener) {
		synchronized(listeners) {
			ProviderHelper.removeListener(listeners, listener);
		}
	}

	/**
	 * Notify listeners.
	 */
	public void notifyListeners() {
		synchronized(listeners) {
			ProviderHelper.notifyListeners(this, listeners);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location android_location) {
		// Posted before the null check, so a null location still sends this notification.
		PostHelper.postLocationUpdated(null);
		if (android_location == null) {
			return;
		}
		gpsSupported = true;
		LLProvider.android_location = android_location;
		LL.setUserLocation(new LL(android_location.getLatitude(), android_location.getLongitude()));
		LogHelper.debug(true, this, "LLProvider.onLocationChanged", "android_location=", LLProvider.android_location);
		System.err.println(this);
		// Runs on whichever thread delivers the update and holds the listeners lock while every
		// listener is called.
		notifyListeners();
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {
		LogHelper.error(this, "LLProvider.onProviderDisabled");
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {
		LogHelper.error(this, "LLProvider.onProviderEnabled");
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LogHelper.error(this, "LLProvider.onStatusChanged");
	}

    /**
     * Process-wide flag, set before the permission check, so only the first call can ever show the
     * request, whatever its result.
     */
    static boolean is_requested = false;
    /**
     * Request access to location.
     *
     * @param activity the activity
     */
    public static void requestAccessToLocation(Activity activity) {
        if (is_requested) {
            return;
        }
        is_requested = true;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Request code 0 is what the activity's permission result callback receives.
        ActivityCompat.requestPermissions(activity, new String[]{
                        android.Manifest.permission.ACCESS_FINE_LOCATION},
                0);
    }
}
