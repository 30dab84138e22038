/* Stand-in for Google Play services Maps (renderer not available here): computes the camera target and zoom
   (Web Mercator, 256 dp world at zoom 0) that each update describes. */
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
	static final float MAX_ZOOM = 21f;

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
	{
		return new CameraUpdate(latLng, zoom, null, 0);
	}

	// fitted when moved, to the map's size
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		return new CameraUpdate(null, 0, bounds, padding);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding)
	{
		return fit(bounds, width, height, padding);
	}

	// the centre of the box and the largest zoom at which it fits into width x height less padding
	static CameraUpdate fit(LatLngBounds bounds, int width, int height, int padding)
	{
		double south = mercatorY(bounds.southwest.latitude);
		double north = mercatorY(bounds.northeast.latitude);
		double span = bounds.northeast.longitude - bounds.southwest.longitude;
		if (span < 0)
			span += 360;
		double world = 256 * Resources.getSystem().getDisplayMetrics().density;
		double zoomX = log2((width - 2 * padding) / world / (span / 360));
		double zoomY = log2((height - 2 * padding) / world / ((north - south) / (2 * Math.PI)));
		float zoom = (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY));
		double longitude = bounds.southwest.longitude + span / 2;
		if (longitude >= 180)
			longitude -= 360;
		LatLng target = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))), longitude);
		return new CameraUpdate(target, zoom, null, 0);
	}

	private static double mercatorY(double latitude)
	{
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	private static double log2(double x)
	{
		return Math.log(x) / Math.log(2);
	}
}
