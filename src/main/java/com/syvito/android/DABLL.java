/*
 * Gives location queries backed by LLProvider through a single shared instance. The first
 * constructed object is stored in the static instance field, and later constructions only log an
 * error. getDistanceToLocation reads that stored instance.
 */
package com.syvito.android;

import android.content.Context;
import android.location.Location;

import com.syvito.common.LL;
import com.syvito.common.LocationJSON;
import com.syvito.helper.LogHelper;
import com.syvito.provider.LLProvider;

public class DABLL {

	static public DABLL instance = null;
	
	/**
	 * Call this once at startup before anything uses instance or getDistanceToLocation.
	 */
	static public void createIfNeeded(Context context) {
		if (instance == null)
			new DABLL(context);
	}
	
	public DABLL(Context context) {
		if (instance != null) {
			LogHelper.error(this,"DABLL: SERIOUS ERROR - already created");
		} else {
			instance = this;
		}
	}
	
	static public boolean isGPSSupported() {
		return LLProvider.hasGPS();
	}
	
	public Location getlastKnownLocation() {
		return LLProvider.getLocation();
	}

	public LL getlastKnownLocationLL() {
		Location location = getlastKnownLocation();
		if (location != null) {
			return new LL(location.getLatitude(),location.getLongitude());
		}
		return null;
	}

	public boolean isLocationKnown() {
		return LLProvider.getLocation() != null;
	}
	
	/**
	 * Any failure, including instance never having been created, returns Double.MAX_VALUE, so an
	 * unknown distance reads as the largest possible one.
	 */
	static public double getDistanceToLocation(com.syvito.common.Location location) {
		try {
			LocationJSON ljson = new LocationJSON(location.getD());
			ljson.setLL(instance.getlastKnownLocationLL());
			location.updateDistanceLocation(ljson);
		} catch (Exception x) {
			return Double.MAX_VALUE;
		}
		return location.getDistanceToLocation();
	}

}
