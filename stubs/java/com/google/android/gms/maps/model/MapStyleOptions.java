/* Stand-in for Google Play services Maps (renderer not available here): a map style as its JSON text. */
package com.google.android.gms.maps.model;

public final class MapStyleOptions
{
	public final String json;

	public MapStyleOptions(String json)
	{
		this.json = json;
	}
}
