/*
 * Shows the locations of one theme as a tappable list, choosing the theme by the GUID in the
 * IKEY_THEME_GUID intent extra and opening a listing when a row is tapped. onCreate binds the
 * views, then _configureData resolves the theme and fills locations, and only afterwards does
 * _configureUI wrap that same list in an ITTAdapter. The order matters because the UI step stops
 * early while locations or theme is null. Because the adapter holds the list,
 * onPostLocationUpdated rebuilds it in place and only notifies the adapter. When a position is
 * available, each row's summary carries its distance label.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.LocationJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ActivityHITours extends AbstractActivityHIDrawerBasic
{
    public View uiView;

    public ListView uiListView;
    
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;
    
    public String guid;
	Theme theme;
	/**
	 * Rows handed to the adapter; stays null when the theme lookup fails, which makes isOK return
	 * false and stops _configureUI before any adapter exists.
	 */
	List<Location> locations;

    @Override
    public void onCreate(Bundle _savedInstanceState)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        
        super.onCreate(_savedInstanceState);

        AbstractTab.commonActivityIntentSetup(this, getIntent());
        
        setContentView(R.layout.hi_wrapper_list);

        // Views are bound and handlers hooked up before _configureUI reads uiListView, uiNavTitle
        // and uiNavIcon.
        UIHelper.bindViews(this);

        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        _configureData();
        _configureUI();
        
        _configureDrawerData();
        _configureDrawerUI();
        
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
    }
    
    @Override
    protected void onDestroy() 
    {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        // Runs after super.onDestroy and pairs with the PostHelper.onCreate call made at the end
        // of onCreate.
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _savedInstanceState) 
    {
        super.onSaveInstanceState(_savedInstanceState);
        UIBundleHelper.saveActivityStateToBundle(this, _savedInstanceState);
    }
    
    @Override
    protected boolean isOK()
    {
    	// Valid only when guid, theme and locations are all set; the first missing one is logged
    	// and ends the check.
    	if(null == guid)
    	{
            LogHelper.error(true, this, "isOK", "guid == null");
    		return false;
    	}
    	
    	if(null == theme)
    	{
            LogHelper.error(true, this, "isOK", "theme == null");
    		return false;
    	}
    	
    	if(null == locations)
    	{
            LogHelper.error(true, this, "isOK", "locations == null");
    		return false;
    	}
        
        return true;
    }
    
    public void uiListView_onItemClick(ListView _listView, Object _item)
    {
        LogHelper.debug(true, this, "uiListView_onItemClick", 
        		"CLICKED", 
        		"_listView=", _listView, 
        		"_item=", _item);
            
        // Rows are the LocationJSON copies built by _rebuild_locations; any other item type is
        // only logged and nothing opens.
        if(_item instanceof Location)
        {
            Location location = (Location) _item;
            HIHelper.goListing(this, location, false);
        }
        else
        {
            LogHelper.error(true, this, "uiListView_onItemClick", 
            		"unexpected type for _item", 
            		"class=", _item.getClass());
        }
    }
    
    protected void _configureData()
    {
    	guid = getIntent().getStringExtra("IKEY_THEME_GUID");
    	// A missing GUID is only logged, and execution still goes on to the theme lookup.
    	if(null == guid)
    	{
            LogHelper.error(true, this, "onCreate", 
            		"this should never happen - almost certainly a programming error", 
            		"IKEY_THEME_GUID=", guid);
    	}
    	
    	theme = HIHelper.getThemeByGUID(guid);
	    // Without a theme no list is built, so locations stays null and _configureUI will stop
	    // early.
	    if(null == theme)
	    {
	        LogHelper.error(true, this, "getTheme", 
	        		"UNEXPECTED MISSING THEME");
	        return;
	    }
	    
        DAB.analyticsTrackTheme(theme);
	    
		_rebuild_locations();
    }
    
    /**
     * Refills locations with LocationJSON copies. The summary and section headers
     * are set on the copies rather than on the theme's own objects.
     */
    void _rebuild_locations()
    {
	    LL ll = LL.getUserLocation();
	    
	    // Refilled in place, because the list adapter keeps this list.
	    if(null == locations) locations = new ArrayList<Location>(); else locations.clear();
	    for(Location location_ : HIHelper.getLocationsForTheme(theme))
	    {
	        // Only LocationDB entries are listed; other kinds of Location are dropped.
	        if(!(location_ instanceof LocationDB))
	        {
	            continue;
	        }
	        
	        LocationJSON copy;
	        try
	        {
	            // A source whose getD() data fails to parse is left out of the list instead of
	            // aborting the whole rebuild.
	            copy = new LocationJSON(location_.getD());
	        }
	        catch(JSONException e)
	        {
	            // NBD
	            continue;
	        }
	        
	        // The summary is always reset: it is cleared to null when there is no position or no
	        // computable distance, and otherwise holds the metric distance text. The adapter shows
	        // that text because its distance column is hidden.
	        if(null == ll)
	        {
	            copy.setString("summary", null);
	        }
	        else
	        {
	            copy.updateDistanceUser();
	            if(!copy.hasDistanceToUser())
	            {
	                copy.setString("summary", null);
	            }
	            else
	            {
	                String label = NumberHelper.distanceAsMetric(copy.getDistanceToUser());
	                copy.setString("summary", label);
	            }
	        }
	        
	        locations.add(copy);
	    }
	    
	    final String lHIAudioTourStops =
	            Translations.translate(
	            		"Stops", 
	            		"lHIAudioTourStops");
	    
	    final String lHIAudioTourClosestStop =
	            Translations.translate(
	            		"Closest Stop", 
	            		"lHIAudioTourClosestStop");
	    
        // An empty list skips sorting and headers entirely, which leaves the adapter's no-results
        // message to show.
        if(locations.size() != 0)
        {
	        if(null == ll)
	        {
	            LocationHelper.sortSortTitle(locations);
	        }
	        else
	        {
	            // With a position, the nearest stop is duplicated into a leading Closest Stop
	            // section ahead of the title-sorted Stops section. Example with Alpha at 500 m and
	            // Beta at 100 m: the distance sort puts Beta first and its copy gets the Closest
	            // Stop header. The title sort then gives Alpha, Beta, and Alpha gets the Stops
	            // header. Inserting the copy yields Beta, Alpha, Beta.
	            LocationHelper.sortByDistanceTitle(locations);
	            
	            // special first section with only the nearest stop
	            try
	            {
	                LocationJSON nearestLocation = (LocationJSON)locations.get(0);
	                // A second copy is needed because the nearest entry also stays in the main
	                // list, and the two rows carry different headers.
	                LocationJSON newHead = new LocationJSON(new JSONObject(nearestLocation.getD()));
	                newHead.setSectionHeader(lHIAudioTourClosestStop);
	                
	                // The title sort must come after the nearest entry is taken and before oldHead
	                // is chosen, since oldHead has to be the first stop by title.
	                LocationHelper.sortSortTitle(locations);
	                
	                LocationJSON oldHead = (LocationJSON)locations.get(0);
	                oldHead.setSectionHeader(lHIAudioTourStops);
	                
	                locations.add(0, newHead);
	            }
	            catch(JSONException e)
	            {
	                // should never happen
	            }
	        }
        }
    }
    
    protected void _configureUI()
    {
        HIHelper.setupBackgroundView(
            this,
            uiView);

        if(null == uiListView)
        {
            LogHelper.error(true, this, "_configureUI", 
            		"unexpected uiListView=null");
            return;
        }

        if(locations == null)
        {
            LogHelper.error(true, this, "_configureUI", 
            		"unexpected locations=null");
            return;
        }

        if(theme == null)
        {
            LogHelper.error(true, this, "_configureUI", 
            		"unexpected theme=null");
            return;
        }
        
	    listViewAdapter =
	        new ITTAdapter(
	            R.layout.hi_item, 
	            this, 
	            locations, 
	            null);

	    // The distance column is hidden because _rebuild_locations already puts the distance text
	    // into each row's summary, which stays visible.
	    StandardGraphics graphics = new StandardGraphics();
	    graphics.setIconHidden(false);
	    graphics.setSummaryHidden(false);
	    graphics.setDistanceHidden(true);
	    graphics.setStyled(false);
	    listViewAdapter.setStandardGraphics(graphics);
	
	    HIHolder holder = new HIHolder();
	    // The theme's icon becomes the holder's default icon for the rows.
	    holder.setDefaultIcon(HIHelper.iconForItem(theme));
	    listViewAdapter.setStandardHolder(holder);
	    
	    listViewAdapter.setNoResultsMessage(
    		Translations.translate(
    				"No listings",
    				"lItemsNoListings"));
	
	    uiListView.setAdapter(listViewAdapter);
	    
        HIHelper.setNavTitle(
            this, 
            uiNavTitle, 
            theme);
        
        HIHelper.setNavIcon(
            this, 
            uiNavIcon, 
            theme);
    }
    
    /**
     * Null until _configureUI gets past its checks, which is why onPostLocationUpdated tests it
     * before notifying.
     */
    private ITTAdapter listViewAdapter;

    public void onPostLocationUpdated(Intent data)
    {
        LogHelper.debug(true, this, "onPostLocationUpdated");

        // Recomputes distances, summaries and the closest-stop section for the new position, then
        // the adapter redraws from the same list object.
        _rebuild_locations();

        if(null != listViewAdapter)
        {
            listViewAdapter.notifyDataSetChanged();
        }
    }
    
    static boolean isAudioTours = false;
}
