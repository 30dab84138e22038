/*
 * Builds the transport submenu and launches ActivityHIMain titled Getting Around to show it.
 * getItems returns a fresh list of ten entries in a fixed order. They mix HIDetailTab entries
 * keyed by an untranslated locationTitle, HIWebTab entries with a url and openLinksInBrowser set
 * to 1, the shuttle timetable tab and the ferry tab from TabHIFerry. Two web entries pick their
 * url from DAB.localeLanguage at build time, so only a later call to getItems reflects a locale
 * change.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Translations;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

public class TabHIMainTransportation extends TabHIMain
    {
    static public final String TAB_ID = "HIMainTransportationTab";

    public TabHIMainTransportation(JSONObject options)
        {
        // Resolves to TabHIMain's (JSONObject, int) constructor, as in the sibling menu tabs.
        super(options,R.drawable.top_youtube);
        }

    @SuppressWarnings("unused")
    protected TabHIMainTransportation(JSONObject options, int ix)
        {
        super(options,ix);
        }
    
	@Override
	public void startActivity(Activity sourceActivity) 
	{
		// start this activity
		// -------------------
    	Intent it = new Intent();
    	it.setClass(sourceActivity,ActivityHIMain.class);
    	// Fixed English title; the entries below are translated, but this extra is not.
    	it.putExtra("IKEY_TITLE","Getting Around");
    	// The imagePath option, with null as fallback, goes through StringHelper.unnulled before
    	// it is stored as an extra.
    	it.putExtra("IKEY_IMAGE_PATH",StringHelper.unnulled(getString("imagePath",null)));
		sourceActivity.startActivity(it);
		
		// set current tab	
		makeCurrentTab();
	}

	@Override
	List<AbstractItem> getItems()
		{
		// build options
		// -------------
		List<AbstractItem> items = new ArrayList<>();

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIBusTab");
        	// This translation key differs from the one the shuttle entry in
        	// TabHIMainOptions._section2 uses for the same English text.
        	item.setString("title",Translations.translate("Island Shuttle Timetable","lHIShuttleBusTimetable"));
    		//Island Bus
    	item.setString("imagePath","l/media/black_category_shuttlebus.png");
    	}

    	{
   		ItemJSON item = new ItemJSON();
    	items.add(item);
    	// First detail entry; like the others, its locationTitle is a fixed English string while
    	// its title is translated.
    	item.setString("id","HIDetailTab");
    	item.setString("title", Translations.translate("Free Island Shuttle Information", "lHIFreeShuttleBusInfo"));
       	item.setString("locationTitle","Free Island Shuttle");
   	    item.setString("imagePath","l/media/black_category_shuttlebus.png");
    	}

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	// Links to TabHIFerry through its TAB_ID constant; that tab's startActivity opens
    	// ActivityHIFerry.
    	item.setString("id",TabHIFerry.TAB_ID);
    		//Ferry Schedule
    	item.setString("title", Translations.translate("Ferry Timetable", "lHIFerrySchedule"));
       	item.setString("imagePath","l/media/black_category_ferry.png");
    		//Ferry Timetable
    	}
    	
    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIDetailTab");
    	item.setString("title", Translations.translate("Ferry Information", "lHIFerryInformation"));
       	item.setString("locationTitle", "Ferry Information");
               	item.setString("imagePath","l/media/black_category_ferry.png");
    	}

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIDetailTab");
    	item.setString("title",Translations.translate("Buggy Hire","lHIBuggyHire"));
       	item.setString("locationTitle","Buggy Hire");
    	item.setString("imagePath","l/media/black_category_buggy.png");
    		//Buggy Hire
    	}

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIWebTab");
    	item.setString("title",Translations.translate("Airport Arrival and Departures", "lHIAirportArrivalsAndDepartures"));
    		//Airport Arrivals and Departures
    	item.setString("imagePath","l/media/black_category_plane.png");
    	// The flag is set before the url; the nested block below then adds the url chosen by
    	// locale.
    	item.setInt("openLinksInBrowser", 1);
    	{
       		// Checked with StringHelper.isSame: jp selects the path under the jp segment, zh the
       		// one under chs, and any other value, en included, the unprefixed default.
       		String lang = DAB.localeLanguage();
       		if (StringHelper.isSame(lang, "jp")) {
           		item.setString("url", "https://www.resort.example/jp/airport/arrivals-and-departures");
           	} else if (StringHelper.isSame(lang, "zh")) {
           		item.setString("url", "https://www.resort.example/chs/airport/arrivals-and-departures");
           	} else {
           		item.setString("url", "https://www.resort.example/airport/arrivals-and-departures");
           	}
    	}
    	}

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIDetailTab");
    	item.setString("title",Translations.translate("Great Barrier Reef Airport", "lHIGreatBarrierReefAirport"));
       	item.setString("locationTitle","Great Barrier Reef Airport");
    	item.setString("imagePath","l/media/black_category_plane.png");
    	}

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIDetailTab");
    	item.setString("title",Translations.translate("Example Resort Marina", "lHIHamiltonIslandMarina"));
       	item.setString("locationTitle","Hamilton Island Marina");
    	item.setString("imagePath","l/media/black_category_boating.png");
    	}
    	
    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIWebTab");
    		//Self-Guided Tours
    	item.setString("title",Translations.translate("Self Guided Tours", "lHISelfGuidedTours"));
       	// A web entry here, whereas TabHIMainOptions._section2 lists Self Guided Tours as a
       	// TabHIListings theme.
       	item.setString("imagePath","l/media/black_audiotours.png");
       	item.setInt("openLinksInBrowser", 1);
       	{
       		// Same three-way choice as the airport entry; for zh, the url again uses the chs
       		// segment.
       		String lang = DAB.localeLanguage();
       		if (StringHelper.isSame(lang, "jp")) {
           		item.setString("url", "https://www.resort.example/jp/nature-and-wildlife/Bushwalking");
           	} else if (StringHelper.isSame(lang, "zh")) {
           		item.setString("url", "https://www.resort.example/chs/nature-and-wildlife/Bushwalking");
           	} else {
           		item.setString("url", "https://www.resort.example/nature-and-wildlife/bushwalking");
           	}
    	}
    	}
    	
    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIDetailTab");
    		//Resort Link
    	item.setString("title",Translations.translate("Resort Link", "lHIResortLink"));
       	item.setString("locationTitle","Resort Link");
    	// Last entry; the list holds ten items whatever the locale, since the locale changes only
    	// urls.
    	item.setString("imagePath","l/media/black_compass.png");
    	}
	    return items;
    	}
    
	@Override
	public boolean isOK() {
		return true;
	}	

	@Override
	public boolean needsDB()
	    {
	    return true;
	    }

    }
