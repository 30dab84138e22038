/* Stand-in for Google Play services Maps (renderer not available here): keeps markers, overlay layers, style
   and camera so a run can read them; draws nothing. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLoadedCallback
	{
		void onMapLoaded();
	}

	private final MapFragment fragment;
	private final List<Marker> markers = new ArrayList<>();
	/** Overlays added to the map, such as KML layers. */
	public final List<Object> layers = new ArrayList<>();
	public LatLng cameraTarget;
	public float cameraZoom;
	public MapStyleOptions mapStyle;
	public OnMarkerClickListener onMarkerClickListener;

	GoogleMap(MapFragment fragment)
	{
		this.fragment = fragment;
	}

	public List<Marker> getMarkers()
	{
		return markers;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update)
	{
		if (update.bounds != null)
		{
			View view = fragment.getView();
			if (view == null || view.getWidth() == 0 || view.getHeight() == 0)
				throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
			update = CameraUpdateFactory.fit(update.bounds, view.getWidth(), view.getHeight(), update.padding);
		}
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	public void clear()
	{
		markers.clear();
		layers.clear();
	}

	/** Returns whether the style is a JSON array of style rules. */
	public boolean setMapStyle(MapStyleOptions style)
	{
		mapStyle = style;
		try
		{
			new JSONArray(style.json);
			return true;
		}
		catch (JSONException e)
		{
			return false;
		}
	}

	/** The map has loaded once its view has a size. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback)
	{
		fragment.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				if (v.getWidth() == 0 || v.getHeight() == 0)
					return;
				v.removeOnLayoutChangeListener(this);
				callback.onMapLoaded();
			}
		});
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		onMarkerClickListener = listener;
	}
}
