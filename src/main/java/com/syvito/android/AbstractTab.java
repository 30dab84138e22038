/*
 * Builds tab objects from JSON configuration entries and holds the navigation state the tab
 * screens share. createTab picks a subclass from the entry's "id". Every constructed tab adds
 * itself to a static registry, which is used to reset all tabs and to find a tab for a location.
 * Each tab keeps its selected theme, breadcrumb stack, subthemes and a lazily built location list
 * that is dropped whenever the theme changes. Static fields hold the current tab and a pending
 * navigation target, which callers set, read and clear. Two adapters turn Location items into list
 * text; the events adapter reads section headers that getLocationsForEventTheme writes into a
 * shared map.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.syvito.clients.ActivityHIEHome;
import com.syvito.clients.ActivityHIHome;
import com.syvito.clients.TabCBARegions;
import com.syvito.clients.TabCCFeed;
import com.syvito.clients.TabCCHTML;
import com.syvito.clients.TabCCLogin;
import com.syvito.clients.TabCCSettings;
import com.syvito.clients.TabCCSubmit;
import com.syvito.clients.TabFKHome;
import com.syvito.clients.TabFKNews;
import com.syvito.clients.TabFKRegions;
import com.syvito.clients.TabFKSocialMedia;
import com.syvito.clients.TabFKTours;
import com.syvito.clients.TabHIAnnouncements;
import com.syvito.clients.TabHIBus;
import com.syvito.clients.TabHIDetail;
import com.syvito.clients.TabHIEAnnouncements;
import com.syvito.clients.TabHIEHome;
import com.syvito.clients.TabHIEJobs;
import com.syvito.clients.TabHIEWhatsOn;
import com.syvito.clients.TabHIFavourites;
import com.syvito.clients.TabHIFeedback;
import com.syvito.clients.TabHIFerry;
import com.syvito.clients.TabHIHome;
import com.syvito.clients.TabHIListings;
import com.syvito.clients.TabHIMainOptions;
import com.syvito.clients.TabHIMainSocialMedia;
import com.syvito.clients.TabHIMainTransportation;
import com.syvito.clients.TabHIMap;
import com.syvito.clients.TabHIRate;
import com.syvito.clients.TabHISearch;
import com.syvito.clients.TabHISpecialOffers;
import com.syvito.clients.TabHITakeaway;
import com.syvito.clients.TabHIWeb;
import com.syvito.clients.TabHIWhatsOn;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemGeneric;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Base of every tab. Subclasses must supply startActivity, and may override the boolean hooks,
 * _getRootThemes and _getLocations to change what the tab lists.
 */
public abstract class AbstractTab extends ItemJSON {

	/**
	 * Intent extra keys for tab activities, prefixed with the class name; of these, only
	 * IKEY_TITLE is read in this class, by commonActivityIntentSetup.
	 */
	public static final String IKEY_PATH                  = "AbstractTab.path";
	public static final String IKEY_TITLE                 = "AbstractTab.title";
	public static final String IKEY_URL                   = "AbstractTab.url";
	public static final String IKEY_SUMMARY               = "AbstractTab.summary";
	public static final String IKEY_GUID                  = "AbstractTab.guid";
	public static final String IKEY_INDEX                 = "AbstractTab.index";
	public static final String IKEY_IS_SEARCH             = "AbstractTab.is_search";
	public static final String IKEY_IS_WHITE              = "AbstractTab.is_white";
	public static final String IKEY_PUSH                  = "AbstractTab.push";
	
	/**
	 * Direct references to particular tabs, assigned only by createTab when the matching id is
	 * built. A later entry with the same id replaces the reference, and the field stays null if
	 * the configuration has no such tab.
	 */
	public static TabWelcome tabWelcome = null;
	public static TabThemes tabThemes = null;
	public static TabRegions tabRegions = null;
	public static TabNearby tabNearby  = null;
	public static TabNearbyLocation tabNearbyLocation = null; 
	public static TabCoupons tabCoupons  = null;
	public static TabSearch tabSearch  = null;
	public static TabSettings tabSettings = null;
	public static TabFavorites tabFavorites = null;
	public static TabShare tabShare = null;
	public static TabEvents tabEvents = null;
	
    /**
     * Maps a location GUID to its section header text. getLocationsForEventTheme replaces it and
     * ItemAdapterForEventsTab reads it. It is static, so it holds the headers of whichever event
     * theme was built last, on any tab.
     */
    protected static HashMap<String, String> headerd;

	/**
	 * Every tab ever constructed, in construction order. Order matters because
	 * setNavigateToLocation takes the first tab that accepts a location. Nothing in this class
	 * removes entries.
	 */
	private static ArrayList<AbstractTab> allTabs = new ArrayList<AbstractTab>(); 

	/**
	 * Set by makeCurrentTab and returned by getCurrentTab.
	 */
	private static AbstractTab currentTab = null;
	/**
	 * navigateToTab and navigateToTabLocation together form a pending navigation request.
	 * handleGoToTab changes only the location half.
	 */
	private static AbstractTab navigateToTab = null;
	private static Location navigateToTabLocation = null;
	/**
	 * Drawable resource used for the icon; getIconBitmap uses it only when it is above -1 and no
	 * iconImage path is set.
	 */
	public int iconID;
	public String iconImage;

	protected Theme theme;
	protected Location location;
	protected Location cbaRegion;
	
	/**
	 * Created during field initialisation, so it exists before the constructor body runs;
	 * setLocationsListItemAdpater can replace it later.
	 */
	private AbstractItemAdapter locationsListItemAdpater = itemAdapterFactory(App.instance.getDestinationID());

	/**
	 * Subthemes set by setThemeDetails. While this is null, getThemes falls back to
	 * _getRootThemes.
	 */
	private ArrayList<Theme> currentThemes = null; 
	/**
	 * Breadcrumb path that ends with the current theme; null until setThemeDetails runs or after a
	 * reset.
	 */
	private ArrayList<Theme> currentThemeStack = null; 
	/**
	 * Cache filled by getLocations. Clearing it to null forces a rebuild from the current theme.
	 */
	private List<Location> locations;
	
	//============);

	public abstract void startActivity(Activity _activity);

	//============);

	public AbstractTab(JSONObject _ijson, int _iconID) {
		super(_ijson);
		this.iconID = _iconID;
        // The icon path is read only when the app flag is on. "image_path" takes precedence, and
        // "iconImage" is tried only when that is empty.
        if (App.instanceApp.getBoolean("droid.ActivityTopList.iconClient", false)) {
            this.iconImage = ItemJSON.getString(_ijson, "image_path", null);
    		if (StringHelper.isEmpty(this.iconImage)) {
                this.iconImage = ItemJSON.getString(_ijson, "iconImage", null);	
    		}
        }
		// Registration happens in the base constructor, so a subclass instance is in allTabs
		// before its own constructor body has run.
		allTabs.add(this);
	}
	
	/**
	 * Clears navigation state only. The cbaRegion, icon fields and adapter are kept.
	 */
	private void _resetTab() {
		this.currentThemes = null; 
		this.currentThemeStack = null; 
		this.locations = null;
		this.theme = null;
		this.location = null;
	}

	/**
	 * Called by handleGoToTab so that a move to any tab clears theme and location selections on
	 * all tabs, not just the target.
	 */
	private void _resetAllTabs() {
		for (AbstractTab tab : allTabs) {
			tab._resetTab();
		}
	}
	
	//============);
	
	public static AbstractTab createTab(JSONObject _ijson)
	{
		// Returns null for an unknown id, and for a Twitter entry with no user. An "Android-"
		// prefix is stripped first: "Android-SearchTab".substring(8) gives "SearchTab", since the
		// prefix is 8 characters long.
		String type = ItemJSON.getString(_ijson, "id", null);
		AbstractTab result = null;
		
		if (StringHelper.startsWith(type, "Android-")) {
			type = type.substring(8);
		}

		//================);
		
		if (StringHelper.isSame("WelcomeTab", type)) {
			// The first branch that matches wins, so each id builds exactly one tab kind.
			result = tabWelcome = new TabWelcome(_ijson);
		}

		//================);

		else if (StringHelper.isSame("ThemesListingTab", type)) {
			result = tabThemes = new TabThemes(_ijson);
		}
				
		else if (StringHelper.isSame("ThemesTourTab", type)) {
			result = new TabTours(_ijson);
		}

		else if (StringHelper.isSame("ThemesRegionTab", type)) {
			result = tabRegions = new TabRegions(_ijson);
		}

		else if (StringHelper.isSame("ThemesCouponTab", type)) {
			result = tabCoupons = new TabCoupons(_ijson);
		}

		else if (StringHelper.isSame("ThemesCouponsTab", type)) {
			// Both the singular and plural coupon ids build the same TabCoupons and fill the same
			// static field.
			result = tabCoupons = new TabCoupons(_ijson);
		}

		else if (StringHelper.isSame("MobileTab", type)) {
			result = new TabMobile(_ijson);
		}

		else if (StringHelper.isSame("ThemesNamedTab", type)) {
			result = new TabNamed(_ijson);
		}

		else if (StringHelper.isSame("HTMLTab", type)) { 
			result = new TabHTML(_ijson);
		}

		else if (StringHelper.isSame("TwitterTab", type)) {
			// Rewrites the caller's JSON "url" to the user's mobile Twitter page and shows it as
			// an HTML tab. If reading "userid" fails, the failure is logged and null is returned.
			try {
				String user = _ijson.getString("userid");
				if (StringHelper.isNotEmpty(user)) {
					_ijson.put("url", "https://mobile.twitter.com/" + user);
					result = new TabHTML(_ijson); 
				}
				else {
					result = null;
				}
			} catch (JSONException _ex) {
				LogHelper.error(true, null, "unexpected exception creating twitter page", _ex);
				result = null;
			}
		}

		else if (StringHelper.isSame("YouTubeTab", type)) {
			result = new TabYouTube(_ijson); 
		}		

		else if (StringHelper.isSame("VideosTab", type)) {
			result = new TabVideos(_ijson); 
		}		

		else if (StringHelper.isSame("EventsTab", type)) {
			result = tabEvents = new TabEvents(_ijson); 
		}		

		else if (StringHelper.isSame("ThemesEventsTab", type)) {
			result = tabEvents = new TabEvents(_ijson); 
		}		

		else if (StringHelper.isSame("TabNearby", type)) {
			// One entry yields two registered tabs from the same JSON. Only TabNearby is returned;
			// the location variant is reachable through its static field.
			tabNearbyLocation = new TabNearbyLocation(_ijson);
			result = tabNearby  = new TabNearby(_ijson);
		}
		
		else if (StringHelper.isSame("WelcomeTab", type)) {
			result = new TabWelcome(_ijson);
		}
				
		else if (StringHelper.isSame("SMCommentTab", type)) {
			result = tabShare = new TabShare(_ijson); 
		}		

		else if (StringHelper.isSame("SettingsTab", type)) {
			result = tabSettings = new TabSettings(_ijson); 
		}		

		else if (StringHelper.isSame("SearchTab", type)) {
			result = tabSearch = new TabSearch(_ijson); 
		}		
		else if (StringHelper.isSame("FavoritesLocationTab", type)) {
			result = tabFavorites = new TabFavorites(_ijson); 
		}		
		else if (StringHelper.isSame(TabCBARegions.TAB_ID, type)) {
			result = new TabCBARegions(_ijson);
		}		

		else if (StringHelper.isSame("PlaylistTab", type)) {
			result = new TabPlaylist(_ijson); 
		}		
		else if (StringHelper.isSame("PhoneTab", type)) {
			result = new TabPhone(_ijson); 
		}		
		else if (StringHelper.isSame("EMailTab", type)) {
			result = new TabEMail(_ijson); 
		}
		else if (StringHelper.isSame("FeedTab", type)) {
			result = new TabFeed(_ijson); 
		}		

		else if (StringHelper.isSame("CCHTML", type)) {
			result = new TabCCHTML(_ijson); 
		}

		else if (StringHelper.isSame("CCSettings", type)) {
			result = new TabCCSettings(_ijson); 
		}

		else if (StringHelper.isSame("CCSubmit", type)) {
			// Writes group "Submit" into the caller's JSON before construction, so the tab sees
			// that value whatever the configuration said.
			ItemJSON.setString(_ijson, "group", "Submit");
			result = new TabCCSubmit(_ijson); 
		}

		else if (StringHelper.isSame("CCLogin", type)) {
			result = new TabCCLogin(_ijson); 
		}

		else if (StringHelper.isSame("CCFeed", type)) {
			result = new TabCCFeed(_ijson); 
		}

		else if (StringHelper.isSame("HIAnnouncementsTab", type)) {
			result = new TabHIAnnouncements(_ijson); 
		}

		else if (StringHelper.isSame("HIEAnnouncementsTab", type)) {
			result = new TabHIEAnnouncements(_ijson); 
		}

		else if (StringHelper.isSame("HIBusTab", type)) {
			result = new TabHIBus(_ijson); 
		}

		else if (StringHelper.isSame("HIFerryTab", type)) {
			result = new TabHIFerry(_ijson); 
		}

		else if (StringHelper.isSame("HISpecialOffersTab", type)) {
			result = new TabHISpecialOffers(_ijson); 
		}

		else if (StringHelper.isSame("HIEWhatsOnTab", type)) {
			result = new TabHIEWhatsOn(_ijson); 
		}

		else if (StringHelper.isSame("HIEJobsTab", type)) {
			result = new TabHIEJobs(_ijson); 
		}

		else if (StringHelper.isSame("HIWhatsOnTab", type)) {
			result = new TabHIWhatsOn(_ijson); 
		}

		else if (StringHelper.isSame("HIListingsTab", type)) {
			result = new TabHIListings(_ijson); 
		}

		else if (StringHelper.isSame("HIFavouritesTab", type)) {
			result = new TabHIFavourites(_ijson); 
		}

		else if (StringHelper.isSame("HIWebTab", type)) {
			result = new TabHIWeb(_ijson); 
		}

		else if (StringHelper.isSame("HIDetailTab", type)) {
			result = new TabHIDetail(_ijson); 
		}

		else if (StringHelper.isSame("HIMainTransportationTab", type)) {
			result = new TabHIMainTransportation(_ijson); 
		}

		else if (StringHelper.isSame("HIMainSocialMediaTab", type)) {
			result = new TabHIMainSocialMedia(_ijson); 
		}

		else if (StringHelper.isSame("HIMainOptionsTab", type)) {
			result = new TabHIMainOptions(_ijson); 
		}

		else if (StringHelper.isSame("HISearchTab", type)) {
			result = new TabHISearch(_ijson); 
		}

		else if (StringHelper.isSame("HIMapTab", type)) {
			result = new TabHIMap(_ijson); 
		}

		else if (StringHelper.isSame("HIRateTab", type)) {
			result = new TabHIRate(_ijson); 
		}

		else if (StringHelper.isSame("HIFeedbackTab", type)) {
			result = new TabHIFeedback(_ijson); 
		}

		else if (StringHelper.isSame(ActivityHIHome.TAB_ID, type)) {
			result = new TabHIHome(_ijson); 
		}

		else if (StringHelper.isSame("HITakeawayTab", type)) {
			result = new TabHITakeaway(_ijson); 
		}

		else if (StringHelper.isSame(ActivityHIEHome.TAB_ID, type)) {
			result = new TabHIEHome(_ijson); 
		}

		else if (StringHelper.isSame("FKSocialMediaTab", type)) {
			result = new TabFKSocialMedia(_ijson); 
		}

		else if (StringHelper.isSame("FKRegionTab", type)) {
			result = new TabFKRegions(_ijson); 
		}

		else if (StringHelper.isSame("FKToursTab", type)) {
			result = new TabFKTours(_ijson); 
		}

		else if (StringHelper.isSame("FKNewsTab", type)) {
			result = new TabFKNews(_ijson); 
		}

		else if (StringHelper.isSame("FKHomeTab", type)) {
			result = new TabFKHome(_ijson); 
		}

		else if (StringHelper.isSame("FKEventsTab", type)) {
			result = new TabFKEvents(_ijson); 
		}

		else {
			// Unrecognised ids are logged at debug level and leave result null, so callers must
			// skip null tabs.
			LogHelper.debug(false, "unused tab", "id=", type, "title=", ItemJSON.getString(_ijson, "id", null));
		}
		
		//================);
		
		return result;
	}

	//============);

	public boolean needsDB() {
		// Default hook; subclasses that work without the database return false.
		return true;
	}

	//============);

	public void makeCurrentTab() {
		currentTab = this;
        // Drops the location cache so the list is rebuilt the next time this tab is shown.
        _clearLocations();
	}

	//============);

	public static AbstractTab getCurrentTab()
	{
		return currentTab;
	}

	//============);

	public void handleGoToTab() {
		// Passing null also clears any pending navigation location.
		handleGoToTab(null);
	}

	//============);

	public void handleGoToTab(Location _nextLocation) {
		this.currentThemes = null; 
		this.currentThemeStack = null; 
		this.locations = null;
		this.theme = null;
		// This tab is in allTabs too, so the reset also clears this.location, which the four lines
		// above leave alone.
		_resetAllTabs();
		LogHelper.debug(false, this, "handleGoToTab", "_nextLocation=", _nextLocation);
		// Replaces the pending location but leaves navigateToTab as it was.
		navigateToTabLocation = _nextLocation;
	}

	//============);

	public boolean isSearch() {
		return false;
	}

	//============);

	public boolean showUrlAsContent() {
		return false;
	}

	//============);

	public boolean isOK() {
		return true;
	}

	//============);

	public boolean isTour() {
		return false;
	}

	//============);
	
    public @Override String getContent()
    {
    	// A tab has no content, summary, coordinates or distance of its own; these ItemJSON
    	// overrides return null.
    	return null;
    }
    
    //------------);
    
    public @Override String getSummary()
    {
    	return null;
    }

    //------------);
    
    public @Override LL getLL()
    {
    	return null;
    }

    //------------);
    
    public @Override String getDistanceToUserAsString()
    {
    	return null;
    }

	//============);

	public String getNoResultsMessage()
	{
		return "No Results";
	}

	//============);

	public static void setNavigateToTab(AbstractTab _tab)
	{
		// Any previously set navigation location is left in place.
		navigateToTab = _tab;
	}
	
    //============);

	public static void setNavigateToTab(AbstractTab _tab, Location _location)
	{
		navigateToTab = _tab;
		navigateToTabLocation = _location;
	}
	
    //============);

    public static void setNavigateToLocation(String _locationGUID) {
    	// A GUID with no match gives null, which the overload below logs and ignores.
    	Location location = LocationManager.instance().findLocationWithGUID(_locationGUID);
		setNavigateToLocation(location);
    }

    //------------);
    
    public static void setNavigateToLocation(Location _location) {
    	// On null, the earlier navigation target is left unchanged.
    	if (_location == null) {
    		LogHelper.error(AbstractTab.class, "setNavigateToLocation: _location not found / is NULL");
    		return;
    	}
    	// The first registered tab whose hook accepts the location becomes the target. The base
    	// hook always refuses, so only subclasses that override it can match. If none match, only
    	// an error is logged.
    	for (AbstractTab tab : allTabs) {
    		if (tab.isNavigationSupportedForLocation(_location)) {
    			navigateToTab = tab; 
    			navigateToTabLocation = _location;
    			return;
    		}
    	}
    	String s = String.valueOf(_location);
		LogHelper.error(AbstractTab.class, "setNavigateToLocation: location.LTYPE not found. location=" + s);
    }

    //------------);
    
    public boolean isNavigationSupportedForLocation(Location _location) {
    	// Subclasses override this to claim the locations they can display.
    	return false;
    }

    //============);

	public static AbstractTab getNavigateToTab()
	{
		return navigateToTab;
	}

	//============);

	public static Location getNavigateToTabLocation()
	{
		return navigateToTabLocation;
	}

	//============);

	public static boolean hasNavigateToTab()
	{
		// Checks only the tab; a location can be pending without a tab.
		return (navigateToTab != null);
	}

	//============);

	public static void clearNavigateToTab()
	{
		// Clears both halves so a stale location can't follow a later setNavigateToTab(tab).
		navigateToTab = null;
		navigateToTabLocation = null;
	}

  //============);

	public static AbstractItemAdapter itemAdapterFactory(String _destinationID) {
		// The destination id is ignored; every call returns a new ItemAdapterForTab.
		return new ItemAdapterForTab();
	}

	//============);

	public AbstractItemAdapter getLocationsListItemAdpater() {
		return this.locationsListItemAdpater;
	}

	//============);

	public void setLocationsListItemAdpater(AbstractItemAdapter _adapter) {
		this.locationsListItemAdpater = _adapter;
	}

	//============);

	public List<Theme> getThemes()
	{
		// Returns the subthemes from setThemeDetails when present, otherwise the subclass's root
		// themes, which is null in this base class.
		List<Theme> result = this.currentThemes;
		if (result == null) {
			result = this._getRootThemes();
		}
		return result;
	}

	//============);

	public Theme getTheme()
	{
		return this.theme;
	}

	//============);

	public List<Theme> getThemeStack()
	{
		return this.currentThemeStack;
	}

	//============);

	public void setTheme(Theme _theme)
	{
		// Identity comparison: setting the same instance again neither clears the cache nor
		// updates the hint. A change records the new theme's GUID, or null, as the theme hint.
		if (_theme != this.theme) {
			this.theme = _theme;
			this._clearLocations();
			if (_theme != null) {
				Theme.setHintThemeGUID(_theme.getGUID());
			} else {
				Theme.setHintThemeGUID(null);
			}
		}
	}

	//============);

	public void setThemeDetails(Theme _theme, List<Theme> _stack, List<Theme> _subthemes)
	{
		// setTheme runs first so that a changed theme drops the cached locations before the lists
		// are rebuilt.
		LogHelper.debug(true, this, "setThemeDetails", "_theme=", _theme, "_stack=", _stack, "_subthemes=", _subthemes);
		this.setTheme(_theme);
		if (_subthemes != null) {
			// The subthemes are copied into a new list, so later changes to the caller's list
			// don't alter this tab.
			this.currentThemes = new ArrayList<Theme>();
			this.currentThemes.addAll(_subthemes);
		} else {
			this.currentThemes = null; 
		}
		// The stack becomes _stack followed by _theme. For example, stack [A, B] with theme C
		// gives [A, B, C]; if both are null the result is an empty list rather than null.
		this.currentThemeStack = new ArrayList<Theme>();
		if (_stack != null) {
			this.currentThemeStack.addAll(_stack);
		}
		if (_theme != null) {
			this.currentThemeStack.add(_theme);
		}
	}
	
	//============);

	public List<Location> getLocations()
	{
		// The cache is computed once. A null result from _getLocations (no theme) is not cached,
		// so every call retries and the caller gets a new empty list each time.
		if (this.locations == null) {
			this.locations = this._getLocations();
		}
		List<Location> result = this.locations;
		if (result == null) {
			LogHelper.debug(true, this, "getLocations: SANITY ERROR: this.locations == null");
			LogHelper.debug(true, this, "getLocations: Applying Bandaid");
			result = new ArrayList<Location>();
		}
		return result;
	}

	//============);
	
	protected void _clearLocations() {
		// Subclasses call this when their inputs change so the next getLocations rebuilds the
		// list.
		this.locations = null;
	}

	//============);
	
	protected List<Location> _getLocations() {
		// Default source: the current theme's locations. orderLocations runs on every cache miss,
		// before the list is read.
		Theme theme = this.getTheme();
		LogHelper.debug(false, this, "_getLocations", "theme=", theme, "themeStack=", this.currentThemeStack);
		if (theme == null) {
			LogHelper.debug(true, this, "_getLocations: SANITY ERROR: this.theme == null");
			return null;
		}
		theme.orderLocations();
		return theme.getLocations();
	}

	//============);

	public void setLocation(Location _location)
	{
		// Selected location, separate from the cached list; _resetTab clears it.
		this.location = _location;
	}

	//============);

	public Location getLocation()
	{
		return this.location;
	}

	//============);

	public void setCBARegion(Location _cbaRegion)
	{
		// The region survives resets, since neither reset method touches it.
		this.cbaRegion = _cbaRegion;
	}

	//============);

	public Location getCBARegion()
	{
		return this.cbaRegion;
	}

	//============);

	protected List<Theme> _getRootThemes() {
		return null;
	}

	//============);

 	@Override
 	public Object getIconBitmap()
	{
	    // A configured image path takes precedence and is loaded at the configured width.
	    // Otherwise the resource id is decoded, and with neither, null is returned.
	    Object result;
	    if (this.iconImage != null) {
		    AbstractDAB.LoadImageParamaters p = new AbstractDAB.LoadImageParamaters();
		    p.maxWidth = App.instanceApp.getInt("droid.ActivityTopList.iconWidth", -1);
		    result = DAB.instance.loadImage(this.iconImage, p);
	    } else if (this.iconID > -1) {
		    result = BitmapFactory.decodeResource(DAB.context.getResources(), this.iconID);
	    } else {
	        result = null;
	    }
	    return result;
	}

	//============);
	
	protected static class ItemAdapterForTab implements AbstractItemAdapter {

		@Override
		public AbstractItem adaptItem(AbstractItem _item) {
			// Items that aren't Locations pass through unchanged. Locations are wrapped in an
			// ItemGeneric whose summary gets lines built from the location's type.
			if (!(_item instanceof Location)) {
				return _item;
			}
			ItemGeneric result = new ItemGeneric(_item);
			Location location = (Location)_item;
			List<String> lines = new ArrayList<String>();
			String summary = location.getSummary();
			// The summary is cut at a word boundary near 120 characters and its newlines become
			// spaces, so it fills exactly one of the joined lines.
			summary = StringHelper.truncateAtWord(summary, 120);
			summary = summary.replace('\n', ' ');
			result.summary = summary;
			// An event gets its info, plus formatted days when present, then its address, then the
			// summary. Listings and coupons get the address only when the location is accurate,
			// then the summary.
			if (location.isEvent()) {
				String days = location.getEventDays();
				if (StringHelper.isNotEmpty(days)) {
					lines.add(location.getEventInfo() + " (" + DateHelper.formatIsodays(days, true) + ")");
				} 
				else {
					lines.add(location.getEventInfo());
				}
				lines.add(location.getAddressLong());
				lines.add(result.summary);
			} else if (StringHelper.isSame(location.ltype(), "listing")) {
				if (!location.isInaccurate()) {
					lines.add(location.getAddressLong());
				}
				lines.add(result.summary);
			} else if (StringHelper.isSame(location.ltype(), "coupon")) {
				if (!location.isInaccurate()) {
					lines.add(location.getAddressLong());
				}
				lines.add(result.summary);
			} 
			// Replaces the summary set above. For example, an accurate listing yields
			// "address\nsummary". Any other type adds no lines, so the trimmed summary is not
			// kept.
			result.summary = StringHelper.join(lines, "\n");
			return result;
		}
	}

	/**
	 * Wraps each item so the list can ask it for a "_sectionHeader" string and an event-style
	 * summary.
	 */
	protected static class ItemAdapterForEventsTab implements AbstractItemAdapter {

		@Override
		public AbstractItem adaptItem(final AbstractItem _item) {
			return new ItemGeneric(_item) {
				@Override
				public String getString(String _key, String _def) {
					if (!(_item instanceof Location)) {
						return super.getString(_key, _def);
					}
					// Only the "_sectionHeader" key of an event Location is answered from headerd.
					// Every other key, type or non-event falls through to ItemGeneric.
					if (!StringHelper.isSame(_key, "_sectionHeader")) {
						return super.getString(_key, _def);
					}
					Location location = (Location)_item;
					if (!location.isEvent()){
						return super.getString(_key, _def);
					}
					if (headerd == null){
						return super.getString(_key, _def);
					}
					// Events with no entry in the map get null rather than _def; only the first
					// event of each start group has an entry.
					return headerd.get(location.getGUID());
				}
				
				@Override
				public String getSummary() {
					// Unlike ItemAdapterForTab, this summary is not truncated and has no address:
					// it is the event info, with days in brackets when present, then the full
					// summary.
					if (_item instanceof Location) {
						Location location = (Location)_item;
						String days = location.getEventDays();
						if (StringHelper.isNotEmpty(days)) {
							return 		location.getEventInfo() + 
								" (" + 	DateHelper.formatIsodays(days, true) + ")" + 
								"\n" + 	location.getSummary();
						} else {
							return 		location.getEventInfo() + 
								"\n" + 	location.getSummary();
						}
					} else {
						return _item.getSummary();
					}
				}
			};
		}
	}

	// ============);

    public static void commonActivityIntentSetup(Activity _activity, Intent _intent)
    {
		// Uses the given intent, or the activity's own when none is passed. An empty or missing
		// title leaves the activity title unchanged.
		Intent intent = (_intent != null ? _intent : _activity.getIntent());
    	String titleZZZ = intent.getStringExtra(IKEY_TITLE);
    	if (StringHelper.isNotEmpty(titleZZZ)) {
    		titleZZZ = "  " + titleZZZ;
    		_activity.setTitle(titleZZZ);
    	}
    }
    
 // ============);
    
    protected List<Location> getLocationsForEventTheme (Theme _theme) {
    	// Sorting by start puts equal starts next to each other; the header logic below depends on
    	// this, and without it one start could get several headers.
    	_theme.orderLocationsByEventStart();
         List<Location> result = new ArrayList<Location>();
         
         // The shared header map is replaced before the loop, so headers from any earlier theme
         // are dropped. Only the first event of each start gets the start as its header.
         headerd = new HashMap<String, String>();
         String lastStart = null;
         for (Location location : _theme.getLocations()) {
	     	// Expired events are skipped before the comparison, so they get no header and don't
	     	// change lastStart. For example, with starts Mon, Mon (expired), Tue, headers go to
	     	// the first and third GUIDs.
	     	if (location.isExpired()) {
	     		continue;
	     	}
	     	if (!StringHelper.isSame(location.getEventStartFormatted(), lastStart)){
	     		lastStart = location.getEventStartFormatted();
	     		headerd.put(location.getGUID(), lastStart);
	     	}
	    	result.add(location);
         }
         return result;
    }
}
