package com.syvito.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.common.ImageManager;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * BannerAd class
 * 
 * Some special handling for the banner ad so that it is easy to use for simple
 * layouts.
 * 
 * If the view R.id.bannerad exists in the activity's layout, its child views
 * banner_title, banner_thumb and banner_image are bound and styled.  Note the
 * view is left in the layout, but its visibility is changed between visible
 * and gone.
 * 
 * Ads are obtained from the BannerAdProvider singleton and rotated periodically.
 */
public class BannerAdHolder  extends BroadcastReceiver implements View.OnClickListener {

	
    /**
     * Gates the debug log lines in this class; error logs are always passed true.
     */
    private boolean _DEBUG = true;
    
    Activity activity;
	View banner_view;
	TextView banner_title;
	ImageView banner_thumb;
	ImageView banner_image;
	int bannerViewId;
	
	/**
	 * The ad currently shown. Null hides the banner and makes a click log an error and do nothing.
	 */
	JSONObject bd = null;
	/**
	 * Wall-clock milliseconds at which bd was last chosen.
	 */
	long loaded = 0;
	
	/**
	 * When false, the banner is forced gone and the rotation chain stops rescheduling.
	 */
	boolean activated = true;
	
	
	/**
	 * Does nothing until a banner view is bound. Deactivation overrides a request to show.
	 */
	void setVisible(boolean visible) {

		if ( banner_view == null) {
			return;
		}

		if (!activated) {
			banner_view.setVisibility(View.GONE);
			return;
		}
		
		if (visible) {
			banner_view.setVisibility(View.VISIBLE);
		}
		else {
			banner_view.setVisibility(View.GONE);
		}

	}
	
	

	/**
	 * if set to false, hte banner ad is never displayed; defaults to true
	 * @param show
	 */
	void setActivated(boolean show) {
		// Turning activation back on does not show the banner by itself; the next update does.
		activated = show;
		if (banner_view != null && !show)
				banner_view.setVisibility(View.GONE);
	}
	
	/**
	 * Associate the banner with the active activity; note when done owner must call onDestroy()
	 */
	public void onCreate(Activity activity) {

		// Must be set before _bindViews, which looks the views up through this activity.
		this.activity = activity;
		
		_bindViews();
		
		_styleViews();
		
		// With no banner the receiver is never registered. Clearing activity makes onDestroy skip
		// the unregister, which would otherwise throw for an unregistered receiver.
		if (banner_view == null) {
			this.activity = null;
		} else {
			
			// Not exported, so only this app's broadcasts arrive. Each one redraws the current ad.
			activity.registerReceiver(this, new IntentFilter("POST_BROADCAST"), Context.RECEIVER_NOT_EXPORTED);
		}
	}
	
	/**
	 * Start the ad rotating; ad is loaded right away, the next ad is scheduled
	 * to be updated 15 seconds later. 
	 * 
	 * @param activity
	 */
	public void onResume(Activity activity) {

		if (banner_view != null) {
			// Shows an ad immediately and starts a chain that rotates it every 15 seconds.
			front = this;
			_selectAndScheduleBanner();
		}
		
	}

	/**
	 * Unregisters the receiver and detaches the activity; must be called to release resources
	 * 
	 * When done/losing control, owner must call onDestroy()
	 */
	public void onDestroy(Activity actvitiy) {
		// Null when onCreate bound no banner or onDestroy already ran, so unregistering happens at
		// most once.
		if (activity == null) {
			return;
		}

		activity.unregisterReceiver(this);
		
		// This also ends the rotation chain: its next tick sees no activity and does not
		// reschedule.
		this.activity = null;
		if (front == this) {
			front = null;
		}
	}
	
	
	/**
	 * Figure out view ids; bind local field to the correct views so if they are not
	 * found at startup, findViewById is not need later to find them.
	 */
	private void _bindViews() {
		// Reset first so that any failed bind below leaves banner_view null.
		banner_view = null;
		
		try {
			try {
				// Looked up by name through reflection, so a layout set without a bannerad id is a
				// normal no-banner case rather than a build error.
				bannerViewId = R.id.class.getField("bannerad").getInt(R.id.class);
			} catch (NoSuchFieldException e) {
				LogHelper.debug(_DEBUG,this,"NO BANNER AD FIELD");
				return;
			} catch (IllegalAccessException e) {
				LogHelper.debug(_DEBUG,this,"NO BANNER AD FIELD");
				return;
			}
			
			banner_view = activity.findViewById(bannerViewId);
			if (banner_view == null) {
				LogHelper.debug(_DEBUG,this,"View.bannerad MISSING");
				return;
			}
			
	
			// All three children are required. If any is missing, the whole banner is disabled by
			// nulling banner_view.
			banner_title = (TextView)banner_view.findViewById(R.id.banner_title);
			if (banner_title == null) {
				LogHelper.error(true,this,"TextView.banner_title MISSING");
				banner_view = null;
				return;
			}
			
			banner_thumb = (ImageView)banner_view.findViewById(R.id.banner_thumb);
			if (banner_thumb == null) {
				LogHelper.error(true,this,"TextView.banner_thumb MISSING");
				banner_view = null;
				return;
			}
			banner_image = (ImageView)banner_view.findViewById(R.id.banner_image);
			if (banner_image == null) {
				LogHelper.error(true,this,"TextView.banner_image MISSING");
				banner_view = null;
				return;
			}
		}
		
		finally {
			// Children are cleared whenever binding failed, so later code can check banner_view
			// alone.
			if (banner_view == null) {
				banner_title = null;
				banner_thumb = null;
				banner_image = null;
			}
		}

	}
	
	/**
	 * Apply any styling that is needed to the banner ad layout when when it appears
	 * that they are appropriate.
	 */
	private void _styleViews() {

		if (banner_view == null) {
			return;
		}
		
		try {

			
			{	String colorName = "damBannerBackgroundColor";
				// Defaults to opaque black when the key is not configured.
				int color = App.instanceApp.getColorWithKey(colorName, 0xFF000000);
				banner_view.setBackgroundColor(color);
			}
			
			if (banner_title != null) {
				String colorName = "damBannerTextColor";
				// Defaults to opaque white text.
				int color = App.instanceApp.getColorWithKey(colorName,0xFFFFFFFF);
				banner_title.setTextColor(color);
				// Title, thumb and image all share this listener, so a tap on any of them opens
				// the ad.
				banner_title.setOnClickListener(this);
			}
			
			if (banner_thumb != null) {
				banner_thumb.setAdjustViewBounds(true);
				// These caps take effect only because adjustViewBounds is true.
				banner_thumb.setMaxWidth(50);
				banner_thumb.setMaxHeight(50);
				banner_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				banner_thumb.setOnClickListener(this);
			}
			
			if (banner_image != null) {

				banner_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);				
				banner_image.setOnClickListener(this);
			}
		}
		catch (Exception x) {
			
			LogHelper.error(true,this,"_styleViews","unexpected exception",x);
		}
		
	}
	
	/**
	 * Update the banner ad. 
	 * 
	 * Find the banner ad and if a good associated bitmap exists, display
	 * it, and make it visible, otherwise hide the view.
	 */
	private void _updateBanner() {
		if (banner_view == null) {
			return;
		}

		// No ad chosen: hide the banner rather than show stale content.
		if (bd == null) {
			setVisible(false);
			return;
		}

		setVisible(true);
		
		try {

			// The child views are non-null here because a bound banner_view implies all three were
			// bound.
			banner_title.setText(ItemJSON.getString(bd,"bannerad_text",""));
			
			String adthumb = ItemJSON.getString(bd,"bannerad_thumb_url",null);
			String adimage = ItemJSON.getString(bd,"bannerad_image_url",null);
			
			Bitmap bm = null;

			// either thumb or image, image optional
			if (!StringHelper.isEmpty(adimage)) {
				// The image takes precedence. When it is present the thumb is not reloaded and
				// keeps any earlier bitmap, but it is hidden below. A failed load clears the view.
				bm = ImageManager.getImageBitmapForURL(adimage);
				if (bm == null) {
					banner_image.setImageBitmap(null);
				} else {
					banner_image.setImageBitmap(bm);
				}
			} else if (!StringHelper.isEmpty(adthumb)) {
				bm = ImageManager.getImageBitmapForURL(adthumb);
				if (bm == null) {
					banner_thumb.setImageBitmap(null);
				} else {
					banner_thumb.setImageBitmap(bm);
				}
			} else {
				banner_thumb.setImageBitmap(null);
			}
			
			// There are two layouts: the image alone, or the title with the thumb.
			if (StringHelper.isEmpty(adimage)) {
				
				banner_image.setVisibility(View.GONE);
				banner_title.setVisibility(View.VISIBLE);
				banner_thumb.setVisibility(View.VISIBLE);
			} else {
				banner_image.setVisibility(View.VISIBLE);
				banner_title.setVisibility(View.GONE);
				banner_thumb.setVisibility(View.GONE);
			}

		} catch (Exception x) {
			LogHelper.error(true,this,"_updateBanner", "unexpected exception", x);
		}

	}

	/**
	 * obtain another banner ad and update it. also schedule the next update.
	 */
	private void _selectAndScheduleBanner() {

		// These checks are the only places where the rotation chain ends.
		if (banner_view == null) {
			return;
		}

		if (activity == null) {
			return;
		}
		
		if (!activated) {
			return;
		}

		// Only the screen in front rotates; the others would take turns from its banners.
		if (front != this) {
			return;
		}
		
		bd = BannerAdProvider.instance().chooseBannerObject();
		loaded = System.currentTimeMillis();
		_updateBanner();

		// Each tick picks a new ad and schedules the next one 15 000 ms later. A tick still pending
		// is dropped first, so repeated onResume calls keep a single rotation.
		rotation.removeMessages(0);
		rotation.sendEmptyMessageDelayed(0, 15 * 1000);
	}

	/**
	 * The holder resumed last, whose screen is in front.
	 */
	private static BannerAdHolder front;

	private final Handler rotation = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			_selectAndScheduleBanner();
		};
	};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Redraws the current ad without choosing a new one or changing the schedule.
		_updateBanner();
	}
		
	/**
	 * User clicked on the banner ad. The goal is to either navigate to the
	 * location associated with the ad, or load the ad's associated web page.
	 */
	@Override
	public void onClick(View v) {

		if (banner_view == null) {
			return;
		}
		
		if (bd == null) {
			LogHelper.error(true,this,"onClick","unexpected value","bd=",bd);
			return;
		}

		if (activity == null) {
			LogHelper.error(true,this,"onClick","unexpected value","actvitity=",activity);
			return;
		}
		
		// A non-empty url takes precedence over guid. If both are empty, the click does nothing.
		String location = ItemJSON.getString(bd,"guid","");
		String url =  ItemJSON.getString(bd,"url","");

		if (!StringHelper.isEmpty(url)) {
			ActivityExternalWeb.startActivityExternalWeb(activity,url);
		} else if (!StringHelper.isEmpty(location)) {
			
			// Records the target location for AbstractTab, then closes this activity. The home
			// serves the navigation itself, as its onResume would; closing it would end the app.
			AbstractTab.setNavigateToLocation(location);
			if (activity instanceof ActivityTopList && AbstractTab.hasNavigateToTab()) {
				AbstractTab tab = AbstractTab.getNavigateToTab();
				com.syvito.common.Location tabLocation = AbstractTab.getNavigateToTabLocation();
				AbstractTab.clearNavigateToTab();
				((ActivityTopList) activity).goToTab(tab, tabLocation);
			} else {
				activity.finish();
			}
		}
	}


}
