/*
 * Shows a single location on a map, identified by the GUID passed in the "IKEY_LOCATION_GUID"
 * intent extra. The right button, relabelled "Directions", opens directions to that location. Data
 * and UI are configured on every resume rather than on create, so the location is looked up again
 * and the map requested again each time. onMapReady then either marks the location at zoom 15 or
 * falls back to a fixed area at zoom 13.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityHIDetailMap
	extends AbstractActivityHIDrawerBasic
	implements OnMapReadyCallback
{
	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
    public Button uiRightButton;

	public ImageButton uiOpenCloseButton;

    public View uiFilterView;

    public String guid;
	private String url;
    Location location;

    public GoogleMap uiGoogleMap;
    
	AbstractTab tab;

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(_savedInstanceState);

		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);

		try
		{
			// A null tab, a failed cast or a missing GUID each return before the layout is set.
			tab = AbstractTab.getCurrentTab();
			if (tab == null)
			{
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
		}
		catch (ClassCastException exception)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", exception);
			return;
		}

		// Without this extra, onCreate stops here; guid stays null and isOK reports false.
		guid = intent.getStringExtra("IKEY_LOCATION_GUID");
        if (guid == null)
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "guid=", guid);
            return;
        }

		setContentView(R.layout.hi_wrapper_map);

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		UIBundleHelper.restoreActivityStateFromBundle(this, _savedInstanceState);

		PostHelper.onCreate(this);
	}

	@Override
	protected void onPause()
	{
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		LogHelper.debug(true, this, "onResume", "called");
		
		// Configuration runs before super.onResume, and again on each resume, so the location and
		// the map always reflect the current GUID lookup.
		_configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();
		
        super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");

		System.gc();

		super.onDestroy();

		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle _outState)
	{
		super.onSaveInstanceState(_outState);
		UIBundleHelper.saveActivityStateToBundle(this, _outState);
	}

	@Override
	protected boolean isOK()
	{
		// Both the GUID and the location it resolves to must be present.
		if (guid == null)
		{
			LogHelper.error(true, this, "isOK", "guid == null");
			return false;
		}
		
		if (location == null)
		{
			LogHelper.error(true, this, "isOK", "location == null");
			return false;
		}

		return true;
	}

	protected void _configureData()
	{
        // This may yield null when no location matches; _configureUI and onMapReady both handle
        // that case.
        location = HIHelper.getLocationByGUID(guid);
        LogHelper.debug(true, this, "_configureData", "lineLocation=", location, "guid=", guid);
	}

	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, uiView);

		// The filter bar is always hidden on this screen.
		UIHelper.makeVisible(uiFilterView, false);
		// With no location, the method returns before the map is requested, so onMapReady does not
		// run from this pass.
		if (location == null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected lineLocation=null");
			return;
		}

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.uiMapView);
        // Each resume requests the map again, so onMapReady can run several times.
        mapFragment.getMapAsync(this);

		UIHelper.makeVisible(uiRightButton, true);
        UIHelper.makeVisible(uiNavTitle, false);
        uiRightButton.setText("Directions");
	}

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        uiGoogleMap = googleMap;
        // The map is cleared first so repeated callbacks do not stack markers.
        uiGoogleMap.clear();

        // A usable position gets a zoom-15 view with a titled marker; a null or inaccurate
        // location falls back to the centre of a fixed box at zoom 13, with no marker.
        if ((location != null) && !location.isInaccurate())
        {
            LL ll = location.getLL();
            LatLng latLng = new LatLng(ll.latitude, ll.longitude);
            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
            uiGoogleMap.addMarker(new MarkerOptions().position(new LatLng(ll.latitude, ll.longitude)).title(location.getTitle()));
        }
        else
        {
            LLBox box = new LLBox();
            box.addLL(new LL(-20.316620, 148.891530));
            box.addLL(new LL(-20.387760, 149.029200));

            // position on town
            LatLng latLng = new LatLng((box.latitude_max + box.latitude_min)/2, (box.longitude_max + box.longitude_min)/2);
            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0f));
        }
    }


    public void uiRightButton_onClick(Button _button)
	{
        // The location's directions are opened from the right button.
        HIHelper.goLocationDirections(this, location);
	}

}
