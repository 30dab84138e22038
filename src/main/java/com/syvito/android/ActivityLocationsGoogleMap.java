/*
 * Shows every location of the current tab as a marker on a Google map and opens a summary dialog
 * when a marker is tapped. onResume requests the map asynchronously. onMapReady clears the map,
 * adds one marker for each location not flagged inaccurate with that Location stored as the
 * marker's tag, and fits the camera to the markers or falls back to the app's default area.
 * onMarkerClick reads the tag back, and the dialog's View button makes that location the tab's
 * location and opens a detail screen chosen by the app variant.
 */
package com.syvito.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.syvito.clients.ActivityBFDetail;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityOceansideDetail;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityLocationsGoogleMap extends AbstractProviderActivity
    implements OnMapReadyCallback,GoogleMap.OnMarkerClickListener
  {
  private String url;
  public View uiView;
  public GoogleMap uiGoogleMap;
  /**
   * Set in onCreate; the View button later writes the chosen location into this tab.
   */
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
      tab = AbstractTab.getCurrentTab();
      if( (tab == null) )
        { LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",tab); return; }
      }
    catch(ClassCastException e)
      { LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",e); return; }
    setContentView(R.layout.location_google_map);
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);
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
   * Always true: unlike the single-location map, this activity has no location field to check.
   */
  protected boolean isOK()
    {
    return true;
    }

  protected void _configureData()
    {
    }

  protected void _configureUI()
    {
    LogHelper.debug(true,this,"_configureUI");
    MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.uiMapView);
    fragment.getMapAsync(this);
    }

  @Override
  public void onMapReady(GoogleMap googleMap)
    {
    LogHelper.debug(true,this,"onMapReady");
    uiGoogleMap = googleMap;
    // Clearing and re-registering on each ready call keeps repeated resumes from duplicating
    // markers.
    uiGoogleMap.clear();
    uiGoogleMap.setOnMarkerClickListener(this);
    // Counts the markers placed; it stays zero for an empty list or one where every location is
    // inaccurate.
    int n = 0;
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    for( Location location : AbstractTab.getCurrentTab().getLocations() )
      {
      if( location.isInaccurate() )
        continue;
      LL ll = location.getLL();
      LatLng position = new LatLng(ll.latitude,ll.longitude);
      builder.include(position);
      Marker marker = uiGoogleMap.addMarker(new MarkerOptions().position(position).title(location.getTitle()));
      // onMarkerClick casts this tag back to Location; every marker carries one because this loop
      // is the only place markers are added after clear.
      marker.setTag(location);
      n++;
      }
    if( n == 0 )
      {
      // nothing placeable: center on the app's default area
      LLBox box = App.instanceApp.defaultBox();
      LatLng position = new LatLng((box.latitude_max+box.latitude_min)/2.0,(box.longitude_max+box.longitude_min)/2.0);
      // Zoom 9 is wider than the single-location fallback's 13, leaving room for an area rather
      // than one point.
      uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position,9));
      }
    else
      {
      LatLngBounds bounds = builder.build();
      // The 20-pixel padding keeps edge markers off the border; a single marker gives a one-point
      // bounds box.
      final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,20);
      // A bounds update needs the map's size; moveCamera throws IllegalStateException when it is
      // not yet laid out, so the same update is then applied once loading finishes.
      try
        { uiGoogleMap.moveCamera(cameraUpdate); }
      catch(IllegalStateException e)
        {
        // The map has no size yet: move once it has loaded.
        uiGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
          {
          public void onMapLoaded()
            { uiGoogleMap.moveCamera(cameraUpdate); }
          });
        }
      }
    }
  @Override
  public boolean onMarkerClick(Marker marker)
    {
    AlertDialog dialog;
    dialog = new AlertDialog.Builder(this).create();
    // The tag set in onMapReady, so it is a Location.
    final Location location = (Location) marker.getTag();
    dialog.setIcon(new BitmapDrawable(DAB.context.getResources(),(Bitmap) location.getIconBitmap()));
    dialog.setTitle(location.getTitle());
    // unnulled lets a missing summary still produce a message.
    dialog.setMessage(StringHelper.unnulled(location.getSummary()));
    dialog.setButton("OK",new DialogInterface.OnClickListener()
      {
      public void onClick(DialogInterface dialog,int which)
        {
        }
      });
    dialog.setButton2("View",new DialogInterface.OnClickListener()
      {
      public void onClick(DialogInterface dialog,int which)
        {
        // ActivityLocationTab reads its location from AbstractTab.getCurrentTab(), so this
        // assignment has to happen before startActivity.
        ActivityLocationsGoogleMap.this.tab.setLocation(location);
        Intent intent = new Intent();
        // The first matching app variant decides the detail screen; any other variant gets
        // ActivityLocationTab.
        if( App.instanceApp.isBF() )
          intent.setClass(ActivityLocationsGoogleMap.this,ActivityBFDetail.class);
        else if( App.instanceApp.isOceanside() )
          intent.setClass(ActivityLocationsGoogleMap.this,ActivityOceansideDetail.class);
        else if( App.instanceApp.isFK() )
          intent.setClass(ActivityLocationsGoogleMap.this,ActivityFKDetail.class);
        else if( App.instanceApp.isRT() )
          intent.setClass(ActivityLocationsGoogleMap.this,ActivityRTDetail.class);
        else
          intent.setClass(ActivityLocationsGoogleMap.this,ActivityLocationTab.class);
        startActivity(intent);
        }
      });
    dialog.show();
    // Returning false also lets the map do its default marker handling, centering on the marker
    // and showing its info window, alongside the dialog.
    return false;
    }


  }
