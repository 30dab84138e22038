/*
 * Holds a latitude/longitude pair in degrees, with helpers that combine two points into bounds,
 * midpoints, spans and great-circle distances. The point 0,0 counts as invalid, so the distance
 * methods return -1 for it, as they do for null. A static field holds the user's location, which
 * setUserLocation writes and getUserLocation and hasUserLL read.
 */
package com.syvito.common;

import com.syvito.helper.NumberHelper;

public class LL {
	public double latitude, longitude;

	public LL(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public LL(LL from) {
		this.latitude = from.latitude;
		this.longitude = from.longitude;
	}

	public LL(String latitude, String longitude) {
		this.latitude = NumberHelper.parseDouble(latitude);
		this.longitude = NumberHelper.parseDouble(longitude);
	}
	
	public LL(Double latitude, Double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * Componentwise minimum, so the result can be a corner that is neither input: min of (10,50)
	 * and (20,40) is (10,40). A null argument returns the other one unchanged.
	 */
	public static LL min(LL one, LL two) {
		if (one==null) return two;
		if (two==null) return one;
		LL box = new LL(one);
		box.latitude = Math.min(one.latitude, two.latitude);
		box.longitude = Math.min(one.longitude, two.longitude);
		return box;
	}
	
	public static LL max(LL one, LL two) {
		if (one==null) return two;
		if (two==null) return one;
		LL box = new LL(one);
		box.latitude = Math.max(one.latitude, two.latitude);
		box.longitude = Math.max(one.longitude, two.longitude);
		return box;
	}
	
	/**
	 * Unlike min and max, a null argument here gives 0,0, which isValid treats as invalid.
	 */
	public static LL center(LL one, LL two) {
		if (one==null || two==null) return new LL(0,0);
		LL box = new LL(one);
		box.latitude = (one.latitude + two.latitude)/2;
		box.longitude = (one.longitude + two.longitude)/2;
		return box;
	}
	
	public static LL span(LL one, LL two) {
		if (one==null || two==null) return new LL(0,0);
		LL box = new LL(one);
		box.latitude = Math.abs(one.latitude - two.latitude);
		box.longitude = Math.abs(one.longitude - two.longitude);
		return box;
	}
	
	/**
	 * Scales to microdegrees and truncates toward zero, so 48.1234567 gives 48123456.
	 */
	public int getLatitudeE6() { return (int) (latitude*1E6); }
	public int getLongitudeE6() { return (int) (longitude*1E6); }
	
	public boolean isValid() {
		return latitude!=0 || longitude!=0;
	}
	
	/**
	 * Haversine great-circle distance in metres on a sphere of radius 6371000 m. Two points on the
	 * equator one degree of longitude apart come out near 111195 m.
	 */
	public double computeDistance(LL b) {
		if (b==null) return -1; // intentionally invalid
		if (!this.isValid() || !b.isValid()) return -1; // intentionally invalid
        // haversine formula
        final int R = 6371000; // Radius of the earth
        double lat1 = Math.toRadians(this.latitude);
        double lon1 = Math.toRadians(this.longitude);
        double lat2 = Math.toRadians(b.latitude);
        double lon2 = Math.toRadians(b.longitude);
        double dist_latitude = (lat2 - lat1) / 2;
        double dist_longitude = (lon2 - lon1) / 2;
        double a = Math.sin(dist_latitude) * Math.sin(dist_latitude) + 
                Math.cos(lat1) * Math.cos(lat2) *
                Math.sin(dist_longitude) * Math.sin(dist_longitude);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = R * c; // distance in meters
        return d;
	}
	
	public static double computeDistanceBetween(LL one, LL two) {
		if (two==null || !two.isValid()) return -1; // intentionally invalid
		if (one==null || !one.isValid()) return -1; // intentionally invalid
		return one.computeDistance(two);
	}
	
	/**
	 * Shared across the process. It stays null until setUserLocation is called, and hasUserLL
	 * reports false for that.
	 */
	static private LL userLocation;
	static public void setUserLocation(LL ll) {
		userLocation = ll;
	}
	static public LL getUserLocation() { return userLocation; }
	
	static public boolean hasUserLL() {
		return userLocation!=null && userLocation.isValid();
	}
	
	@Override
	public String toString() {
		return String.format("%f,%f", latitude,longitude);
	}
}
