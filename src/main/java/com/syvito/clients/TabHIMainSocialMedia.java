/*
 * Builds the social-media submenu and launches ActivityHIMain titled Social Media to show it.
 * getItems returns a fresh list of three web entries, each with id HIWebTab, a translated title,
 * an icon path and a profile url. Unlike some web entries in the main menu, none of them sets
 * openLinksInBrowser.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Translations;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

public class TabHIMainSocialMedia extends TabHIMain
    {
    static public final String TAB_ID = "HIMainSocialMediaTab";

    public TabHIMainSocialMedia(JSONObject options)
        {
        super(options,R.drawable.top_youtube);
        }

    @SuppressWarnings("unused")
    protected TabHIMainSocialMedia(JSONObject options, int ix)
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
    	// Fixed, untranslated title for the launched screen.
    	it.putExtra("IKEY_TITLE","Social Media");
    	// Same image-path handling as the other menu tabs: read with null fallback, then passed
    	// through StringHelper.unnulled.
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
    	// Keys are set after the add; the list holds this same object, so they are visible through
    	// it.
    	items.add(item);
    	item.setString("id","HIWebTab");
    		//Facebook
    	item.setString("title",Translations.translate("Facebook","lFacbook"));
    
    	item.setString("imagePath","l/media/black_facebook.png");
    	item.setString("url","http://www.facebook.com/exampleresort");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIWebTab");
    		//Twitter
    	item.setString("title",Translations.translate("Twitter","lTwitter"));
    		
    	item.setString("imagePath","l/media/black_twitter.png");
    	item.setString("url","http://twitter.com/exampleresort");
    	}
    	{
    	ItemJSON item = new ItemJSON();
    	items.add(item);
    	item.setString("id","HIWebTab");	
    		//Instagram
    	item.setString("title",Translations.translate("Instagram","lInstagram"));

    	item.setString("imagePath","l/media/black_instagram.png");
    	item.setString("url","http://instagram.com/exampleresort");
    	}
    	// Always three entries, in the order they were added.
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
