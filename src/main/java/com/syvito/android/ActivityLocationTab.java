/*
 * Builds the tabbed screen and options menu for the current tab's location. onCreate adds an About
 * tab in every case, Details unless the location type is "page", Photos when the location has
 * photos, and Map when it is neither a page nor inaccurate; each tab hosts one of this package's
 * activities. The options menu lists only actions whose data the location has, and
 * onOptionsItemSelected carries them out through intents, favorite changes or navigation to
 * another tab. providerHelper is created in onCreate and receives this activity's pause and
 * resume.
 */
package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;
import com.syvito.provider.ProviderHelper;

import java.util.regex.Pattern;

public class ActivityLocationTab extends AbstractProviderActivityTab
  {
  /**
   * Item ids only need to be distinct within this menu; the values are not in order and 7 to 9 are
   * unused.
   */
  static final int MENU_URL = 0;
  static final int MENU_EMAIL = 1;
  static final int MENU_NEARBY = 3;
  static final int MENU_ADD_FAVORITES = 4;
  static final int MENU_REMOVE_FAVORITES = 5;
  static final int MENU_PHONE = 6;
  static final int MENU_MAKE_THIS_MY_LOCATION = 2;
  static final int MENU_MENU_URL = 10;
  static final int MENU_BOOKING_URL = 11;
  static final int MENU_PDF_URL = 12;
  private Location location;

  public void onCreate(Bundle savedInstanceState)
    {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    // Created only when the field is still null, and before super.onCreate, just as in the photos
    // activity.
    if( providerHelper == null )
      { providerHelper = new ProviderHelper(3); providerHelper.onCreate(); }
    super.onCreate(savedInstanceState);
    TabHost host = getTabHost();
    if( host == null )
      { LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tabHost=",host); return; }
    AbstractTab tab = AbstractTab.getCurrentTab();
    if( tab == null )
      { LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",tab); return; }
    // This field backs the whole menu, so every later menu callback depends on onCreate reaching
    // this line.
    location = tab.getLocation();
    DAB.instance.lateUnpack(location.getGUID(),true);
    Intent intent;
    boolean hasMap;
    intent = new Intent();
    intent.setClass(this,ActivityLocationDetail.class);
    host.addTab(host.newTabSpec("tab_about").setIndicator("About",DAB.context.getResources().getDrawable(R.drawable.tab_about)).setContent(intent));
    if( !StringHelper.isSame(location.ltype(),"page") )
      {
      intent = new Intent();
      intent.setClass(this,ActivityLocationAttributes.class);
      host.addTab(host.newTabSpec("tab_attr").setIndicator("Details",DAB.context.getResources().getDrawable(R.drawable.tab_attr)).setContent(intent));
      }
    if( AbstractTab.getCurrentTab().getLocation().hasPhotos() )
      {
      intent = new Intent();
      intent.setClass(this,ActivityLocationPhotos.class);
      host.addTab(host.newTabSpec("tab_photos").setIndicator("Photos",DAB.context.getResources().getDrawable(R.drawable.tab_photos)).setContent(intent));
      }
    // Trace: type "page" gives false; any other type gives true, which an inaccurate location then
    // turns back to false, so only accurate non-page locations get a map.
    hasMap = !StringHelper.isSame(location.ltype(),"page");
    if( location.isInaccurate() )
      hasMap = false;
    LogHelper.debug(true,this,"onCreate","HAS-MAP=",hasMap);
    if( hasMap )
      {
      intent = new Intent();
      intent.setClass(this,ActivityLocationGoogleMap.class);
      host.addTab(host.newTabSpec("tab_map").setIndicator("Map",DAB.context.getResources().getDrawable(R.drawable.tab_map)).setContent(intent));
      }
    // addTabsFactory has an empty body, so this call adds no tabs.
    addTabsFactory(App.instanceApp.getDestinationID(),this,location,host);
    ActivityTopList.configureTabActivity(host);
    DAB.analyticsTrackTab(AbstractTab.getCurrentTab());
    }

  /**
   * Takes a destination ID, the activity, the location and the tab host, and adds nothing.
   */
  static public void addTabsFactory(String destinationID,Activity activity,Location location,TabHost host)
    {
    }
  
  protected void onDestroy()
    {
    LogHelper.debug(true,this,"onDestroy","called");
    // Drops the location and helper references; no callback that uses them follows onDestroy.
    location = null;
    providerHelper = null;
    System.gc();
    super.onDestroy();
    }
  
  public void onPause()
    {
    super.onPause();
    providerHelper.onPause();
    }

  public void onResume()
    {
    super.onResume();
    providerHelper.onResume();
    }

  /**
   * The three nested checks must all pass: Set Location needs an accurate location, an existing
   * user position and a device without GPS support.
   */
  public boolean onCreateOptionsMenu(Menu menu)
    {
    if( !location.isInaccurate() )
      if( LL.hasUserLL() )
        if( !DABLL.isGPSSupported() )
          menu.add(0,MENU_MAKE_THIS_MY_LOCATION,0,"Set Location");
    // Each link item appears only when its URL string is non-empty, so a location without a menu,
    // booking or PDF link offers no dead entries.
    if( !StringHelper.isEmpty(location.getURL()) )
      menu.add(0,MENU_URL,0,"Go to Web Page").setIcon(R.drawable.menu_web_page);
    if( !StringHelper.isEmpty(location.getMenuURL()) )
      menu.add(0,MENU_MENU_URL,0,"Go to Menu Page").setIcon(R.drawable.menu_web_page);
    if( !StringHelper.isEmpty(location.getBookingURL()) )
      menu.add(0,MENU_BOOKING_URL,0,"Go to Booking Page").setIcon(R.drawable.menu_web_page);
    if( !StringHelper.isEmpty(location.getPDFURL()) )
      menu.add(0,MENU_PDF_URL,0,"Go to PDF").setIcon(R.drawable.menu_web_page);
    if( !StringHelper.isEmpty(location.getEMail()) )
      menu.add(0,MENU_EMAIL,0,"E-Mail").setIcon(R.drawable.menu_email);
    // What's Nearby needs both an accurate location and a valid coordinate.
    if( !location.isInaccurate() )
      if( location.getLL().isValid() )
        menu.add(0,MENU_NEARBY,0,"What's Nearby").setIcon(R.drawable.menu_nearby);
    // Exactly one of the two favorite items is added, chosen by the location's current favorite
    // state.
    if( AbstractTab.getCurrentTab().getLocation().isFavorite() )
      menu.add(0,MENU_REMOVE_FAVORITES,0,"Remove from Favorites").setIcon(R.drawable.menu_remove_favorite);
    else
      menu.add(0,MENU_ADD_FAVORITES,0,"Add to Favorites").setIcon(R.drawable.menu_add_favorite);
    if( !StringHelper.isEmpty(location.getPhone()) )
      menu.add(0,MENU_PHONE,0,"Phone").setIcon(R.drawable.menu_phone);
    // Returning true lets the menu be shown.
    return true;
    }
  
  /**
   * Returns true for each id handled here and false otherwise, so unknown items go back to the
   * framework.
   */
  public boolean onOptionsItemSelected(MenuItem item)
    {
    final TabNearbyLocation tab;
    switch(item.getItemId())
      {
      case MENU_ADD_FAVORITES:
        // The flag changes first; the screen moves to the favorites tab and closes only when that
        // tab exists, otherwise it stays open.
        location.setFavorite(true);
        if( AbstractTab.tabFavorites != null )
          { AbstractTab.setNavigateToTab(AbstractTab.tabFavorites); finish(); }
        return true;
        
      case MENU_REMOVE_FAVORITES:
        location.setFavorite(false);
        if( AbstractTab.tabFavorites != null )
          { AbstractTab.setNavigateToTab(AbstractTab.tabFavorites); finish(); }
        return true;
        
      case MENU_URL:
        openURL(location.getURL());
        return true;

      case MENU_MENU_URL:
        openURL(location.getMenuURL());
        return true;

      case MENU_BOOKING_URL:
        openURL(location.getBookingURL());
        return true;

      case MENU_PDF_URL:
        openURL(location.getPDFURL());
        return true;

      case MENU_EMAIL:
        // The address is appended to a mailto URI, and the location's title becomes the subject.
        Intent emailIntend = new Intent(android.content.Intent.ACTION_SENDTO,Uri.parse("mailto:" + location.getEMail()));
        emailIntend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntend.putExtra(android.content.Intent.EXTRA_SUBJECT,location.getTitle());
        startActivity(emailIntend);
        return true;

      case MENU_NEARBY:
        // When there is no nearby tab the item does nothing but still reports the selection as
        // handled.
        tab = AbstractTab.tabNearbyLocation;
        if( tab != null )
          { tab.setReferenceLocation(location); AbstractTab.setNavigateToTab(tab); finish(); }
        return true;
        
      case MENU_MAKE_THIS_MY_LOCATION:
        // Distances are then measured from this location.
        LL.setUserLocation(location.getLL());
        return true;

      case MENU_PHONE:
        // Removes every non-digit, so "(760) 555-0100" becomes "7605550100"; a leading plus sign
        // is dropped as well.
        final String tel = Pattern.compile("[^0-9]").matcher(location.getPhone()).replaceAll("");
        LogHelper.debug(true,this,"onOptionsItemSelected","tel=",tel);
        try
          {
          // ACTION_DIAL only fills in the dialer and places no call; if no app can handle it, the
          // exception takes the fallback below.
          Intent intent = new Intent(android.content.Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          }
        catch( Exception e )
          {
          // no dialer available: show the number instead
          AlertDialog dialog = new AlertDialog.Builder(this).create();
          dialog.setTitle("Phone");
          dialog.setMessage(tel);
          // The listener does nothing; tapping OK just dismisses the dialog.
          dialog.setButton("OK",new DialogInterface.OnClickListener()
            { public void onClick(DialogInterface dialog,int which) {} });
          dialog.show();
          }
        return true;
      } 
    return false;
    }

  /**
   * When the "droid.openLinksInBrowser" setting is true the URL goes to whatever app handles
   * ACTION_VIEW; by default, false, it opens in the app's own web activity.
   */
  private void openURL(String url)
    {
    if( App.instanceApp.getBoolean("droid.openLinksInBrowser",false) )
      startActivity(new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url)));
    else
      ActivityExternalWeb.startActivityExternalWeb(this,url);
    }
  }
