/*
 * Shows the detail screen for the Location attached to the current tab. It presents HTML content
 * in a WebView, action icons for phone, mail, web, favourite and photos, and a Google map with a
 * marker. onCreate picks a layout by screen size, binds views, then _configureData records
 * analytics and _configureUI wires the WebView, icons and map before the drawer is set up. The
 * HTML itself is built by makeContent and loaded on every onResume through _updateUI. Both the
 * icon row and the map are hidden for locations whose "ltype" is "page".
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityLocationDetail;
import com.syvito.android.ActivityLocationPhotos;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityFKDetail extends AbstractActivityFKDrawerBasic implements OnMapReadyCallback
{
  public TextView       uiNavTitle;
  public View           uiView;
  public View           uiNavView;
  public AppDrawer      appDrawer;
  public WebView        uiWebView;

  public View           uiIconsRow;
  public ImageButton    uiPhotoImageButton;
  public ImageButton    uiTripImageButton;
  public ImageButton    uiMailImageButton;
  public ImageButton    uiPhoneImageButton;
  public ImageButton    uiWebImageButton;
  public MapFragment           uiMapView;
  public GoogleMap uiGoogleMap;
  public ImageButton    uiMapImageButton;
  public ImageView      uiNavIcon;

  Location location;
  AbstractTab     tab;
  private String  url;
  private String  phone;

  private boolean isMapMode = false;

  public void onCreate(Bundle savedInstanceState) 
  {
    DAB.createIfNeeded( this ); DABLL.createIfNeeded( this );
    super.onCreate(savedInstanceState);

    AbstractTab.commonActivityIntentSetup(this,this.getIntent());
    try
    { this.tab = AbstractTab.getCurrentTab();
      // Unlike the other screens, both failure paths return here. A missing tab or location
      // therefore stops setup before any layout is set, and isOK then reports false.
      if ( this.tab == null ) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab); return; }
    }
    catch( ClassCastException e )
    { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e); return; }

    this.location = this.tab.getLocation();
    if ( this.location == null )
    { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", location); return; }

    // FKHelper.isSmall decides between the narrow (320) and wide (414) wrapper layouts. Both must
    // provide the view ids bound below, including the map fragment.
    if ( FKHelper.isSmall(this) )
    { this.setContentView(R.layout.fk_detail_wrapper_320); }
    else
    { this.setContentView(R.layout.fk_detail_wrapper_414); }

    UIHelper.bindViews(this); UIHelper.hookupButtons(this); UIHelper.hookupImageButtons(this); UIHelper.hookupListViews(this);

    this._configureData  ();
    this._configureUI    ();

    appDrawer = App.instanceApp.configureDrawer(this);
    appDrawer.configureData();
    appDrawer.configureUI();

    UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);

    PostHelper.onCreate(this);

  }

  @Override protected void onPause() 
  { LogHelper.debug(true, this, "onPause", "called"); super.onPause(); }

  /**
   * The page content is rebuilt on each resume, so changes to the location show up when the user
   * returns to this screen.
   */
  @Override protected void onResume() 
  { LogHelper.debug(true, this, "onResume", "called"); this._updateUI(); super.onResume(); }

  @Override protected void onDestroy() 
  { LogHelper.debug(true, this, "onDestroy", "called"); System.gc(); super.onDestroy(); PostHelper.onDestroy(this); }

  @Override protected void onSaveInstanceState(Bundle outState) 
  { super.onSaveInstanceState(outState); UIBundleHelper.saveActivityStateToBundle(this, outState); }

  @Override protected boolean isOK() { if ( this.location == null ) { LogHelper.error(true, this, "isOK", "location == null"); return false; } return true; }

  protected void _configureData()
  { DAB.analyticsTrackLocation(location); }

  protected void _configureUI()
  { if ( this.uiWebView == null ) { LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null"); return; }
    if ( this.location == null ) { LogHelper.error(true, this, "_configureUI", "unexpected lineLocation=null"); return; }

    // The client receives the location's title. JavaScript is enabled so that scripts appended by
    // makeContent can run.
    this.uiWebView.setWebViewClient(new FKWebViewClient(this,this.location.getTitle())); 
    this.uiWebView.setBackgroundColor(Color.TRANSPARENT); this.uiWebView.getSettings().setJavaScriptEnabled(true); 

    UIHelper.setNavTitle(this, this.uiNavTitle, this.location);

    // Each configure_icon_ method hides its own button when the location lacks the needed data.
    // The trip icon is the exception and is always shown.
    this.configure_icon_phone();  this.configure_icon_mail();
    this.configure_icon_web();    this.configure_icon_trip();
    this.configure_icon_photo();

    // _configureMap runs before _configureNews, so uiMapView already holds the fragment when
    // _configureNews sets the map's visibility.
    this._configureMap();
    this._configureNews();

  };

  protected void _updateUI()
  { final String html = this.makeContent();
    if ( html == null )
    { LogHelper.error(true, this, "_configureUI", "unexpected body=null"); return; }

    runOnUiThread
    (
      new Runnable() 
      { public void run()
        { String baseURL = "file://"+DAB.instance.ORIGINAL_PATH+"/l/media/";
          if ( (ActivityFKDetail.this != null) && (ActivityFKDetail.this.uiWebView != null) )
          { ActivityFKDetail.this.uiWebView.loadDataWithBaseURL(baseURL, html, "text/html", "utf-8", null); }
        }
      }
     );
  }

  /**
   * Reads the phone number into the field that the click handler later dials. The button is hidden
   * when there is no number, or when no digits remain after the non-digits are stripped.
   */
  private void configure_icon_phone()
  { if ( this.uiPhoneImageButton == null ) return;
    this.phone = this.location.getPhone();
    if ( StringHelper.isEmpty(this.phone) ) { UIHelper.makeVisible( this.uiPhoneImageButton, false ); return; }
    // keep digits only for the dial URI
    Pattern pattern = Pattern.compile("[^0-9]"); Matcher matcher = pattern.matcher(this.phone); this.phone = matcher.replaceAll("");
    if ( StringHelper.isEmpty(this.phone) ) { UIHelper.makeVisible( this.uiPhoneImageButton, false ); return; }
    FKHelper.load_image_button(this.uiPhoneImageButton,"action_phone.png");
  }

  public void uiPhoneImageButton_onClick( ImageButton imageButton )
  { LogHelper.debug(true, this, "onOptionsItemSelected", "tel=", this.phone);
    try
    { Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.phone)); intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); this.startActivity(intent); }
    catch( Exception e )
    { AlertDialog alertDialog = new AlertDialog.Builder(ActivityFKDetail.this).create();
      alertDialog.setTitle("Phone"); alertDialog.setMessage(this.phone);
      alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
      { public void onClick(DialogInterface dialog, int which) { } } );
      alertDialog.show();
    }
  }

  private void configure_icon_mail()
  { if ( this.uiMailImageButton == null ) return;
    String email = this.location.getEMail();
    if ( StringHelper.isEmpty(email) ) { UIHelper.makeVisible(this.uiMailImageButton,false); return; }
    FKHelper.load_image_button(this.uiMailImageButton,"action_email.png");
  }

  /**
   * Opens a mail composer addressed to the location, with the location's title as the subject. It
   * does nothing when the address is empty.
   */
  public void uiMailImageButton_onClick( ImageButton imageButton )
  { String email = this.location.getEMail(); if ( StringHelper.isEmpty(email) ) return;
    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"+email)); intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.location.getTitle());
    this.startActivity(intent);
  }

  private void configure_icon_web()
  { if ( this.uiWebImageButton == null ) return;
    if ( StringHelper.isEmpty(this.location.getURL()) ) { UIHelper.makeVisible( this.uiWebImageButton, false ); return; }
    FKHelper.load_image_button(this.uiWebImageButton,"action_web.png");
  }

  public void uiWebImageButton_onClick( ImageButton imageButton )
  { String url = this.location.getURL();
    if ( StringHelper.isEmpty(url) ) return;
    // The "droid.openLinksInBrowser" setting defaults to false. In that case the page opens in the
    // app's own ActivityExternalWeb, and only when it is true is the system browser used.
    boolean openLinksInBrowser = App.instanceApp.getBoolean("droid.openLinksInBrowser", false);
    if ( openLinksInBrowser )
    { Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)); startActivity(intent); }
    else { ActivityExternalWeb.startActivityExternalWeb(this,url); }
  }

  private void configure_icon_trip()
  { if ( this.uiTripImageButton == null ) return;
    FKHelper.load_image_button(this.uiTripImageButton,"action_trip.png");
  }

  /**
   * Toggles the location's favourite flag and reports the new state in a toast.
   */
  public void uiTripImageButton_onClick( ImageButton imageButton )
  { if ( location.isFavorite() ) { UIHelper.showMessageToast(this, "Removed from favourites"); location.setFavorite(false); }
    else { UIHelper.showMessageToast(this, "Added to favourites"); location.setFavorite(true); }
  }

  private void configure_icon_photo()
  { if ( this.uiPhotoImageButton == null ) return;
    if ( ! this.location.hasPhotos() ) { UIHelper.makeVisible(this.uiPhotoImageButton,false); return; }
    FKHelper.load_image_button(this.uiPhotoImageButton,"action_photos.png");
  }

  public void uiPhotoImageButton_onClick( ImageButton imageButton )
  { Intent intent = new Intent(); intent.setClass(this, ActivityLocationPhotos.class); this.startActivity(intent);
  }

  /**
   * The map counts as visible for every location except one whose "ltype" is "page", and as hidden
   * when there is no location.
   */
  protected boolean _isMapVisible()
  { return( ( this.location == null ) ? false : ((! StringHelper.isSame(this.location.getString("ltype",null),"page") ) ) ); }

  protected void _configureNews()
  { boolean visible = this._isMapVisible(); UIHelper.makeVisible(this.uiIconsRow,visible); UIHelper.makeVisible(this.uiMapView,visible); }

  /**
   * The map fragment comes from the layout and replaces any view bound to uiMapView. getMapAsync
   * calls onMapReady later, once the map can be drawn.
   */
  protected void _configureMap()
  { if ( this.location == null ) { UIHelper.makeVisible(this.uiMapView,false); return; }
    FragmentManager fragmentManager = this.getFragmentManager();
    this.uiMapView = (MapFragment) fragmentManager.findFragmentById(R.id.uiMapView);
    this.uiMapView.getMapAsync(this);
  }

  /**
   * Visibility is applied again once the map arrives, using the same "page" rule as
   * _configureNews. The camera is centred on the location at zoom level 15, and a marker titled
   * with the location's name is placed there.
   */
  @Override public void onMapReady(GoogleMap googleMap) 
  { this.uiGoogleMap = googleMap;
    UIHelper.makeVisible(this.uiMapView,this._isMapVisible());
    LL ll = this.location.getLL();
    LatLng latLng = new LatLng(ll.latitude, ll.longitude);
    this.uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    this.uiGoogleMap.addMarker(new MarkerOptions().position ( new LatLng(ll.latitude, ll.longitude) ).title(this.location.getTitle()));
  }

  /**
   * Builds the complete HTML page: white sans-serif text, the player CSS and JS in the head, an
   * optional full-width banner from "bimage", then the title, the address, the player button, the
   * content body and the audio element. The three debug lines log the HTML that
   * ActivityLocationDetail would render for the same location, so the two can be compared.
   */
  private String makeContent() 
  { LogHelper.debug(true, this, "-----------------");
    LogHelper.debug(true, this, ActivityLocationDetail.makeContent(this.location));
    LogHelper.debug(true, this, "-----------------");

    // A missing location yields an empty string, which _updateUI still loads as a blank page.
    String body = ""; if ( this.location == null ) return body;
    body = StringHelper.unnulled(this.location.getContent());

    String title = StringHelper.unnulled(this.location.getTitle());
    String address = StringHelper.unnulled(this.location.getAddressLong());

    StringBuffer html = new StringBuffer();

    html.append("<html><head><style type='text/css'>\n");
    html.append("* { font-family: sans-serif; font-size: 12pt; color: white; }\n");
    html.append("h1 { font-size: 16pt; }\n");
    html.append("#id_core { margin: 8px; }\n");
    html.append("</style>\n");

    ActivityLocationDetail.addPlayerCSS(this.location,html);
    ActivityLocationDetail.addPlayerJS(this.location,html);

    html.append("</head><body id='id_body'>");

    // The "bimage" value is inserted verbatim as the image source, and without it no banner is
    // added.
    String image = this.location.getString("bimage", null); if ( image != null )
    { html.append("<img src='"+image+"' style='width: 100%'  />"); }

    html.append("<div id='id_core'>");

    html.append("<h1>");
    html.append(title);
    html.append("</h1>\n");

    html.append("<div class='address'>");
    html.append(address);
    html.append("</div>\n");

    ActivityLocationDetail.addPlayerButton(this.location,html);

    // Each % in the body becomes the entity &#37;, which renders the same, so "50% off" becomes
    // "50&#37; off". Title and address are not escaped this way.
    body = body.replaceAll("%","&#37;");
    html.append(body);

    // The clearing div makes the following audio element start below any floated content in the
    // body.
    html.append("<div style='clear: both'></div>");

    ActivityLocationDetail.addPlayerAudioElement(this.location,html);

    html.append("</div></body></html>");
    body = html.toString();

    return body;

  }


}
