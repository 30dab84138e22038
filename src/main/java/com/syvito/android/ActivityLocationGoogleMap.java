/*
 * Shows one location from the current tab on a Google map. onCreate takes the location from
 * AbstractTab's current tab and inflates the map layout. Each onResume then asks the map fragment
 * for its map asynchronously, and onMapReady either marks the location or, when it is missing or
 * inaccurate, centers on the app's default area. The location field is set once in onCreate and
 * read by isOK, _configureUI and onMapReady.
 */
package com.syvito.android;

import android.os.Bundle;
import android.view.View;

import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityLocationGoogleMap extends AbstractProviderActivity
    implements OnMapReadyCallback
  {
  Location location;
  private String url;
  public View uiView;
  public GoogleMap uiGoogleMap;
  AbstractTab tab;

  @Override
  public void onCreate(Bundle savedInstanceState)
    {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(savedInstanceState);
    AbstractTab.commonActivityIntentSetup(this,getIntent());
    try
      {
      // Whether getCurrentTab returns null or throws ClassCastException, onCreate returns before
      // setContentView, so location stays null and _configureUI later stops at its own null check.
      tab = AbstractTab.getCurrentTab();
      if( (tab == null) )
        { LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",tab); return; }
      }
    catch(ClassCastException e)
      { LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",e); return; }
    location = tab.getLocation();
    if( (location == null) )
      { LogHelper.error(true,this,"onCreate","this.location == null: this should never happen"); return; }
    setContentView(R.layout.location_google_map);
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);
    // savedInstanceState is null on a first launch.
    UIBundleHelper.restoreActivityStateFromBundle(this,savedInstanceState);
    PostHelper.onCreate(this);
    }

  @Override
  protected void onPause()
    {
    LogHelper.debug(true,this,"onPause","called");
    super.onPause();
    }

  @Override
  protected void onResume()
    {
    LogHelper.debug(true,this,"onResume","called");
    // Runs on every resume, not only after onCreate, so the map is requested and redrawn each time
    // the activity comes back.
    _configureData();
    _configureUI();
    super.onResume();
    }
  
  protected void onDestroy()
    {
    LogHelper.debug(true,this,"onDestroy","called");
    System.gc();
    super.onDestroy();
    PostHelper.onDestroy(this);
    } 

  @Override
  protected void onSaveInstanceState(Bundle outState)
    {
    super.onSaveInstanceState(outState);
    UIBundleHelper.saveActivityStateToBundle(this,outState);
    }
  
  /**
   * Returns false only when location is null, logging the failure first.
   */
  protected boolean isOK()
    {
    if( location == null )
      { LogHelper.error(true,this,"isOK","location == null"); return false; }
    return true;
    }

  protected void _configureData()
    {
    }

  protected void _configureUI()
    {
    LogHelper.debug(true,this,"_configureUI");
    if( location == null )
      { LogHelper.error(true,this,"_configureUI","unexpected lineLocation=null"); return; }
    MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.uiMapView);
    // The map arrives later through onMapReady on this activity, not in this call.
    fragment.getMapAsync(this);
    }
  @Override
  public void onMapReady(GoogleMap googleMap)
    {
    uiGoogleMap = googleMap;
    // Clearing first keeps repeated onResume calls from stacking duplicate markers.
    uiGoogleMap.clear();
    LogHelper.debug(true,this,"onMapReady");
    // A null location or one flagged inaccurate takes the else branch, so no marker is placed for
    // an unreliable position.
    if( location != null && !location.isInaccurate() )
      {
      LL ll = location.getLL();
      LatLng position = new LatLng(ll.latitude,ll.longitude);
      // Zoom 15 is closer than the fallback's 13, since a real position is known.
      uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position,15));
      uiGoogleMap.addMarker(new MarkerOptions().position(new LatLng(ll.latitude,ll.longitude)).title(location.getTitle()));
      }
    else
      {
      // no usable position: center on the app's default area
      LLBox box = App.instanceApp.defaultBox();
      // Midpoint of the box, e.g. latitudes 32.0 to 33.0 and longitudes -118.0 to -117.0 give a
      // center of (32.5, -117.5).
      LatLng position = new LatLng((box.latitude_max+box.latitude_min)/2.0,(box.longitude_max+box.longitude_min)/2.0);
      uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position,13));
      }
    }

  
  }
