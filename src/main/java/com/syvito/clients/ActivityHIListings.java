/*
 * Shows the listings of one theme, picked by the theme GUID in the launching intent, as a list and
 * as a map with one marker per listing. onCreate chooses a layout, binds views, then builds the
 * items in _configureData and hands them to an ITTAdapter in _configureUI. The items are the
 * theme's LocationDB entries sorted by title, with any addons merged in. switchMode flips between
 * list and map, except in the wide side-by-side layout where both stay visible. Whenever the map
 * is shown, position_map runs half a second later; it places markers at most once per resume and
 * fits the camera around them, and tapping a marker opens a dialog that can lead to that listing's
 * screen.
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
import android.view.MotionEvent;
import android.view.View;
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
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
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
import java.util.List;

public class ActivityHIListings extends AbstractActivityHIDrawerBasic implements OnMapReadyCallback,
                                                                        GoogleMap.OnMarkerClickListener,
                                                                        View.OnTouchListener
{

    /**
     * These view fields are filled by UIHelper.bindViews during onCreate, and several of them are
     * null-checked before use.
     */
    public View uiView;
    public TextView uiNavTitle;
    public View uiNavView;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;
    public ImageButton uiModeMapImageButton;
    public ImageButton uiModeListImageButton;
    public TextView uiModeMapTextView;
    public TextView uiModeListTextView;

    public ListView uiListView;
    public RelativeLayout uiMapViewContainer;
    public MapFragment mapFragment;
    public GoogleMap uiGoogleMap;

    static boolean isAudioTours = false;

    public String guid;
    Theme theme;
    /**
     * Holds the sorted LocationDB entries of the theme plus any merged addons. It stays null when
     * no theme matches the GUID, and isOK then reports false.
     */
    List<AbstractItem> locations;
    /**
     * True only for the wide landscape layout; switchMode then leaves list and map visibility
     * alone and always schedules map positioning.
     */
    private boolean isMapMode = false;

    private ITTAdapter listViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(savedInstanceState);
        AbstractTab.commonActivityIntentSetup(this, getIntent());


        // HIE builds always get the single-pane layout; other builds get the list-plus-map layout
        // only when HIHelper.isWideLandscape holds.
        if(App.instanceApp.isHIE()) {
            setContentView(R.layout.hi_wrapper_list_320);
        }
        else
        {
            if(HIHelper.isWideLandscape(this)) {
                setContentView(R.layout.hi_wrapper_list_map);
                this.isMapMode = true;
            }
            else {
                setContentView(R.layout.hi_wrapper_list_320);
            }
        }

        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        // _configureData must run before _configureUI, because the UI step reads theme and
        // locations and bails out if either is null.
        _configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();


        // This lookup happens after _configureUI, so the getMapAsync call inside _configureUI sees
        // a null fragment on this first pass and is skipped; this call is what registers
        // onMapReady.
        this.mapFragment = (com.google.android.gms.maps.MapFragment) getFragmentManager().findFragmentById(R.id.uiMapView);
        mapFragment.getMapAsync(this);

        // The mode labels get a listener that consumes every touch but triggers nothing.
        if(this.uiModeMapTextView != null) {
            this.uiModeMapTextView.setOnTouchListener(this);
        }

        if(this.uiModeListTextView != null) {
            this.uiModeListTextView.setOnTouchListener(this);
        }

        // Saved state is restored only once views and adapter exist.
        UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);

        PostHelper.onCreate(this);
    }

    @Override
    protected void onPause()
    {LogHelper.debug(true, this, "onPause", "called"); super.onPause();}

    @Override
    protected void onResume()
    {
        LogHelper.debug(true,this,"onResume", "called");
        super.onResume();
        // Clearing the flag lets the next position_map call clear the map, re-add markers and
        // refit the camera.
        this.position_once = false; // allow the map to be positioned again
        // Every resume returns to list mode; in the side-by-side layout this only schedules map
        // positioning.
        switchMode(this.uiModeListImageButton); // default to list
    }

    @Override
    protected void onDestroy()
    {LogHelper.debug(true,this,"onDestroy", "called"); System.gc(); super.onDestroy(); PostHelper.onDestroy(this);}

    @Override
    protected void onSaveInstanceState(Bundle outState) {super.onSaveInstanceState(outState); UIBundleHelper.saveActivityStateToBundle(this,outState);}

    @Override
    protected boolean isOK()
    {
        // Any missing piece fails the check; for example, an unknown GUID leaves theme and
        // locations null.
        if(this.guid == null) {LogHelper.error(true,this,"isOK", "guid == null");return false;}
        if(this.theme == null) {LogHelper.error(true,this,"isOK","theme == null");return false;}
        if(this.locations == null) {LogHelper.error(true,this,"isOK","locations == null");return false;}
        return true;
    }

    public void uiListView_onItemClick(ListView _listView, Object _item)
    {
        LogHelper.debug(true,this,"uiListView_onItemClick","CLICKED","_listView=",_listView,"_item=",_item);
        // Themes open their theme screen, locations open their listing, and ItemJSON entries open
        // their url only if it is non-empty; any other type is just logged.
        if (_item instanceof Theme)
            HIHelper.goTheme(this, (Theme)_item);
        else if(_item instanceof Location)
        {
            HIHelper.goListing(this, (Location) _item, false);
        }
        else if(_item instanceof ItemJSON) // external web pages plain and simple
        {
            String url = ((ItemJSON)_item).getString("url",null);
            if(!StringHelper.isEmpty(url)) HIHelper.goExternalWeb(this,url);
        }
        else
            LogHelper.error(true,this,"uiListView_onItemClick","unexpected type for _item","class=",_item.getClass());
    }

    /**
     * Toggles the single-pane view between list and map, and schedules map positioning whenever
     * the map is, or may become, visible.
     */
    private void switchMode(ImageButton _button) {
        // Any button other than the map button, including a null one, selects list mode.
        boolean isTryingToShowMap = (_button == this.uiModeMapImageButton);
        // The side-by-side layout shows both views at once, so visibility, button selection and
        // label colours change only in single-pane mode; the selected label turns white and the
        // other dark grey.
        if(!this.isMapMode) {
            UIHelper.makeVisible(this.uiMapViewContainer, isTryingToShowMap);
            UIHelper.makeVisible(this.uiListView, !isTryingToShowMap);
            if(this.uiModeMapImageButton != null) {
                this.uiModeMapImageButton.setSelected(isTryingToShowMap);
            }
            if(this.uiModeListImageButton != null) {
                this.uiModeListImageButton.setSelected(!isTryingToShowMap);
            }
            if(this.uiModeMapTextView != null) {
                this.uiModeMapTextView.setTextColor(isTryingToShowMap ? Color.WHITE : HIHelper.colorDarkGreyBars2019());
            }
            if(this.uiModeListTextView != null) {
                this.uiModeListTextView.setTextColor(isTryingToShowMap ? HIHelper.colorDarkGreyBars2019() : Color.WHITE);
            }
        }
        // now re-layout the map..
        if(this.isMapMode || isTryingToShowMap) {
                // position the map after a short delay
                Handler handler = new Handler();
                // The delay gives the map container time to be laid out, since newLatLngBounds
                // with padding needs a map that already has a size. Repeated switches are
                // harmless, because position_map returns early once position_once is set.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityHIListings.this.position_map();
                    }
                }, 500);
        }
    }

    //////////////////
    // UI BUTTONS...
    //////////////////

    public void uiModeListImageButton_onClick(ImageButton _button) {
        LogHelper.debug(true, this, "uiModeListImageButton_onClick", "called");
        switchMode(_button);
    }

    public void uiModeMapImageButton_onClick(ImageButton _button) {
        LogHelper.debug(true, this, "uiModeMapImageButton_onClick", "called");
        switchMode(_button);
    }

    protected void _configureData()
    {
        // GUID
        Intent intent = this.getIntent();
        // A missing extra is only logged, so getThemeByGUID is then called with null.
        this.guid = intent.getStringExtra("IKEY_THEME_GUID");
        if(this.guid == null)
        {
        LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","IKEY_THEME_GUID=",this.guid);
        }

        // THEME
        this.theme = HIHelper.getThemeByGUID(this.guid);
        if(this.theme == null)
        {
            LogHelper.error(true,this,"getTheme","UNEXPECTED MISSING THEME");
            // Returning here leaves locations null, so _configureUI bails out and isOK fails.
            return;
        }

        LogHelper.debug(true, this, "THEME", "title=", this.theme.getTitle(), "otitle=", this.theme.getString("otitle", null));
        DAB.analyticsTrackTheme(this.theme);

        // LOCATION_DBS
        List<LocationDB> locationDBs = new ArrayList<>();
        List<Location> p_locations = HIHelper.getLocationsForTheme(this.theme);
        for(Location location : p_locations)
        {
            // Only LocationDB entries enter the list, and they are sorted by title before any
            // addons are merged.
            if(!(location instanceof LocationDB )) continue; // only LocationDB entries are listed
            locationDBs.add((LocationDB) location);
        }
        LocationHelper.sortSortTitle(locationDBs);

        // MERGE
        this.locations = new ArrayList<>();
        this.locations.addAll(locationDBs);
        // Addons are looked up by locale language and the theme's otitle, then merged using the
        // theme's title.
        List<AbstractItem> addons = HIHelper.listingsAddons(DAB.localeLanguage(), this.theme.getString("otitle", null));
        if (!addons.isEmpty())
            HIHelper.mergeAddons(this.locations, addons, this.theme.getTitle());
    }

    protected void _configureUI()
    {
        HIHelper.setupBackgroundView(this,this.uiView);

        // Any of these early returns leaves the list without an adapter.
        if(this.uiListView == null){LogHelper.error(true,this,"_configureUI","unexpected uiListView=null");return;}
        if(this.locations == null) {LogHelper.error(true,this,"_configureUI","unexpected locations=null");return;}
        if(this.theme == null) {LogHelper.error(true,this,"_configureUI","unexpected theme=null"); return;}

        // List rows show an icon but hide the summary and distance; rows without their own icon
        // fall back to the theme's icon.
        this.listViewAdapter = new ITTAdapter(R.layout.hi_item,this,this.locations,null);
        StandardGraphics standardGraphics = new StandardGraphics();
        standardGraphics.setIconHidden(false);
        standardGraphics.setSummaryHidden(true);
        standardGraphics.setDistanceHidden(true);
        standardGraphics.setStyled(false);
        listViewAdapter.setStandardGraphics(standardGraphics);
        HIHolder standardHolder = new HIHolder();
        standardHolder.setDefaultIcon(HIHelper.iconForItem(this.theme)); // default
        listViewAdapter.setStandardHolder(standardHolder);
        listViewAdapter.setNoResultsMessage(Translations.translate("No listings","lItemsNoListings"));
        this.uiListView.setAdapter(this.listViewAdapter);


        HIHelper.setNavTitle(this,this.uiNavTitle,this.theme);
        HIHelper.setNavIcon(this, this.uiNavIcon, this.theme);

        // On the pass from onCreate this is skipped, because mapFragment is only looked up after
        // _configureUI returns.
        if(this.mapFragment != null) this.mapFragment.getMapAsync(this);

        // default..
        switchMode(this.uiModeListImageButton);
    }

    /**
     * Stores the map, registers the marker click listener and centers the camera on a preset area.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.uiGoogleMap = googleMap;

        googleMap.setOnMarkerClickListener(ActivityHIListings.this);

        // The camera centres on the midpoint of the box's min and max values. With these two
        // corners that is latitude (-20.31662 + -20.38776) / 2 = -20.35219 and longitude
        // (148.89153 + 149.0292) / 2 = 148.960365, at zoom 13.
        LLBox llBox = new LLBox();
        // preset bounds
        llBox.addLL(new LL(-20.31662, 148.89153));
        llBox.addLL(new LL(-20.38776, 149.0292));

        // calculate center of the box..
        LatLng latLngCenter = new LatLng(
                (llBox.latitude_max  + llBox.latitude_min) / 2.0d,
                (llBox.longitude_max + llBox.longitude_min) / 2.0d
        );
        this.uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, 13)); // center it...
        // In side-by-side mode the map is always visible, so schedule its positioning now.
        if(this.isMapMode) switchMode(this.uiModeListImageButton);
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // show a dialog for the location attached to the marker

        final Location location = (Location) marker.getTag();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap) location.getIconBitmap()));
        alertDialog.setTitle(location.getTitle());
        alertDialog.setMessage(StringHelper.unnulled(new String[] {location.getSummary()}));

        // OK only dismisses the dialog, while View opens the listing screen for the tapped
        // marker's location.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );

        alertDialog.setButton2("View", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HIHelper.goListing(ActivityHIListings.this, location, false);

                    }
                }
        );

        alertDialog.show();

        // Returning false lets the map also apply its default marker behaviour, showing the info
        // window and moving the camera.
        return false;
    }


    /**
     * Set by the first successful position_map call, and reset in onResume.
     */
    boolean position_once = false;

    /**
     * Needs both the map from onMapReady and a non-empty item list; whichever of onMapReady or the
     * delayed call arrives later does the positioning.
     */
    private void position_map() {
        // bail if no map
        if(this.uiGoogleMap == null) return;

        // bail if wasnt populated - no point having an empty map!
        if(this.locations.isEmpty()) return;

        // only position once
        if(this.position_once) return;
        this.position_once = true;

        this.uiGoogleMap.clear();

        LLBox llBox = new LLBox();
        // Markers come from the theme's locations again rather than from the merged list, so
        // addons never get a marker. Inaccurate locations are skipped, and they also stay out of
        // the bounding box.
        List<Location> p_locations = HIHelper.getLocationsForTheme(this.theme);
        for(Location location : p_locations)
        {
            if(location.isInaccurate()) continue;

            LL ll = location.getLL();
            llBox.addLL(ll);

            Marker marker
                    = uiGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(ll.latitude, ll.longitude))
                    .title(location.getTitle())
            );
            marker.setTag(location);
        }

        // Fits the camera to the box around all placed markers, with 40 pixels of padding on each
        // side.
        this.uiGoogleMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
                        new LatLng(llBox.latitude_min, llBox.longitude_min),
                        new LatLng(llBox.latitude_max, llBox.longitude_max)), 40));

    }

    ///////////
    // gestures
    ///////////

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every touch on the mode labels is consumed and nothing else happens.
        return true; // WARNING: return true or you do not get the next one...
    }



}
