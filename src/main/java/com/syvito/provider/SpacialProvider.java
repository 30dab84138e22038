package com.syvito.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.syvito.android.DAB;
import com.syvito.helper.NumberHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * The Class SpacialProvider.  Combines TYPE_ACCELEROMETER and TYPE_MAGNETIC_FIELD readings into a compass heading.
 */
public class SpacialProvider implements ProviderHelper.Provider, SensorEventListener {

	private boolean is_enabled = false;

	private SensorManager sensorManager;

	/** The direction. */
	private static float direction;

	private static HashSet<WeakReference<ProviderHelper.Listener>> listeners = new HashSet<WeakReference<ProviderHelper.Listener>>();

	/**
	 * Latest reading per sensor. Each stays null until its sensor reports; a missing accelerometer
	 * or magnetic reading holds back the heading computation.
	 */
	float[] v_accelerometer = null;
	float[] v_magnetic = null;
	float[] v_orientation = null;

	/**
	 * Instantiates a new spacial provider.
	 */
	public SpacialProvider() {
	}

	/**
	 * Gets the direction.
	 *
	 * @return the direction
	 */
	public static float getCompassDegrees() {
		return direction;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "SpacialProvider(" + "direction=" + direction + ")";
	}

	/*
	 * (non-Javadoc)
	 * @see com.syvito.provider.ProviderHelper.Provider#enable()
	 */
	@Override
	public void enable() {
		if (is_enabled) {
			return;
		}
		if (DAB.context == null) {
			return;
		}
		// Set before registering, so only the null-context case returns without enabling.
		is_enabled = true;
		if (sensorManager == null) {
			sensorManager = (SensorManager) DAB.context.getSystemService(Context.SENSOR_SERVICE);
		}
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
		// The accelerometer runs at the faster GAME rate because only its events recompute the
		// heading.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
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
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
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
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/*
	 * (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER: {
				// Values are cloned because the framework may reuse the event's array for later
				// events.
				v_accelerometer = event.values.clone();
				break;
			}
			case Sensor.TYPE_MAGNETIC_FIELD: {
				v_magnetic = event.values.clone();
				// Magnetic and orientation readings only store their values, and the heading is
				// recomputed on the next accelerometer event.
				return;
			}
			case Sensor.TYPE_ORIENTATION: {
				v_orientation = event.values.clone();
				return;
			}
			default:
				return;
		}

		// The orientation reading is not used in the computation.
		if (v_magnetic != null && v_accelerometer != null) {
			// Compute the compass heading from the accelerometer and magnetic field readings.
			float[] RR = new float[16];
			float[] I = new float[16];
			SensorManager.getRotationMatrix(RR, I, v_accelerometer, v_magnetic);
			float[] outR = new float[16];
			// Remaps the axes so the heading follows the device held upright rather than lying
			// flat.
			SensorManager.remapCoordinateSystem(RR, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
			float[] values = new float[3];
			SensorManager.getOrientation(outR, values);
			// getOrientation gives the azimuth in radians from -pi to pi. For example, -pi/2
			// becomes -90 degrees before normalize360.
			float azimuth = (float) Math.toDegrees(values[0]);
			direction = NumberHelper.normalize360(azimuth);
			if (ProviderHelper.IS_DEBUG) {
				System.err.println(this);
			}
			notifyListeners();
		}
	}
}
