/* Stand-in for Google Play services Maps (renderer not available here): a platform fragment with an empty
   view; getMapAsync hands its one GoogleMap to the callback on the main looper. Draws nothing. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment
{
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// a layout <fragment> must make a view; its size is the map's size
		return new FrameLayout(inflater.getContext());
	}

	public void getMapAsync(final OnMapReadyCallback callback)
	{
		if (map == null)
			map = new GoogleMap(this);
		final GoogleMap readyMap = map;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.onMapReady(readyMap);
			}
		});
	}
}
