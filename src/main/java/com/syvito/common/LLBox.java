/*
 * Builds a bounding box around the points passed to addLL and reports its center and its spans in
 * degrees or microdegrees. The min and max fields carry no meaning until isValid turns true with
 * the first valid point.
 */
package com.syvito.common;

public class LLBox {
	public double latitude_min, latitude_max, longitude_min, longitude_max;
	public boolean isValid = false;
	
	/**
	 * The first valid point sets the box to that point, and later points widen it. Adding (10,20)
	 * then (12,18) gives latitude 10..12 and longitude 18..20. Points at 0,0 are skipped, and ll
	 * must not be null.
	 */
	public void addLL(LL ll) {
		if (!ll.isValid()) return; // don't use 'invalid' data
		if (isValid) {
			this.latitude_min = Math.min(ll.latitude, this.latitude_min);
			this.latitude_max = Math.max(ll.latitude, this.latitude_max);
			this.longitude_min = Math.min(ll.longitude, this.longitude_min);
			this.longitude_max = Math.max(ll.longitude, this.longitude_max);
		} else {
			this.latitude_min = this.latitude_max = ll.latitude;
			this.longitude_min = this.longitude_max = ll.longitude;
			this.isValid = true;
		}
	}
	
	public boolean isValid() { return isValid; }
	public  LL getCenter() { return new LL((this.latitude_min+this.latitude_max)/2,(this.longitude_min+this.longitude_max)/2); }
	/**
	 * True for a box built from one point, or from several equal ones, where both spans are 0.
	 */
	public boolean isPoint() { return latitude_max==latitude_min && longitude_max==longitude_min; }
	
	public double getLatitudeSpan() {
		return Math.abs(latitude_max-latitude_min);
	}
	
	public double getLongitudeSpan() {
		return Math.abs(longitude_max-longitude_min);
	}

	public double getLatitudeSpan(double scale) {
		return Math.abs(latitude_max-latitude_min)*scale;
	}
	
	public double getLongitudeSpan(double scale) {
		return Math.abs(longitude_max-longitude_min)*scale;
	}
	
	public int getLatitudeSpanE6() {
		return (int) (1e6*Math.abs(latitude_max-latitude_min));
	}
	
	public int getLongitudeSpanE6() {
		return (int) (1e6*Math.abs(longitude_max-longitude_min));
	}

	public int getLatitudeSpanE6(double scale) {
		return (int) (1e6*Math.abs(latitude_max-latitude_min)*scale);
	}
	
	public int getLongitudeSpanE6(double scale) {
		return (int) (1e6*Math.abs(longitude_max-longitude_min)*scale);
	}
	
	@Override
	public String toString() {
		return "LLBox(" + latitude_min + "," + longitude_min +";" + latitude_max + "," + longitude_max + ")";
	}
}
