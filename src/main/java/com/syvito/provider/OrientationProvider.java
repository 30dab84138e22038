package com.syvito.provider;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.syvito.android.DAB;
import com.syvito.helper.LogHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * The Class OrientationProvider.
 */
public class OrientationProvider implements ProviderHelper.Provider {

	/**
	 * Static, so every instance and the static getters share the latest reading.
	 */
	private static int orientationDegrees;

	private static HashSet<WeakReference<ProviderHelper.Listener>> listeners = new HashSet<WeakReference<ProviderHelper.Listener>>();

	private OrientationEventListener orientationListener = null;

	/**
	 * Instantiates a new orientation provider.
	 */
	public OrientationProvider() {
	}

	/**
	 * Gets the orientation.
	 *
	 * @return the orientation
	 */
	public static int getOrientation() {
		return orientationDegrees;
	}

	/**
	 * Gets the rotation.
	 *
	 * @return the rotation
	 */
	public static int getRotation() {
		// Buckets orientationDegrees into Surface rotation values: 0..45 gives 0, 46..135 gives 1,
		// 136..215 gives 2, and 216..315 gives 3, while 316..359 wraps back to 0. For example, 300
		// gives 3.
		if (orientationDegrees <= 45) {
			return 0; /* Surface.ROTATION_0 */
		} else if (orientationDegrees <= 135) {
			return 1; /* Surface.ROTATION_90 */
		} else if (orientationDegrees <= 215) {
			return 2; /* Surface.ROTATION_180 */
		} else if (orientationDegrees <= 315) {
			return 3; /* Surface.ROTATION_270 */
		}
		return 0; /* Surface.ROTATION_0 */
	}

	/**
	 * Checks if is portrait.
	 *
	 * @return true, if is portrait
	 */
	public static boolean isPortrait() {
		int rotation = getRotation();
		return rotation == 0 /* Surface.ROTATION_0 */ || rotation == 2/* Surface.ROTATION_180 */;
	}

	/**
	 * Checks if is landscape.
	 *
	 * @return true, if is landscape
	 */
	public static boolean isLandscape() {
		int rotation = getRotation();
		return rotation == 1 /* Surface.ROTATION_90 */ || rotation == 3/* Surface.ROTATION_270 */;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		if (isLandscape()) {
			return "OrientationProvider(" + "landscape" + ";orientation=" + orientationDegrees + ")";
		} else {
			return "OrientationProvider(" + "portrait" + ";orientation=" + orientationDegrees + ")";
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.syvito.provider.ProviderHelper.Provider#enable()
	 */
	@Override
	public void enable() {
		if (DAB.context == null) {
			return;
		}
		// The listener is created once and reused, since enable may run repeatedly from onCreate
		// and onResume.
		if (orientationListener == null) {
			orientationListener = new OrientationEventListener(DAB.context, SensorManager.SENSOR_DELAY_NORMAL) {

				@Override
				public void onOrientationChanged(int orientation) {
					// Negative readings are shifted into range. The unknown value -1 becomes 359,
					// which getRotation reports as 0.
					OrientationProvider.orientationDegrees = orientation < 0 ? orientation + 360 : orientation;
					if (ProviderHelper.IS_DEBUG) {
						System.err.println(OrientationProvider.this);
					}
					notifyListeners();
				}
			};
		}
		// Without a usable sensor the listener stays disabled, and orientationDegrees keeps its
		// last value, which is 0 at start.
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		} else {
			LogHelper.error(true, this, "cannot detect orientation changes");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.syvito.provider.ProviderHelper.Provider#disable()
	 */
	@Override
	public void disable() {
		if (orientationListener == null) {
			return;
		}
		orientationListener.disable();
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
}
