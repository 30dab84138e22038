/*
 * Shows a winter home screen made of a banner, a sponsor footer, search and info buttons, and five
 * themed tiles. Each tile is filled from the tab record whose title matches one of the
 * THEME_WINTER_* strings. onCreate prepares the shared data objects, inflates the layout, and
 * wires views and click handlers through UIHelper. It then fills everything in _configureUI, and
 * onPostDatabaseReady fills it again once data is ready. Each tile's click handler passes that
 * same title to goTab, so a tile opens the tab whose image and summary it shows.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import org.jsonx.JSONObject;

public class ActivityRTWinterHome extends AbstractProviderActivity
{
	public static String REGION_DUR = "Durham";
	public static String REGION_HOH = "Humber Headwaters";
	public static String REGION_YRK = "York";
	public static String TAB_ID = "RTWinterHomeTab";
    /**
     * Each theme string is both the title looked up in App's tab list and the text shown on its
     * tile, so it must match a tab title exactly.
     */
    public static String THEME_WINTER_THRILLS		= "Thrills & Chills";
    public static String THEME_WINTER_HIBERNATE		= "Hibernate in Style";
    public static String THEME_WINTER_WONDERLAND	= "Winter Wonderland";
    public static String THEME_WINTER_CULINARY		= "Culinary Hunters & Passionate Foodies";
    public static String THEME_WINTER_EVENTS		= "Winter Festivals & Events";

    @Override
    public void onCreate(Bundle _savedState)
    {
    	// The data objects are created before anything else because _configureUI, later in this
    	// method, reads images and tab records through DAB.
    	DAB.createIfNeeded(this);
    	DABLL.createIfNeeded(this);

    	// The layout is set before super.onCreate and the UIHelper binding calls, so the view
    	// hierarchy is in place when they run.
    	setContentView(R.layout.rt_activity_home_winter);

    	super.onCreate(_savedState);

        AbstractTab.commonActivityIntentSetup(this, getIntent());

        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // _configureUI skips any view field that is still null, so it is called only after the
        // binding calls above.
        _configureUI();
   
        UIBundleHelper.restoreActivityStateFromBundle(this, _savedState);

        // start up any post handling
        PostHelper.onCreate(this);

    	DAB.analyticsTrackGeneral("Home");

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
    }

    @Override
    protected void onDestroy()
    {
    	LogHelper.debug(true, this, "onDestroy", "called");
    	System.gc();
        super.onDestroy();

        // shut down any post handling
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _outState)
    {
        super.onSaveInstanceState(_outState);
        // The superclass writes its own state first, then UIBundleHelper adds this activity's
        // entries, matching the restore call in onCreate.
        UIBundleHelper.saveActivityStateToBundle(this, _outState);
    }

   // UI

    public ImageView uiBannerImageView = null;
    /**
     * The ui* fields start null, and each use in this class checks for null first. A layout
     * lacking one of these views just leaves that part unconfigured.
     */
    public ImageView uiFooterImageView = null;

    public ImageButton uiSearchImageButton = null;
    public ImageButton uiInfoImageButton = null;

    public ImageButton uiThrillsImageButton = null;
    public ImageView uiThrillsThumbImage = null;
    public TextView uiThrillsTitleTextView = null;
    public TextView uiThrillsSummaryTextView = null;

    public ImageButton uiHibernateImageButton = null;
    public ImageView uiHibernateThumbImage = null;
    public TextView uiHibernateTitleTextView = null;
    public TextView uiHibernateSummaryTextView = null;

    public ImageButton uiWonderlandImageButton = null;
    public ImageView uiWonderlandThumbImage = null;
    public TextView uiWonderlandTitleTextView = null;
    public TextView uiWonderlandSummaryTextView = null;

    public ImageButton uiCulinaryImageButton = null;
    public ImageView uiCulinaryThumbImage = null;
    public TextView uiCulinaryTitleTextView = null;
    public TextView uiCulinarySummaryTextView = null;

    public ImageButton uiEventsImageButton = null;
    public ImageView uiEventsThumbImage = null;
    public TextView uiEventsTitleTextView = null;
    public TextView uiEventsSummaryTextView = null;

    /**
     * Loads a named bitmap from the media store and shows it scaled to fit. A null view, a null
     * name or a missing file is logged and leaves the view unchanged.
     */
    protected void load_image(ImageView _v, String _name)
    {
    	if (_v == null)
    	{
        	LogHelper.error(true, this, "load_image: no view", "name=", _name);
    		return;
    	}
    	if (_name == null)
    	{
        	LogHelper.error(true, this, "load_image: no name", "name=", _name);
    		return;
    	}

    	Bitmap b = (Bitmap)DAB.instance.loadImage("media", _name);
    	if (b == null)
    	{
        	LogHelper.error(true, this, "load_image: file not found", "name=", _name);
    		return;
    	}
		BitmapDrawable bd = new BitmapDrawable(DAB.context.getResources(), b);
		_v.setImageDrawable(bd);
		_v.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
    
    /**
     * Title-only form: it passes null for the image and summary views, so only the title text and
     * its typeface are set.
     */
    public void _configureTourView(String _title, TextView _titleTV)
    {
    	_configureTourView(_title, null, _titleTV, null);
    }

    /**
     * Looks up the tab record by exact title, and changes nothing if none exists. The image comes
     * from the record's image_path, resolved through getCurrentFile, and the summary comes from
     * its summary field. The title text is the given _title, not a field of the record.
     */
    public void _configureTourView(String _title, ImageView _imageIV, TextView _titleTV, TextView _summaryTV)
    {
		JSONObject ti = App.instanceApp.getTabByTitle(_title);
		if (ti == null)
		{
	    	LogHelper.error(true, this, "tab was not found", "_title=", _title);
			return;
		}
		String ip = ItemJSON.getString(ti, "image_path", null);
		
		// The image is replaced only when a view and a path both exist and the bitmap loads;
		// otherwise the view keeps its current drawable.
		if (_imageIV != null && ip != null)
		{
			Bitmap b = (Bitmap)DAB.instance.loadImagePath(DAB.instance.getCurrentFile(ip));
			if (b != null)
			{
				BitmapDrawable bd = new BitmapDrawable(DAB.context.getResources(), b);
				_imageIV.setImageDrawable(bd);
			}
		}
	
		String title = _title;
		String summary = ItemJSON.getString(ti, "summary", null);
	
		// An empty or missing summary leaves the summary view untouched, typeface included.
		if (StringHelper.isNotEmpty(summary) && _summaryTV != null)
		{
			Typeface muscond300 = Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansCond-300.otf");
			_summaryTV.setTypeface(muscond300);
			_summaryTV.setText(summary);
		}
	
		if (_titleTV != null)
		{
			Typeface muscond900 = Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSans-900.otf");
			_titleTV.setTypeface(muscond900);
			_titleTV.setText(title);
		}
    }

    protected void _configureUI()
    {
		// Banner, footer, search and info images share one pattern. A named file is loaded from
		// media, and only a decoded bitmap replaces the view's drawable, so a missing file keeps
		// the layout's image.
		if (uiBannerImageView != null)
		{		
	        Bitmap b = (Bitmap)DAB.instance.loadImage("media", "YDH@2x.png");
	        if (b != null)
	        {
	        	BitmapDrawable bd = new BitmapDrawable(DAB.context.getResources(), b);
	        	uiBannerImageView.setImageDrawable(bd);
	        }	
		}

		if (uiFooterImageView != null)
		{		
	        Bitmap b = (Bitmap)DAB.instance.loadImage("media", "Sponsors@2x.png");
	        if (b != null)
	        {
	        	BitmapDrawable bd = new BitmapDrawable(DAB.context.getResources(), b);
	        	uiFooterImageView.setImageDrawable(bd);
	        }	
		}
		
		if (uiSearchImageButton != null)
    	{		
	        Bitmap b = (Bitmap)DAB.instance.loadImage("media", "icon-search-25@2x.png");
	        if (b != null)
	        {
	        	BitmapDrawable bd = new BitmapDrawable(DAB.context.getResources(), b);
	        	uiSearchImageButton.setImageDrawable(bd);
	        	uiSearchImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        }	
    	}
    	
    	if (uiInfoImageButton != null)
    	{		
	        Bitmap b = (Bitmap)DAB.instance.loadImage("media", "icon-info@2x.png");
	        if (b != null)
	        {
	        	BitmapDrawable bd = new BitmapDrawable(DAB.context.getResources(), b);
	        	uiInfoImageButton.setImageDrawable(bd);
	        	uiInfoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        }	
    	}

 		// One call per tile, each using the same THEME_WINTER_* string as the matching click
 		// handler below.
 		_configureTourView(THEME_WINTER_THRILLS,	uiThrillsThumbImage,	uiThrillsTitleTextView,		uiThrillsSummaryTextView);
 		_configureTourView(THEME_WINTER_HIBERNATE,	uiHibernateThumbImage,	uiHibernateTitleTextView,	uiHibernateSummaryTextView);
		_configureTourView(THEME_WINTER_WONDERLAND,	uiWonderlandThumbImage,	uiWonderlandTitleTextView,	uiWonderlandSummaryTextView);
		_configureTourView(THEME_WINTER_CULINARY,	uiCulinaryThumbImage,	uiCulinaryTitleTextView,	uiCulinarySummaryTextView);
		_configureTourView(THEME_WINTER_EVENTS,		uiEventsThumbImage,		uiEventsTitleTextView,		uiEventsSummaryTextView);
   }

    /**
     * Runs _configureUI again once the database is reported ready, so images and tab records
     * unavailable during onCreate get applied. Views filled earlier are simply set again.
     */
    public void onPostDatabaseReady(Intent _intent)
    {
    	LogHelper.debug(true, this, "onPostDatabaseReady", "called");
		_configureUI();
    }

    /**
     * Shows a toast and stops until DAB reports ready. It then finds the tab record by _title,
     * builds a tab from it and starts that tab's activity from this one. A record that yields no
     * tab gives a second toast.
     */
    private void goTab(String _title, String _subtitle, String _tab)
    {
		if (!DAB.instance.isReady())
		{
			UIHelper.showMinorIssueToast(this, "Loading database \u2026 try again in a second");
			return;
		}

		AbstractTab tab = AbstractTab.createTab(App.instanceApp.getTabByTitle(_title));
		if (tab == null)
		{
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
			return;
		}

		tab.startActivity(this);
    }
    
    // UI handlers
    
    public void uiThrillsImageButton_onClick(ImageButton _button)
    {
    	LogHelper.debug(true, this, "uiThrillsImageButton_onClick");
    	// Example: this passes "Thrills & Chills", the same title _configureTourView used for this
    	// tile, so the tab opened is the one whose thumbnail and summary are shown.
    	String s = ActivityRTWinterHome.THEME_WINTER_THRILLS;
    	goTab(s, s, "ThemesNamedTab");
    }

    public void uiHibernateImageButton_onClick(ImageButton _button)
    {
    	LogHelper.debug(true, this, "uiHibernateImageButton_onClick");
    	String s = ActivityRTWinterHome.THEME_WINTER_HIBERNATE;
    	goTab(s, s, "ThemesNamedTab");
    }

    public void uiWonderlandImageButton_onClick(ImageButton _button)
    {
    	LogHelper.debug(true, this, "uiWonderlandImageButton_onClick");
    	String s = ActivityRTWinterHome.THEME_WINTER_WONDERLAND;
    	goTab(s, s, "ThemesNamedTab");
    }

    public void uiCulinaryImageButton_onClick(ImageButton _button)
    {
    	LogHelper.debug(true, this, "uiCulinaryImageButton_onClick");
    	String s = ActivityRTWinterHome.THEME_WINTER_CULINARY;
    	goTab(s, s, "ThemesNamedTab");
    }

    public void uiEventsImageButton_onClick(ImageButton _button)
    {
    	LogHelper.debug(true, this, "uiEventsImageButton_onClick");
    	String s = ActivityRTWinterHome.THEME_WINTER_EVENTS;
    	goTab(s, s, "EventsTab");
    }

    public void uiSearchImageButton_onClick(ImageButton _button)
    {
    	LogHelper.debug(true, this, "uiSearchImageButton_onClick");
    	// Search and info use the fixed titles "Search" and "About App", which must match tab
    	// records exactly.
    	goTab("Search", null, "SearchTab");
    }
    
    public void uiInfoImageButton_onClick(ImageButton _button)
    {
    	LogHelper.debug(true, this, "uiInfoImageButton_onClick");
    	goTab("About App", null, "WelcomeTab");
    }
}
