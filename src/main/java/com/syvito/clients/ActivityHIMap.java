/*
 * Shows a Google map of theme locations with a row of filter buttons and a marker at the user's
 * last known position. onCreate binds the views and asks the MapFragment for the map; when it
 * arrives, onMapReady stores it, styles and centers it and places the position marker.
 * _doFirstSelection then waits for layout and simulates a click on the WiFi or All filter. Each
 * filter click goes through _changeThemes, which refills the themes list, clears the map and
 * redraws the location and position markers, while _selectButton highlights the chosen button.
 * Tapping a location marker opens a dialog built from the Location stored as that marker's tag.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.DABIO;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// class: ActivityHIMap
// object: map of theme locations with filter buttons and a marker for the user's position

public class ActivityHIMap extends AbstractActivityHIDrawerBasic implements
		OnMapReadyCallback,
		GoogleMap.OnMarkerClickListener,
		GoogleMap.InfoWindowAdapter
{
	List<LocationDB> locations;
	/**
	 * Themes whose locations are currently drawn; _changeThemes replaces them on every filter
	 * click and _updateLocationMarkers reads them.
	 */
	List<Theme>      themes;

    /**
     * Position marker now on the map, or null; kept so _updateIAMHERE can remove the old marker
     * before adding a new one.
     */
    private Marker _iamhereMarker;
    /**
     * Each icon is built once on first use and then reused for every marker of its kind.
     */
    private BitmapDescriptor _iamhereIcon;
	private BitmapDescriptor _locationIcon;
    public GoogleMap uiGoogleMap;

    /**
     * Set once by _doFirstSelection so repeated polling never applies the initial filter twice.
     */
    boolean firstSelectionDone;
	
	public String guid;
	TabHIMap tab;

	// -----------------------------------------------------------
	// -- initialize

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The shared DAB and DABLL objects are created before super.onCreate, and later steps such
		// as _updateIAMHERE read DABLL.instance.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);

		AbstractTab.commonActivityIntentSetup(this,getIntent());

		// verify tab class
		// -------------------------------

		try
		{
			// The current tab must be a TabHIMap; a null tab ends onCreate before any layout is
			// set, while a wrong type is only logged and setup goes on with tab left null.
			tab = (TabHIMap)AbstractTab.getCurrentTab();
			if (tab == null)
			{
				LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",tab);
				return;
			}
		}
		catch (ClassCastException _e)
			{ LogHelper.error (true,this,"onCreate","this should never happen - almost certainly a programming error",_e); }

		// do view wrapper and view binding/hookups
		// -------------------------------
		
		// layout for this view wrapper
		setContentView(R.layout.hi_wrapper_map);
		
		// grab view handles and configure interaction
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		
		// calls to configure this activity wrapper data and user interface
		_configureData();
		// Data and UI setup run before the drawer setup and before state restore, so restored
		// values land on views that are already bound and filled.
		_configureUI();

		// grab drawer view handles and configure interaction
		_configureDrawerData();
		_configureDrawerUI();

		UIBundleHelper.restoreActivityStateFromBundle(this,savedInstanceState);

		// This registration is paired with PostHelper.onDestroy at the end of onDestroy.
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
		super.onResume();
		_doTabNavigation();
	}

	@Override
	protected void onDestroy() 
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		MapFragment _mapFragment;
		// The map fragment's view is torn down explicitly before the superclass destroys the
		// activity; if no fragment is found this step is skipped.
		_mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.uiMapView);
		if (_mapFragment != null) {
			_mapFragment.onDestroyView();
		}
		// explicitly request garbage collection
		System.gc();
		super.onDestroy();
		PostHelper.onDestroy(this);
	}
	
	// save the activity state so it can be restored in onCreate
	@Override
	protected void onSaveInstanceState (Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		UIBundleHelper.saveActivityStateToBundle(this,outState);
	}	
	
	// -----------------------------------------------------------
	//  -- activity configuration

	// do all defines and initialization of this class here
	// this function is called from onCreate - if possible, minimize using onCreate, and use _configureUI/Data instead
	protected void _configureData()
	{
		locations = new ArrayList<>();
        themes = new ArrayList<>();
	}
	
	// do all UI setup and user interface initialization here
	// this function is called from onCreate - if possible, minimize using onCreate, and use _configureUI/Data instead
	protected void _configureUI()
    {
        // obtain the MapFragment and get notified when the map is ready to be used
        ((MapFragment) getFragmentManager().findFragmentById(R.id.uiMapView)).getMapAsync(this);

        DAB.analyticsTrackGeneral("Map");

        // Each label is set only if its view was bound from the layout, with an English phrase and
        // a key passed to Translations.translate.
        if (uiAllTextView != null) {
            uiAllTextView.setText(Translations.translate("All", "lHIMapAll"));
        }

        if (uiWiFiTextView != null) {
            uiWiFiTextView.setText(Translations.translate("WiFi", "lHIMapWiFi"));
        }

        if (uiPlayTextView != null) {
            uiPlayTextView.setText(Translations.translate("Play", "lHIMapPlay"));
        }

        if (uiSleepTextView != null) {
            uiSleepTextView.setText(Translations.translate("Sleep", "lHIMapSleep"));
        }

        if (uiFoodTextView != null) {
            uiFoodTextView.setText(Translations.translate("Food and wine", "lHIMapFoodAndWine"));
        }

        if (uiFacilitiesTextView != null) {
            uiFacilitiesTextView.setText(Translations.translate("Points of interest", "lHIMapPOI"));
        }

        if (uiServicesTextView != null) {
            uiServicesTextView.setText(Translations.translate("Services", "lHIMapServices"));
        }

        if (uiTransportTextView != null) {
            uiTransportTextView.setText(Translations.translate("Transport", "lHIMapTransport"));
        }
    }

    // -----------------------------------------------------------
    // -- themes & locations

    // render the drawable into a bitmap usable as a marker icon
    private BitmapDescriptor _getMarkerIconFromDrawable(Drawable _drawable) {
        Canvas canvas = new Canvas();
        // The bitmap takes the drawable's intrinsic size, and setBounds makes the drawable fill
        // exactly that area on the canvas; for example, a 48 by 64 drawable yields a 48 by 64
        // marker image.
        Bitmap bitmap = Bitmap.createBitmap(_drawable.getIntrinsicWidth(), _drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        _drawable.setBounds(0, 0, _drawable.getIntrinsicWidth(), _drawable.getIntrinsicHeight());
        _drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    void _changeThemes(String ... _themes) {
        themes.clear();
        if (uiGoogleMap == null) {
            return;
        }
        // A title with no matching theme raises a toast and is skipped, so the remaining themes
        // still appear.
        for (String _title : _themes) {
            Theme _theme = HIHelper.getThemeByTitle(_title);
            if (_theme == null) {
                UIHelper.showInternalIssueToast(this, "missing theme: "+_title);
                continue;
            }
            themes.add(_theme);
        }
        // Clearing removes every marker, including the position marker, so _updateIAMHERE runs
        // after the location markers to put it back.
        uiGoogleMap.clear();
        _updateLocationMarkers();
        _updateIAMHERE();
    }

    void _updateIAMHERE() {
        // Needs uiGoogleMap to be set; each caller here reaches this point only from onMapReady or
        // after a null check.
        if (_iamhereIcon == null) {
            _iamhereIcon = _getMarkerIconFromDrawable(HIHelper.iamhereIcon(this));
        }

        if (_iamhereMarker != null) {
            _iamhereMarker.remove();
            _iamhereMarker = null;
        }

        LL _l = DABLL.instance.getlastKnownLocationLL();

        // Without a known location the old marker stays removed and no new one is drawn.
        if (_l == null) {
            LogHelper.debug(true,this,"_updateIAMHERE","the user does not have a location!");
            return;
        }

        // A zIndex of 10 draws this marker above the location markers, which keep the default
        // zIndex of 0.
        _iamhereMarker = uiGoogleMap.addMarker (new MarkerOptions()
                .position(new LatLng(_l.latitude,_l.longitude))
                .title(Translations.translate("You are here","lHIYouAreHere"))
                .icon(_iamhereIcon)
                .zIndex(10));
    }

    void _updateLocationMarkers() {
        if (_locationIcon == null) {
            _locationIcon = _getMarkerIconFromDrawable(HIHelper.locationIcon(this));
        }

        // The box grows to cover every location kept below and then gives the camera its bounds.
        LLBox _lls = new LLBox();
        for (Theme _theme : themes) {
            for (Location _l : HIHelper.getLocationsForTheme(_theme)) {
                // Locations flagged inaccurate stay off the map and out of the camera box.
                if (_l.isInaccurate()) {
                    continue;
                }

                // Only points with latitude from -21 to -20 and longitude from 148 to 149 pass the
                // check below; for example, -20.35, 148.96 is kept and -19.5, 148.5 is skipped.
                LL _ll = _l.getLL();

                // skip locations outside the map area
                if (_ll.latitude < -21 || _ll.latitude > -20 || _ll.longitude < 148 || _ll.longitude > 149) {
                    continue;
                }

                _lls.addLL(_ll);
                Marker _m = uiGoogleMap.addMarker (new MarkerOptions()
                        .position(new LatLng(_ll.latitude,_ll.longitude))
                        .title(_l.getTitle())
                        .icon(_locationIcon));

                // The Location is stored as the marker's tag so onMarkerClick and getInfoContents
                // can recover it; the position marker carries no tag.
                _m.setTag(_l);
            }
        }

        // The camera fits the box of all kept points with 40 pixels of padding; newLatLngBounds
        // with padding needs the map view to be laid out, which _doFirstSelection waits for before
        // the first filter runs.
        CameraUpdate center
                = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(_lls.latitude_min,_lls.longitude_min),
                new LatLng(_lls.latitude_max,_lls.longitude_max)), 40);

        uiGoogleMap.moveCamera(center);
    }



    // -----------------------------------------------------------
	// -- ui

    private void _select (ImageButton button, TextView textView, ImageButton selected) {
        // A button is on only when it is the one passed in; its label turns opaque white and every
        // other label gets the fixed dark color.
        boolean on = (button == selected);
        if (button != null) button.setSelected(on);
        if (textView != null) {
            if (on) textView.setTextColor(0xffffffff);
            else textView.setTextColor(0xff3f5374);
        }
    }

    private void _selectButton(ImageButton button) {
        // Walks all eight button and label pairs, so only the passed filter looks selected
        // afterward.
        _select(uiPlayImageButton, uiPlayTextView, button);
        _select(uiSleepImageButton, uiSleepTextView, button);
        _select(uiFoodImageButton, uiFoodTextView, button);
        _select(uiFacilitiesImageButton, uiFacilitiesTextView, button);
        _select(uiTransportImageButton, uiTransportTextView, button);
        _select(uiAllImageButton, uiAllTextView, button);
        _select(uiWiFiImageButton, uiWiFiTextView, button);
        _select(uiServicesImageButton, uiServicesTextView, button);
    }

    public void uiWiFiImageButton_onClick(ImageButton _view) {
        LogHelper.debug(true,this,"uiWiFiImageButton");
        _changeThemes("WiFi");
        _selectButton(uiWiFiImageButton);
    }

    public void uiAllImageButton_onClick(ImageButton _view) {
        LogHelper.debug(true,this,"uiAllImageButton");
        // All combines four themes and leaves out WiFi, Services and Transport.
        _changeThemes("Play", "Sleep", "Food and Wine", "Points of Interest");
        _selectButton(uiAllImageButton);
    }

    public void uiPlayImageButton_onClick(ImageButton _view) {
        LogHelper.debug(true,this,"uiPlayImageButton");
        _changeThemes("Play");
        _selectButton(uiPlayImageButton);
    }

    public void uiSleepImageButton_onClick(ImageButton _view) {
        LogHelper.debug(true,this,"uiSleepImageButton");
        _changeThemes("Sleep");
        _selectButton(uiSleepImageButton);
    }

    public void uiFoodImageButton_onClick(ImageButton _view) {
        LogHelper.debug(true,this,"uiFoodImageButton");
        _changeThemes("Food and Wine");
        _selectButton(uiFoodImageButton);
    }

    public void uiFacilitiesImageButton_onClick(ImageButton _view) {
        LogHelper.debug(true,this,"uiFacilitiesImageButton");
        _changeThemes("Points of Interest");
        _selectButton(uiFacilitiesImageButton);
    }

    public void uiServicesImageButton_onClick(ImageButton _view) {
        LogHelper.debug(true,this,"uiServicesImageButton");
        _changeThemes("Services (Points of Interest)");
        _selectButton(uiServicesImageButton);
    }

    public void uiTransportImageButton_onClick(ImageButton _view) {
        LogHelper.debug(true,this,"uiTransportImageButton");
        // Transport draws three themes at once; any title without a theme is reported by a toast
        // in _changeThemes and skipped.
        _changeThemes("Ferry Schedule", "Bus Schedule", "_TRANSPORT");
        _selectButton(uiTransportImageButton);
    }

    public View uiFilterView;

    public Spinner uiNavSpinner;
    public View uiNavView;
    public TextView uiNavTitle;
    
    public View uiView;
    public ImageButton uiPlayImageButton;
    public TextView uiPlayTextView;
    public ImageButton uiSleepImageButton;
    public TextView uiSleepTextView;
    public ImageButton uiFoodImageButton;
    public TextView uiFoodTextView;
    public ImageButton uiFacilitiesImageButton;
    public TextView uiFacilitiesTextView;
    public ImageButton uiTransportImageButton;
    public TextView uiTransportTextView;
    public ImageButton uiAllImageButton;
    public TextView uiAllTextView;
    public ImageButton uiWiFiImageButton;
    public TextView uiWiFiTextView;
    public ImageButton uiServicesImageButton;
    public TextView uiServicesTextView;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Storing the map here is what other methods check to know the map is ready.
        uiGoogleMap = googleMap;
        uiGoogleMap.setOnMarkerClickListener(this);

        /* The map is initially centered on the middle of this box */
        LLBox _lls = new LLBox ();
        // Worked center: latitude (-20.316620 + -20.387760) / 2 = -20.352190 and longitude
        // (148.891530 + 149.029200) / 2 = 148.960365, shown at zoom 13.
        _lls.addLL(new LL (-20.316620,  148.891530));
        _lls.addLL(new LL (-20.387760,  149.029200));

        // The style file is applied only when it exists and loads to a non-null string; otherwise
        // the default map style stays.
        File _file = DAB.instance.getCurrentFile("l/data/map-style.json");
        if (_file != null && _file.exists()) {
            String _styleString = DABIO.loadStringFromFile(_file);
            if (_styleString != null) {
                MapStyleOptions _styleOptions = new MapStyleOptions(_styleString);
                uiGoogleMap.setMapStyle(_styleOptions);
            }
        }

        LatLng center = new LatLng((_lls.latitude_max + _lls.latitude_min) /2, (_lls.longitude_max + _lls.longitude_min) /2);
        uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 13));

        // The position marker is placed before the first filter runs; that filter's map clear
        // removes it and redraws it.
        _updateIAMHERE();
        _doFirstSelection();
    }

    // wait until the map is ready and the view is laid out, then select the initial filter once
    private void _doFirstSelection() {
        // Polls every 100 milliseconds through a Handler on the current thread until both the map
        // and uiView are ready, because the first filter moves the camera with bounds that need a
        // laid-out map.
        if (uiGoogleMap == null || !uiView.isLaidOut()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                   _doFirstSelection();
                }
            }, 100);
            return;
        }
        if (firstSelectionDone) {
            return;
        }
        firstSelectionDone = true;
        // The IKEY_SECTION intent extra picks the first filter: "WiFi" opens the WiFi filter, and
        // any other value opens All.
        String _section = getIntent().getStringExtra("IKEY_SECTION");
        if (StringHelper.isSame(_section, "WiFi")) {
            LogHelper.debug(true,this,"CLICKING ON WiFi");
            uiWiFiImageButton_onClick(uiWiFiImageButton);
        }
        else {
            LogHelper.debug(true,this,"CLICKING ON ALL");
            uiAllImageButton_onClick(uiAllImageButton);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only location markers carry a Location tag; for the position marker false is returned at
        // once so the map's default handling runs.
        final Location _loc = (Location)marker.getTag();
        if (_loc == null) {
            return false;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap)_loc.getIconBitmap()));
        alertDialog.setTitle(_loc.getTitle());
        // The summary is passed through unnulled and strip before it becomes the message, and the
        // same text decides whether the second button is added.
        String msg = StringHelper.strip(StringHelper.unnulled(_loc.getSummary()));
        alertDialog.setMessage(msg);
        // The OK listener is empty because an AlertDialog button dismisses the dialog by itself.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The link to the full listing is offered only when the summary text is not empty.
        if (StringHelper.isNotEmpty(msg)) {
            alertDialog.setButton2(Translations.translate("Find out more", "lHIFindOutMore"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    HIHelper.goListing(ActivityHIMap.this, _loc, false);
                }
            });
        }

        alertDialog.show();
        // Returning false also lets the map apply its default marker click handling after the
        // dialog is shown.
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default info window frame, and the map asks
        // getInfoContents for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        final Location _loc = (Location)marker.getTag();

        // The inflated layout shows only the title of the Location taken from the marker tag.
        View _view = getLayoutInflater().inflate(R.layout.hi_map_info, null);

        TextView _title = (TextView)_view.findViewById(R.id.uiTitleView);
        _title.setText(_loc.getTitle());

        return  _view;
    }

    public void onPostLocationUpdated(Intent _intent) {
        // Location updates that arrive before onMapReady are ignored; once the map exists, each
        // one redraws the position marker.
        if (uiGoogleMap == null) {
            return;
        }
        _updateIAMHERE();
    }

}
