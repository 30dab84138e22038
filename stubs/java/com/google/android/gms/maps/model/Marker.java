/* Stand-in for Google Play services Maps (renderer not available here): a marker kept in its map's list
   (GoogleMap.getMarkers()); a null icon means the default pin. Draws nothing. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker
{
	private final GoogleMap map;
	public final LatLng position;
	public final String title;
	public final BitmapDescriptor icon;
	public final float zIndex;
	private Object tag;

	public Marker(GoogleMap map, MarkerOptions options)
	{
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.icon = options.icon;
		this.zIndex = options.zIndex;
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	public Object getTag()
	{
		return tag;
	}

	public void remove()
	{
		map.getMarkers().remove(this);
	}
}
