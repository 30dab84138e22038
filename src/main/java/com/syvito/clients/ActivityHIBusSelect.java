/*
 * Lets the user pick a bus stop for the current bus tab, either from a list or from map markers; a
 * choice stores the stop's GUID on the tab and closes the activity. onCreate sets the layout,
 * binds views, and then runs _configureData before _configureUI, because the UI needs the theme
 * and the stop list that the data step builds. When the app is not in HIE mode and the screen is
 * wide landscape, the list and the map show side by side. Otherwise switchMode toggles between
 * them. Map markers are drawn by position_map on a 500 ms delay, and the shared position_once flag
 * limits this to once per resume.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationHelper;
import com.syvito.common.LocationJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.jsonx.JSONException;

public class ActivityHIBusSelect
	extends AbstractActivityHIDrawerBasic
	implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener
{
	public View uiView;
	public View uiNavView;
	public ImageView uiNavIcon;
	public TextView uiNavTitle;
	public Button uiRightButton;

	public RelativeLayout uiMapViewContainer;
    public TextView uiModeListTextView;
    public TextView uiModeMapTextView;
    public ImageButton uiModeListImageButton;
    public ImageButton uiModeMapImageButton;

    public ListView uiListView;
    public MapFragment mapFragment;
    public GoogleMap uiGoogleMap;
    private ITTAdapter listViewAdapter;
    /**
     * True only when the wide-landscape layout is in use; list and map are then both on screen,
     * and switchMode shows or hides nothing.
     */
    private boolean isMapMode = false;
    public ImageButton uiOpenCloseButton;
    /**
     * Copies of the theme's stops as LocationJSON, sorted, with a section header on the first. It
     * stays null when the theme lookup fails, and isOK and _configureUI both check for that.
     */
    ArrayList<Location> locations;
    Theme theme;
    TabHIBus tab;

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
			// A null tab returns before any layout is set, so the later setup steps never run.
			tab = (TabHIBus) AbstractTab.getCurrentTab();
			if (tab == null)
			{
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
		}
		catch (ClassCastException exception)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", exception);
		}

		// HIE mode always uses the single-pane layout; outside it, only wide landscape gets the
		// combined list-and-map layout and turns on isMapMode.
		if (App.instanceApp.isHIE()) {
            setContentView(R.layout.hi_wrapper_list_320);
        }
        else {
            //set the content view
            if (HIHelper.isWideLandscape(this)) {
                setContentView(R.layout.hi_wrapper_list_map);
                isMapMode = true;
            }
            else {
                setContentView(R.layout.hi_wrapper_list_320);
            }
        }

		// The ui* fields are read by the configure methods below, so binding and hookup must come
		// first.
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// Order matters: _configureData sets theme and locations, and _configureUI returns early
		// if either is null.
		_configureData();
		_configureUI();
		_configureDrawerData();
		_configureDrawerUI();
		
        // mapFragment is assigned only here, after _configureUI, so the getMapAsync guard inside
        // _configureUI is skipped on first creation and this call requests the map instead.
        mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.uiMapView);
        mapFragment.getMapAsync(this);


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
		super.onResume();
        // Clearing the flag lets position_map redraw the markers once after each resume;
        // switchMode then returns to list mode, or only schedules positioning in the split layout.
        position_once = false;
        switchMode(uiModeListImageButton);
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
		// Reports OK only when the tab, the theme and the stop list are all set.
		if (tab == null)
		{
			LogHelper.error(true, this, "isOK", "tab == null");
			return false;
		}

		if (theme == null)
		{
			LogHelper.error(true, this, "isOK", "theme == null");
			return false;
		}

		if (locations == null)
		{
			LogHelper.error(true, this, "isOK", "locations == null");
			return false;
		}

		return true;
	}

	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

		// Tapping a stop records its GUID on the tab and finishes, handing the choice back through
		// the shared tab rather than an intent result.
		if (_item instanceof Location)
		{
            Location location = (Location) _item;
            tab.setSelectedBusLocationGUID(location.getGUID());
			finish();
		}
		else
		{
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
		}
	}

	protected void _configureData()
	{
		// If no theme has this exact title, the method returns early and locations stays null.
		theme = HIHelper.getThemeByTitle("Bus Schedule");
		if (theme == null)
		{
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", "Bus Schedule");
			return;
		}

		DAB.analyticsTrackGeneral("Bus Select");
        DAB.analyticsTrackTheme(theme);

		locations = new ArrayList<Location>();

		// Each stop is rebuilt as a LocationJSON from its getD() data; stops whose data fail to
		// parse as JSON are dropped without notice.
		for (Location location : HIHelper.getLocationsForTheme(theme))
		{
			try
			{
				locations.add(new LocationJSON(location.getD()));
			}
			catch (JSONException e)
			{
				// bad data format for JSON
			}
		}

		// The sort runs before the header is placed, so the header lands on whichever stop sorts
		// first.
		LocationHelper.sortByDistanceTitle(locations);

		//section header on the first stop
		for (Location location : locations)
		{
			if (location instanceof LocationJSON)
			{
				((LocationJSON) location)
						.setSectionHeader(Translations.translate("Select your stop:", "lHISelectYourStop"));
				break;
			}
		}
	}

	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, uiView);

		if (uiListView == null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}

		if (theme == null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
			return;
		}

		if (locations == null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
			return;
		}

		// The adapter wraps this same list object, so the sorted order and the header set in
		// _configureData carry through to the screen.
		listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, locations, null);

		StandardGraphics standardGraphics = new StandardGraphics();
		standardGraphics.setIconHidden(true);
		standardGraphics.setSummaryHidden(true);
		standardGraphics.setDistanceHidden(true);
		standardGraphics.setStyled(false);
		listViewAdapter.setStandardGraphics(standardGraphics);

        // The holder supplies the theme's icon as the default for rows.
        HIHolder holder = new HIHolder();
        holder.setDefaultIcon(HIHelper.iconForItem(theme));
        listViewAdapter.setStandardHolder(holder);

		listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));

		uiListView.setAdapter(listViewAdapter);

		HIHelper.setNavTitle(this, uiNavTitle, theme);
		HIHelper.setNavIcon(this, uiNavIcon, theme);

        // This is non-null only if _configureUI runs again after onCreate has assigned
        // mapFragment.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        //set mode initially
        switchMode(uiModeListImageButton);

		UIHelper.makeVisible(uiRightButton, true);
	}

    private void switchMode(ImageButton imageButton) {
        // Only the map button selects map mode; any other button, null included, means the list.
        boolean show_map = imageButton == uiModeMapImageButton;

        boolean do_position_map = false;
        if (isMapMode) {
            //nothing to switch
            do_position_map = true;
        }
        else {
            //switch
            do_position_map = show_map;
            // In the toggling layout exactly one of the map container and the list is visible. The
            // active mode's button is selected and its label turns white, while the other label
            // turns dark grey.
            UIHelper.makeVisible(uiMapViewContainer, show_map);
            UIHelper.makeVisible(uiListView, !show_map);

            if (uiModeMapImageButton != null) {
                uiModeMapImageButton.setSelected(show_map);
            }
            if (uiModeListImageButton != null) {
                uiModeListImageButton.setSelected(!show_map);
            }

            if (uiModeMapTextView != null) {
                uiModeMapTextView.setTextColor(!show_map ? HIHelper.colorDarkGreyBars2019() : Color.WHITE);
            }
            if (uiModeListTextView != null) {
                uiModeListTextView.setTextColor(show_map ? HIHelper.colorDarkGreyBars2019() : Color.WHITE);
            }

        }
        // The 500 ms delay lets the visibility change lay out the map before position_map fits the
        // camera to marker bounds, since that kind of camera update needs a map view with a size.
        if (do_position_map) {
            //give it some time to take effect
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    position_map();
                }
            }, 500);
        }
    }

    public void uiModeListImageButton_onClick(ImageButton _imageButton)
    {
        LogHelper.debug(true, this, "uiModeListImageButton_onClick", "called");
        switchMode(_imageButton);
    }
    public void uiModeMapImageButton_onClick(ImageButton _imageButton)
    {
        LogHelper.debug(true, this, "uiModeMapImageButton_onClick", "called");
        switchMode(_imageButton);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // position_map does nothing while uiGoogleMap is null, so markers appear only once this
        // callback has run and a later positioning call fires.
        uiGoogleMap = googleMap;
        uiGoogleMap.setOnMarkerClickListener(this);

        // The map is first centred at zoom 13 on the midpoint of a fixed box: the latitude is the
        // mean of latitude_min and latitude_max, and the longitude is the mean of longitude_min
        // and longitude_max.
        LLBox box = new LLBox();
        box.addLL(new LL(-20.316620, 148.891530));
        box.addLL(new LL(-20.387760, 149.029200));

        // position on town
        LatLng latLng = new LatLng((box.latitude_max + box.latitude_min)/2, (box.longitude_max + box.longitude_min)/2);
        uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0f));
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // The tag is the Location attached when position_map created the marker.
        Location location = (Location)  marker.getTag();
        if (!(location instanceof Location))
        {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for location", "class=", location.getClass());
            return false;
        }

        // The OK button closes the dialog without doing anything. Select stores the stop's GUID
        // and finishes, just as a list tap does.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap) location.getIconBitmap()));
        alertDialog.setTitle(location.getTitle());
        alertDialog.setMessage(StringHelper.unnulled(new String[]{location.getSummary()}));
        alertDialog.setButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        alertDialog.setButton2("Select", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                tab.setSelectedBusLocationGUID(location.getGUID());
                finish();
            }
        });
        alertDialog.show();
        // Returning false lets the map also run its default marker handling after the dialog
        // opens.
        return false;
    }

    /**
     * Set once the markers are drawn and cleared in onResume, so marker drawing happens at most
     * once per resume.
     */
    boolean position_once = false;

    private void position_map() {

        if (uiGoogleMap == null) {
            return;
        }

        if (locations.isEmpty()) {
            return;
        }

        if (position_once) {
            return;
        }

        // Clearing first keeps a redraw from stacking duplicate markers.
        uiGoogleMap.clear();

        position_once = true;

        LLBox box = new LLBox();

        // position on stops
        for (Location location : HIHelper.getLocationsForTheme(theme))
        {
            if (location.isInaccurate()) {
                continue;
            }
            LL ll = location.getLL();
            box.addLL(ll);

            Marker marker = uiGoogleMap.addMarker(new MarkerOptions().position(new LatLng(ll.latitude, ll.longitude)).title(location.getTitle()));
            marker.setTag(location);
        }

        uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(box.latitude_min, box.longitude_min), new LatLng(box.latitude_max, box.longitude_max)), 40));
    }



    /**
     * The right button opens the bus map screen.
     */
    public void uiRightButton_onClick(Button _button)
	{
        HIHelper.goBusMap(this);
	}

}
