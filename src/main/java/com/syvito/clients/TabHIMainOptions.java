/*
 * Builds the main options menu and launches ActivityHIMain to show it. getItems assembles the list
 * from _section1 followed by _section3 and leaves _section2 out. Each entry is an ItemJSON whose
 * id names the tab to open; its other keys carry a translated title, an image path and, where
 * needed, a theme, url, locationTitle or openLinksInBrowser flag. The first entry of each included
 * section also carries a _sectionHeader string.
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

/**
 * Concrete main-menu tab whose list mixes web, detail, listing and tab-link entries.
 */
public class TabHIMainOptions extends TabHIMain
    {
    static public final String TAB_ID = "HIMainOptionsTab";


    public TabHIMainOptions(JSONObject options)
        {
        // The drawable id is an int, so this call resolves to TabHIMain's protected (JSONObject,
        // int) constructor rather than its one-argument one.
        super(options,R.drawable.top_youtube);
        }

    @SuppressWarnings("unused")
    protected TabHIMainOptions(JSONObject options, int ix)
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
    	// The title extra is a fixed string and is not translated, unlike the entry titles.
    	it.putExtra("IKEY_TITLE","Example Resort");
    	// The imagePath option is read with null as fallback and passed through
    	// StringHelper.unnulled before it is stored as an extra.
    	it.putExtra("IKEY_IMAGE_PATH",StringHelper.unnulled(getString("imagePath",null)));
		sourceActivity.startActivity(it);
		
		// set current tab	
		makeCurrentTab();
	}

	/**
	 * Returns a new list on every call: 4 entries from _section1, then 11 from _section3, plus the
	 * rating entry when the locale check passes, for 15 or 16 in all.
	 */
	@Override
	List<AbstractItem> getItems()
		{
 		// build options
		// -------------
		List<AbstractItem> items = new ArrayList<>();
		// The order of these calls sets the order of the returned list, so the quick links always
		// come before the More group.
		_section1(items);
		_section3(items);
		return items;
		}
    
   
	void _section1(List<AbstractItem> items)
	    {
	 	// build options
		// -------------
    	{
    	ItemJSON item = new ItemJSON();
    	// The item is added before its keys are set; the list holds this same object, so the later
    	// setString calls still show through it.
    	items.add(item);
    	item.setString("id","HIMainTab");
    	item.setString("title", Translations.translate("Home","lHIHome"));
    	item.setString("title",Translations.translate("Home","lHIHome"));
    	// Header text for the quick-links group, set on its first entry only.
    	item.setString("_sectionHeader",Translations.translate("Quicklinks","lHIQuickLinks"));
    	item.setString("imagePath","l/media/footer2019_home_black@2x.png");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HISearchTab");
    	item.setString("title",Translations.translate("Search","lHISearch"));
    		//Search
    	item.setString("imagePath","l/media/footer2019_search_black@2x.png");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	// Uses TabHIMap's constant, while the other quick links give their tab ids as literal
    	// strings.
    	item.setString("id",TabHIMap.TAB_ID);
    	item.setString("title",Translations.translate("Map","lHIMap"));
    		//Map
    	item.setString("imagePath","l/media/footer2019_map_black@2x.png");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIWhatsOnTab");
    	item.setString("title",Translations.translate("What's On","lHIWhatsOn")); 
    		//What's On
    	item.setString("imagePath","l/media/black_icon_calendar.png");
    	}
	    }

	// category entries; not included by getItems()
	void _section2(List<AbstractItem> items)
	    {
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	// Listing entries share TabHIListings' id and differ only by the theme string, which
    	// matches the key TabHIListings.getTheme reads.
    	item.setString("id",TabHIListings.TAB_ID);
    	item.setString("title",Translations.translate("Sleep","lHISleep"));
    	item.setString("theme","Sleep");
    	// Header text for the categories group, placed on its first entry as in the other
    	// sections.
    	item.setString("_sectionHeader",Translations.translate("Categories","lHICategories"));
    	item.setString("imagePath","l/media/black_stay.png");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id",TabHIListings.TAB_ID);
    	item.setString("title",Translations.translate("Play","lHIPlay"));
    	item.setString("theme","Play");
    	item.setString("imagePath","l/media/black_kayak.png");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id",TabHIListings.TAB_ID);
    	item.setString("title",Translations.translate("Food and Wine","lHIFoodAndWine"));
    	item.setString("theme","Food and Wine");
    	item.setString("imagePath","l/media/black_summercocktail.png");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	// Points at TabHIMainTransportation's id, whose getItems builds the transport entries.
    	item.setString("id",TabHIMainTransportation.TAB_ID);
    	item.setString("title",Translations.translate("Getting Around","lHIGettingAround"));
    	item.setString("imagePath","l/media/black_golfbuggy.png");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIBusTab");
    	item.setString("title",Translations.translate("Island Shuttle Timetable","lHIBusSchedule"));
    	item.setString("imagePath","l/media/black_category_shuttlebus.png");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id",TabHIListings.TAB_ID);
    	item.setString("title",Translations.translate("Points of Interest","lHIPointsOfInterest"));
    	item.setString("theme","Points of Interest");
    	item.setString("imagePath","l/media/black_palmtree.png");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id",TabHIListings.TAB_ID);
    	item.setString("title",Translations.translate("Self Guided Tours","lHISelfGuidedTours"));
    	item.setString("theme","Self Guided Tours");
    	item.setString("imagePath","l/media/black_audiotours.png");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	// The same weather entry appears at the start of _section3, where it also carries the More
    	// header.
    	item.setString("id","HIWebTab");
    	item.setString("title",Translations.translate("Weather","lHIWeather"));
    	item.setString("url","http://mobile.app-vendor.example/weather/");
    	item.setString("imagePath","l/media/black_category_weather.png");
    	}
	    }

	void _section3(List<AbstractItem> items)
	    {
    	{
	   	// Opens the More group: besides the web entry keys, it carries the _sectionHeader.
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIWebTab");
    	item.setString("title",Translations.translate("Weather","lHIWeather"));
    	item.setString("url","http://mobile.app-vendor.example/weather/");
    	item.setString("imagePath","l/media/black_category_weather.png");
    		//Weather
    	item.setString("_sectionHeader", Translations.translate("More…","lHIMoreChoices"));
    	}
       	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HISpecialOffersTab");
    	item.setString("title",Translations.translate("Special Offers","lHISpecialOffers"));
    		//Promotions
    	item.setString("imagePath","l/media/black_specials.png");
    	}
   	    {
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIAnnouncementsTab");
    	item.setString("title",Translations.translate("Announcements","lHIAnnouncements"));
    	item.setString("imagePath","l/media/black_section_star.png");
    	}
    	
    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	// HIDetailTab entries name their target with locationTitle, a fixed untranslated string,
    	// while the title shown is translated.
    	item.setString("id","HIDetailTab");
    	item.setString("title",Translations.translate("About this App","lHIAboutThisApp"));
   	    item.setString("locationTitle","About Hamilton Island");
       	item.setString("imagePath","l/media/black_section_info.png");
    	}

        {
        ItemJSON item = new ItemJSON();
        items.add(item);
        item.setString("id","HIFavouritesTab");
        item.setString("title",Translations.translate("Favourites","lHIFavourites"));
        item.setString("imagePath","l/media/black_section_heart.png");
        }

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	// Emergency information reuses HIDetailTab; its locationTitle equals the English title.
    	item.setString("id","HIDetailTab");
    	item.setString("title",Translations.translate("Emergency Information","lHIEmergencyInformation"));
       	item.setString("locationTitle","Emergency Information");
               	item.setString("imagePath","l/media/black_category_medical.png");
    	//Emergency Info
    	}

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIWebTab");
    	item.setString("title",Translations.translate("Sustainability","lHISustainability"));
       	item.setString("url","https://www.resort.example/destination/sustainability");
           	item.setString("imagePath","l/media/black_section_sustainability.png");
           	// In this section every web entry except weather sets openLinksInBrowser, as the int 1
           	// and not as a string.
           	item.setInt("openLinksInBrowser", 1);
    	}

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIWebTab");
    		//Lost Property
    	item.setString("title",Translations.translate("Lost Property","lHILostProperty"));
       	item.setString("url","https://www.resort.example/lost-property");
           	item.setString("imagePath","l/media/black_section_lost.png");
           	item.setInt("openLinksInBrowser", 1);
    	}

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	// The feedback entry carries no url or locationTitle, only the tab id, title and icon.
    	item.setString("id","HIFeedbackTab");
    		//Feedback
    	item.setString("title",Translations.translate("Report a Problem with this App","lHIReportProblem"));
    		//Report Problem
       	item.setString("imagePath","l/media/black_feedback.png");
    	}

        // ONLY display this in English
        if (StringHelper.isSame(DAB.localeLanguage(), "en")) {
            ItemJSON item = new ItemJSON();
            items.add(item);
            // Sits between feedback and privacy, so in any other locale the list is one shorter
            // and the later entries move up by one.
            item.setString("id", TabHIRate.TAB_ID);
            item.setString("title", Translations.translate("Rate this app on the App Store", "lHIRateThisApp"));
            item.setString("imagePath", "l/media/glyphicons_thumbs_up.png");
        }

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	// The privacy and terms entries use the same icon as About this App.
    	item.setString("id","HIWebTab");
    		//Privacy Policy
    	item.setString("title",Translations.translate("Privacy Policy","lHIPrivacyPolicy"));
      	item.setString("url","https://www.resort.example/privacy-policy");
          	item.setString("imagePath","l/media/black_section_info.png");
          	item.setInt("openLinksInBrowser", 1);
    	}

    	{
	   	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIWebTab");
    		//Terms of Use
    	item.setString("title",Translations.translate("Terms of Use","lHITermsOfUse"));
       	item.setString("url","https://www.resort.example/terms-of-use");
           	item.setString("imagePath","l/media/black_section_info.png");
           	item.setInt("openLinksInBrowser", 1);
    	}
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
