/*
 * A view that holds one geographic point and its bearing, distance and inclination as seen from
 * the last known device location; ARLayout positions and sorts these markers.
 */
package com.syvito.ar;

import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.syvito.android.DAB;
import com.syvito.android.DABLL;

/**
 * Orders by descending distance.
 */
public class ARSphericalView extends View implements Comparable<ARSphericalView> {
	public volatile float azimuth;
	public volatile float inclination = -1;
	public static float currentAltitude;
	public volatile Location location;
	public volatile boolean visible = false;
	/**
	 * Column and stack index, set by ARLayout.updateLayouts for visible markers.
	 */
	protected int bucket_x;
	protected int bucket_y;
	public volatile int x;
	public volatile int y;
	public volatile float distance;
	 
	public ARSphericalView(Location location){
		super(DAB.context);
		this.location = location;
		recompute();
	}

	/**
	 * Leaves all fields unchanged when no device location is known. Inclination is in radians,
	 * from atan of height difference over ground distance, and is negated when the point is lower;
	 * e.g. 100 m higher at 100 m gives about 0.785.
	 */
	public void recompute() {
		Location loc = DABLL.instance.getlastKnownLocation();
		if( loc == null ) return;
		this.azimuth = loc.bearingTo(this.location);
		this.distance = loc.distanceTo(this.location);
		if( loc.hasAltitude() && this.location.hasAltitude() ) {
			double opposite = 0;
			boolean flip = false;
			if( this.location.getAltitude() > loc.getAltitude() ) {
				opposite = this.location.getAltitude() - loc.getAltitude();
			} else {
				opposite = loc.getAltitude() - this.location.getAltitude();
				flip = true;
			}
			double adjacent = this.distance;
			this.inclination = (float) Math.atan(opposite / adjacent);
			if( flip )
				this.inclination *= -1;
		}
	}

	@Override
	public int compareTo(ARSphericalView spv) {
		// The arguments are swapped: for distances 100 and 200, comparing the 100 view to the 200
		// view yields a positive result, so 200 sorts first.
		return Float.compare(spv.distance, distance);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	
}
