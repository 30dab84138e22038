/*
 * Shows the current tab's locations twice, as a list sorted by sort title and as markers on a
 * Google map, and opens ActivityRTDetail for the one the user picks. onCreate reads
 * AbstractTab.getCurrentTab, takes its locations and item adapter and binds them to the list. Each
 * onResume then requests the map asynchronously, and onMapReady adds one marker for each accurate
 * location, frames the camera and can draw a KML overlay. A list tap and the View button of a
 * marker dialog both store the location with setLocation on the current tab before starting the
 * detail activity. The intent carries no extras, so the choice travels only through the tab.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.android.AbstractITAdapter;
import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

public class ActivityRTList extends AbstractProviderActivity implements AdapterView.OnItemClickListener, AbstractITAdapter.Delegate, OnMapReadyCallback, GoogleMap.OnMarkerClickListener
{
	private List<Location> locations;			// the master list of items, simply Java items
	/**
	 * Taken from the current tab and returned by getItemAdapter, which this class provides as an
	 * AbstractITAdapter.Delegate.
	 */
	private AbstractItemAdapter locationsListItemAdpater;
	private ITTAdapter topListAdapter;
	public GoogleMap uiGoogleMap;

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rt_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		PostHelper.onCreate(this);
		// With no current tab the method returns after PostHelper.onCreate, leaving the views
		// unbound, locations null and the list without an adapter.
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}
		this.getIntent();
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		locations = tab.getLocations();
		// The sort reorders the list in place, and onItemClick indexes this same list by row
		// position, so list rows and locations stay aligned.
		LocationHelper.sortSortTitle(locations);
		locationsListItemAdpater = tab.getLocationsListItemAdpater();
		StandardGraphics graphics = new StandardGraphics("ActivityRTList");
		graphics.setIconHidden(true);
		// The adapter shares the sorted locations list and uses this activity as its delegate; the
		// graphics settings hide the row icons.
		topListAdapter = new ITTAdapter(this, locations, this);
		topListAdapter.setStandardGraphics(graphics);
		topListAdapter.setNoResultsMessage(tab.getNoResultsMessage());
		ListView listView = (ListView)this.findViewById(R.id.list);
		listView.setAdapter(topListAdapter);
		listView.setOnItemClickListener(this);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
		App.instanceApp.setupListView(listView);
		DAB.analyticsTrackTheme(tab.getTheme());
	}

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the map is requested and rebuilt each time the screen returns.
        _configureData();
        _configureUI();
        try
        {
            ActivityRTDetail.clearMediaPlayer();	// any previously started video or audio should be stopped and deleted when the user visits a list
        }
        catch (Exception ee)
        {
        }
    }

    @Override
    protected void onDestroy()
    {
    	LogHelper.debug(true, this, "onDestroy", "called");
    	PostHelper.onDestroy(this);
   		topListAdapter = null;
   		System.gc();
    	super.onDestroy();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		LogHelper.debug(true, this, "onItemClick", "position=", position);
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null)
		{
			LogHelper.error(true, this, "onItemClick", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}
		Location location = null;
		// A position at or past the end, for example position 5 with 5 locations, is logged
		// instead of opened.
		if (position < locations.size())
		{
			location = locations.get(position);
			tab.setLocation(location);
			Intent intent = new Intent();
			intent.setClass(this, ActivityRTDetail.class);
			startActivity(intent);
		}
		else
		{
			LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=", position, "locations.size=", locations.size());
		}
	}

	protected void _configureData()
	{
	}
    
    @Override
    public void customizeHolder(StandardHolder holder)
    {
    }

	@Override
	public AbstractItemAdapter getItemAdapter()
	{
		return locationsListItemAdpater;
	}

	/**
	 * The null check covers a notification that arrives after onDestroy has cleared the adapter.
	 */
	public void onPostItemsUpdated(Intent intent)
	{
		if (topListAdapter != null)
		{
			topListAdapter.notifyDataSetChanged();
		}
	}

	protected void _configureUI()
	{
		LogHelper.debug(true, this, "_configureUI");
		// getMapAsync hands the map to onMapReady on this activity, which implements
		// OnMapReadyCallback.
		MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.uiMapView);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		LogHelper.debug(true, this, "onMapReady");
		uiGoogleMap = googleMap;
		uiGoogleMap.setOnMarkerClickListener(this);
		// Clearing matters because onResume requests the map again on each resume; without it,
		// markers and overlays from the previous pass would stay on the map.
		uiGoogleMap.clear();
		Location location;
		int count_markers = 0;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Iterator<Location> iterator=locations.iterator(); iterator.hasNext(); )
		{
			location = iterator.next();
			// Inaccurate locations get no marker and do not count toward the camera bounds.
			if (location.isInaccurate())
				continue;
			LL ll = location.getLL();
			LatLng latLng = new LatLng(ll.latitude, ll.longitude);
			builder.include(latLng);
			MarkerOptions markerOption = new MarkerOptions()
					.position(latLng)
					.title(location.getTitle());
			// A "client_1" string names a custom icon file; the default marker stays when the
			// field is absent or DAB.instance.getPath returns null.
			String iconName = location.getString("client_1", null);
			if (iconName != null)
			{
				String path = DAB.instance.getPath(iconName);
				if (path != null)
				{
					markerOption = markerOption.icon(BitmapDescriptorFactory.fromPath(path));
				}
			}
			Marker marker = uiGoogleMap.addMarker(markerOption);
			// The tag links the marker to its Location so onMarkerClick can recover it.
			marker.setTag(location);
			count_markers ++;
		}
		// The bounds are fitted into a box the full screen width wide and two fifths of the screen
		// height tall, padded by 12% of the width. On a 1080 by 1920 screen that gives 1080 by
		// 768, with 129 pixels of padding once the int cast truncates 129.6.
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels * 2/5;
		int padding = (int) (width * 0.12);
		CameraUpdate cameraUpdate;
		// With no markers the bounds builder has no points and would throw on build, so the camera
		// centres on the midpoint of the app's default box at zoom 9 instead.
		if (count_markers==0)
		{
			LLBox llBox = App.instanceApp.defaultBox();
			double latitude = (llBox.latitude_max + llBox.latitude_min)/2.0;
			double longitude = (llBox.longitude_max + llBox.longitude_min)/2.0;
			LatLng latlng = new LatLng(latitude, longitude);
			cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 9.0f);
		}
		else
		{
			cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
		}
		uiGoogleMap.moveCamera(cameraUpdate);
		//
		// add the KML file if needed
		//
		AbstractTab tab = AbstractTab.getCurrentTab();
		// A "kml" entry on the current tab names a file, resolved through DAB.instance.getPath,
		// whose layer is drawn over the markers; any failure opening or parsing it leaves the map
		// with only the markers.
		String kml_filename = tab.getString("kml", null);
		if (kml_filename != null)
		{
			String path = DAB.instance.getPath(kml_filename);
			try
			{
				FileInputStream inputStream = new FileInputStream(path);
				KmlLayer layer = new KmlLayer(this.uiGoogleMap, inputStream, this);
				layer.addLayerToMap();
			}
			catch (Exception ee)
			{
			}
		}
	}

	/**
	 * Shows a dialog with the location's icon, title and summary; StringHelper.unnulled is applied
	 * to the summary, which may be null. OK only closes the dialog. View stores the location on
	 * the current tab and opens ActivityRTDetail, just as a list tap does. Returning false lets
	 * the map also run its default marker handling, centring on the marker and showing its info
	 * window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		final Location location = (Location)marker.getTag();
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		Bitmap bitmap = (Bitmap)location.getIconBitmap();
		alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), bitmap));
		alertDialog.setTitle(location.getTitle());
		alertDialog.setMessage(StringHelper.unnulled(location.getSummary()));
        alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
        alertDialog.setButton2("View", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				AbstractTab tab = AbstractTab.getCurrentTab();
				tab.setLocation(location);
				Intent intent = new Intent();
				intent.setClass(ActivityRTList.this, ActivityRTDetail.class);
				ActivityRTList.this.startActivity(intent);
			}
		});
		alertDialog.show();
		return false;
	}
}
