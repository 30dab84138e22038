/* Stand-in for Google Play services Maps (renderer not available here): called by MapFragment.getMapAsync with the map. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
	void onMapReady(GoogleMap googleMap);
}
