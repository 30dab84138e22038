/*
 * Runs the home screen of a guide app as a grid of image buttons, each opening another screen, on
 * top of a drawer activity. onCreate picks a phone or tablet layout from the physical screen size,
 * binds and wires the views, sets translated labels, and then restores saved state. Most buttons
 * build an ItemJSON with a tab id and title, ask AbstractTab.createTab for a tab, and start it, or
 * show a toast when no tab comes back. Other buttons open a web page tab or an external video
 * link. Each resume rechecks for updates, shows any pending push message and asks for location
 * access.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.MyFirebaseMessagingService;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.LLProvider;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityHIHome2014
extends AbstractActivityHIDrawerBasic
{
	/**
	 * Identifier for this home screen as a tab; public and static so other code can read it
	 * without an instance.
	 */
	public static String TAB_ID = "HIMainTab";
	
    // ============================================================================================
    // ui bindings
    
    public ImageButton uiAudioToursImageButton;
    /**
     * Each button has a matching label; _configureUI checks each label for null before use, so a
     * layout without that view is tolerated.
     */
    public TextView uiAudioToursTextView;
    
    public ImageButton uiBusImageButton;
    public TextView uiBusTextView;
    
    public ImageButton uiWhereAmIImageButton;
    public TextView uiWhereAmITextView;
    
    public ImageButton uiFoodAndWineImageButton;
    public TextView uiFoodAndWineTextView;

    public ImageButton uiGettingAroundImageButton;
    public TextView uiGettingAroundTextView;
      
    public ImageButton uiPlayImageButton;
    public TextView uiPlayTextView;

    public ImageButton uiPointsOfInterestImageButton;
    public TextView uiPointsOfInterestTextView;

    public ImageButton uiSocialMediaImageButton;
    public TextView uiSocialMediaTextView;

    public ImageButton uiStayImageButton;
    public TextView uiStayTextView;
    
    public ImageButton uiWeatherImageButton;
    public TextView uiWeatherTextView;
    
    public ImageButton uiWhatsOnImageButton;
    public TextView uiWhatsOnTextView;
       
    public ImageButton uiVirtualRealityImageButton;
    public TextView uiVirtualRealityTextView;
    
    public ImageButton uiOpenCloseButton;
    
    public View uiTouchView;
        
    public ImageView uiNavIcon;
    public TextView uiNavTitle;
    public View uiNavView;
       
    public View uiHomeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate and before UIHelper binds and hooks up views, so
		// binding works against the chosen layout. Saved state is restored only after data and UI
		// are configured, so restored values replace the defaults.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		// isTablet measures the display's diagonal in inches, so the 600 layout is used from 6.5
		// inches upward, whatever the pixel density.
		if (isTablet()) {
			this.setContentView(R.layout.hi_wrapper_home2014_600);
		} else {
			this.setContentView(R.layout.hi_wrapper_home2014_320);
		}
		super.onCreate(savedInstanceState);
		// The launching intent is handed to the shared tab setup before the views are bound.
		AbstractTab.commonActivityIntentSetup(this,this.getIntent());
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		_configureData();
		_configureUI();
		_configureDrawerData();
		_configureDrawerUI();
		UIBundleHelper.restoreActivityStateFromBundle(this,savedInstanceState);
		PostHelper.onCreate(this);
		// Runs last, after drawer setup, so the background is applied to the bound home view.
		HIHelper.setupBackgroundView(this,uiHomeView);
		// analytics
		DAB.analyticsTrackGeneral("Home");
	}
	
    protected void onPause() 
    {
    	LogHelper.debug(true,this,"onPause","called");
        super.onPause();
    }
    
    protected void onResume() 
    {
    	LogHelper.debug(true,this,"onResume","called");
        super.onResume();
        // Runs on every resume, not only on first creation, so updates, pending push messages and
        // the location permission request are rechecked whenever the screen returns.
        DAB.instance.recheckForUpdates();
        MyFirebaseMessagingService.displayPushMessage(this);
        LLProvider.requestAccessToLocation(this);
    }

    protected void onDestroy() 
    {
    	LogHelper.debug(true,this,"onDestroy","called");
    	System.gc();
        super.onDestroy();
        // PostHelper is released here, matching the PostHelper.onCreate call in onCreate.
        PostHelper.onDestroy(this);
    }
    
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Called after super so the helper adds its values to the bundle the framework has already
		// filled; onCreate reads them back through restoreActivityStateFromBundle.
		UIBundleHelper.saveActivityStateToBundle(this,savedInstanceState);		
	}
	
	/**
	 * Overridden with an empty body, so any request to recreate this activity has no effect.
	 */
	@Override
	public void recreateThisActivity()
	{
	}
	
	// logs the view hierarchy below the given view, recursively
	protected void _dump(View view,int level)
	{
		// Leaf views have no children, so the recursion stops here.
		if (!(view instanceof ViewGroup)) return;
		
		ViewGroup parent = (ViewGroup)view;
		
		for(int i=0;i<parent.getChildCount();i++)
		{
			View child = parent.getChildAt(i);
			// Each line is tagged "level:index", for example "1:3" for the fourth child one level
			// down, and the view id is printed in hex.
			LogHelper.debug(true,this,level+":"+i,"child=",child,"ID=",String.format("%x",child.getId()));
			_dump(child,1+level);
		}
	}
    
    // ============================================================================================
    // initialization
    
    protected void _configureData()
    {
    }
    
    protected void _configureUI()
    {
    	if (uiAudioToursTextView != null)
    	{
    		// The English text is the fallback and the second argument is the translation key;
    		// embedded newlines split the label across lines on the button.
    		String t = Translations.translate("SELF GUIDED\nTOURS","lHIHomeSelfGuidedTours");
    		uiAudioToursTextView.setText(t);
    	}
    	if (uiBusTextView != null)
    	{
    		String t = Translations.translate("BUS\nTIMETABLES","lHIHomeBusTimetables");
    		uiBusTextView.setText(t);
    	}
    	if (uiWhereAmITextView != null)
    	{
    		String t = Translations.translate("WHERE AM I","lHIHomeWhereAmI");
    		uiWhereAmITextView.setText(t);
    	}
    	if (uiFoodAndWineTextView != null)
    	{
    		String t = Translations.translate("FOOD AND\nWINE","lHIHomeFoodAndWine");
    		uiFoodAndWineTextView.setText(t);
    	}
    	if (uiGettingAroundTextView != null)
    	{
    		String t = Translations.translate("GETTING\nAROUND","lHIHomeGettingAround");
    		uiGettingAroundTextView.setText(t);
    	}
    	if (uiPlayTextView != null)
    	{
    		String t = Translations.translate("PLAY","lHIHomePlay");
    		uiPlayTextView.setText(t);
    	}
    	if (uiPointsOfInterestTextView != null)
    	{
    		String t = Translations.translate("POINTS OF\nINTEREST","lHIHomePointsOfInterest");
    		uiPointsOfInterestTextView.setText(t);
    	}
    	if (uiSocialMediaTextView != null)
    	{
    		String t = Translations.translate("JOIN THE CONVERSATION\n#SUNNYBAY","lHIHomeSocialMedia");
    		uiSocialMediaTextView.setText(t);
    	}
    	if (uiStayTextView != null)
    	{
    		String t = Translations.translate("STAY","lHIHomeStay");
    		uiStayTextView.setText(t);
    	}
    	if (uiWeatherTextView != null)
    	{
    		String t = Translations.translate("WEATHER","lHIHomeWeather");
    		uiWeatherTextView.setText(t);
    	}
    	if (uiWhatsOnTextView != null)
    	{
    		String t = Translations.translate("WHAT'S ON GUIDE","lHIHomeWhatsOn");
    		uiWhatsOnTextView.setText(t);
    	}
    	if (uiVirtualRealityTextView != null)
    	{
    		String t = Translations.translate("360- EXPERIENCE\nSUNNY BAY\nVIRTUAL REALITY TOUR","lHIHomeVirtualReality");
    		uiVirtualRealityTextView.setText(t);
    	}
    }
    
    // ============================================================================================
    // UI callbacks
    
    public void uiOpenCloseButton_onClickOLD(ImageButton button)
    {
		// Opens the options tab through the same createTab and startActivity path as the listing
		// buttons.
		ItemJSON js = new ItemJSON();
		js.setString("id", "HIMainOptionsTab");
		js.setString("title", Translations.translate("Options","lHIOpenClose"));
		AbstractTab tab = AbstractTab.createTab(js.getD());
		if (tab == null)
		{
			UIHelper.showMinorIssueToast(ActivityHIHome2014.this,"sorry - could not show this (no tab)");
		}
		else
		{
			tab.startActivity(this);
		}
    }
    
	@Override
	public void onPostDatabaseReady(Intent intent)
	{
		super.onPostDatabaseReady(intent);
		
		// The drawer adapter may not exist yet, so it is refreshed only when present, letting the
		// drawer show the data that is now available.
		if (drawerListViewAdapter != null)
		{
			drawerListViewAdapter.notifyDataSetChanged();
		}
		
		// setup priority messages overlay/background service
		HIDownloadProvider.instance().start();
		// setup push messages overlay/service
		MyFirebaseMessagingService.displayPushMessage(this);
	}
	
	public void onPostPushMessage(Intent intent)
	{
		// Unlike onResume, this passes the arriving intent so that its specific message is shown.
		MyFirebaseMessagingService.displayPushMessage(this,intent);
	}

    // ============================================================================================
    // ui callbacks

    private void goListings(String title,String theme,String tab_id)
    {
		// The title is translated by the caller, but the theme stays a fixed English key, so theme
		// checks work in every language.
		ItemJSON js = new ItemJSON();
		js.setString("id", tab_id);
		js.setString("title", title);
		js.setString("theme",theme);
		// Both tour themes set audio_tours to 1; for example the tours button passes "Self Guided
		// Tours" and gets the flag, while "Play" does not.
		if (StringHelper.isSame(theme,"Audio Tours"))
			js.setInt("audio_tours", 1);
		if (StringHelper.isSame(theme,"Self Guided Tours"))
			js.setInt("audio_tours", 1);
		AbstractTab tab = AbstractTab.createTab(js.getD());
		// createTab can return null for an id it cannot build; the user then sees a short toast
		// instead of a new screen.
		if (tab == null)
		{
			UIHelper.showMinorIssueToast(ActivityHIHome2014.this,"sorry - could not show this (no tab)");
		}
		else
		{
			tab.startActivity(this);
		}
    }
    
    public void uiAudioToursImageButton_onClick(ImageButton button)
    {
    	// The tours button sends its tour theme to the general listings tab.
    	goListings(Translations.translate("Self Guided Tours", "lHISelfGuidedTour"),"Self Guided Tours","HIListingsTab");
    }
    
    public void uiWhereAmIImageButton_onClick(ImageButton button)
    {
		ItemJSON js = new ItemJSON();
		// Opens the map tab directly, without a theme, so it does not go through goListings.
		js.setString("id", "HIMapTab");
		js.setString("title", Translations.translate("Map","lHIMap"));
		AbstractTab tab = AbstractTab.createTab(js.getD());
		if (tab == null)
		{
			UIHelper.showMinorIssueToast(ActivityHIHome2014.this,"sorry - could not show this (no tab)");
		}
		else
		{
			tab.startActivity(this);
		}
    }
    
    public void uiBusImageButton_onClick(ImageButton button)
    {
    	// Bus, getting-around and what's-on use their own tab ids; the remaining themes share
    	// HIListingsTab.
    	goListings(Translations.translate("Bus Schedule", "lHIBusSchedule"),"Bus Schedule","HIBusTab");
    }
    
    public void uiFoodAndWineImageButton_onClick(ImageButton button)
    {
    	goListings(Translations.translate("Food and Wine", "lHIFoodAndWine"),"Food and Wine","HIListingsTab");
    }

    public void uiGettingAroundImageButton_onClick(ImageButton button)
    {
    	goListings(Translations.translate("Getting Around", "lHIGettingAround"),"Getting Around","HIMainTransportationTab");
    }

    public void uiPlayImageButton_onClick(ImageButton button)
    {
    	goListings(Translations.translate("Play", "lHIPlay"),"Play","HIListingsTab");
    }

    public void uiPointsOfInterestImageButton_onClick(ImageButton button)
    {
    	goListings(Translations.translate("Points of Interest", "lHIPointsOfInterest"),"Points of Interest","HIListingsTab");
    }

    public void uiSocialMediaImageButton_onClick(ImageButton button)
    {
		ItemJSON js = new ItemJSON();
		js.setString("id", "HIWebTab");
		js.setString("title", Translations.translate("Social Media","lHISocialMedia"));
		// Opens a fixed web address in the web tab, with the same null check on the created tab.
		js.setString("url", "http://resort2015.mobile-guide.example/social_media");
		AbstractTab tab = AbstractTab.createTab(js.getD());
		if (tab == null)
		{
			UIHelper.showMinorIssueToast(ActivityHIHome2014.this,"sorry - could not show this (no tab)");
		}
		else
		{
			tab.startActivity(this);
		}
    }
    
    public void uiStayImageButton_onClick(ImageButton button)
    {
    	goListings(Translations.translate("Sleep", "lHISleep"),"Sleep","HIListingsTab");
    }

    public void uiWeatherImageButton_onClick(ImageButton button)
    {
		ItemJSON js = new ItemJSON();
		js.setString("id", "HIWebTab");
		js.setString("title", Translations.translate("Weather","lHIWeather"));
		// The current locale language is inserted as a path segment, so the weather page follows
		// the app's language.
		js.setString("url", "http://resort2014.mobile-guide.example/"+DAB.localeLanguage()+"/weather/");
		AbstractTab tab = AbstractTab.createTab(js.getD());
		if (tab == null)
		{
			UIHelper.showMinorIssueToast(ActivityHIHome2014.this,"sorry - could not show this (no tab)");
		}
		else
		{
			tab.startActivity(this);
		}
    }
    
    public void uiWhatsOnImageButton_onClick(ImageButton button)
    {
    	goListings(Translations.translate("What's On", "lHIWhatsOn"),"What's On","HIWhatsOnTab");
    }
    
    public void uiVirtualRealityImageButton_onClick(ImageButton button)
    {
    	// The video is requested through a vnd.youtube URI with ACTION_VIEW, so only an installed
    	// app that handles that scheme can open it.
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:lTA9cLJ0J9U"));
    	try {
    	    // When no app handles the URI, startActivity throws ActivityNotFoundException and the
    	    // catch block shows a translated alert.
    	    startActivity(intent);
    	} catch (ActivityNotFoundException ex) {
    		// alert
			String youtubeTitle = Translations.translate("YouTube Required","lHIYouTubeRequired");
			String youtubeMessage = Translations.translate("The YouTube App must be installed to use this feature. Please install from your App Store.","lHIYouTubeRequiredPleaseInstall");
			AlertDialog alertDialog = new AlertDialog.Builder(ActivityHIHome2014.this).create();
			alertDialog.setTitle(youtubeTitle);
			alertDialog.setMessage(youtubeMessage);
			// The OK listener does nothing of its own; pressing the button simply closes the
			// dialog.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDialog.show();
    	}
    }
    
    // ============================================================================================
    // detect tablet vs phone
    private boolean isTablet() {
    	// Pixels divided by dots per inch give each side in inches. For example, 1080 by 1920 at
    	// 480 dpi gives 2.25 by 4, a diagonal of about 4.59, so the phone layout is used; 1600 by
    	// 2560 at 320 dpi gives 5 by 8, about 9.43, so the tablet layout is used.
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	double x = Math.pow(metrics.widthPixels/metrics.xdpi, 2);
    	double y = Math.pow(metrics.heightPixels/metrics.ydpi, 2);
    	double screenInches = Math.sqrt(x+y);
    	return screenInches >= 6.5;
    }
}
