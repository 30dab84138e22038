/*
 * Staff options menu. It opens ActivityHIMain under a fixed title and replaces the inherited
 * getItems with a fixed list of five entries. Each entry is an ItemJSON whose id holds a tab ID
 * string, such as TabHIBus.TAB_ID, together with a translated title and an icon path.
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

public class TabHIEOptions extends TabHIMain
	{
	
	public static final String TAB_ID = "HIEMainOptionsTab";

	protected TabHIEOptions(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabHIEOptions(JSONObject jsonx)
		{
		super(jsonx,R.drawable.top_youtube);
		}

	@Override
	public boolean isOK()
		{
		return (true);
		}

	
	@Override
	public boolean needsDB()
		{
		return (true);
		}

	@Override
	public void startActivity(Activity A)
		{
		Intent intent = new Intent();
		intent.setClass(A, ActivityHIMain.class);
		// The title is fixed here rather than read from the tab's configuration.
		intent.putExtra("IKEY_TITLE", "HIE Staff App");
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(new String[] { getString("imagePath", null) }));
		A.startActivity(intent);
		this.makeCurrentTab();
		}
	
	@Override
	List<AbstractItem> getItems()
	{
		// A new list is built on each call, so changes to a returned list do not carry over;
		// entries keep the order in which they are added.
		List<AbstractItem> list = new ArrayList<AbstractItem>();
		
		ItemJSON item = null;
		
		item = new ItemJSON();
		// Each item is added before its fields are set, which works because the list holds the
		// same object that is changed afterward.
		list.add(item);
		item.setString("id", "HIEMainTab");
		item.setString("title",Translations.translate("Home",		"lHIHome"));
		// Only this first entry gets a _sectionHeader value.
		item.setString("_sectionHeader", Translations.translate("Quicklinks",	"lHIQuickLinks"));
		item.setString("imagePath", "l/media/black_compass.png");

		item = new ItemJSON();
		list.add(item);
		item.setString("id", "HISearchTab");
		item.setString("title",Translations.translate("Search",	"lHISearch"));
		item.setString("imagePath", "l/media/black_category_default.png");
				
		item = new ItemJSON();
		list.add(item);
		item.setString("id", "HIEWhatsOnTab");
		item.setString("title",Translations.translate("What's On",		"lHIWhatsOn"));
		item.setString("imagePath", "l/media/black_icon_calendar.png");
		
		
		item = new ItemJSON();
		list.add(item);
		// This id is taken from TabHIBus.TAB_ID rather than a literal, so it follows that constant
		// if it changes.
		item.setString("id", 	  TabHIBus.TAB_ID);
		item.setString("title",Translations.translate("Island Shuttle Timetable", "lHIBusSchedule"));
		item.setString("imagePath", "l/media/black_category_shuttlebus.png");
		
		item = new ItemJSON();
		list.add(item);
		item.setString("id", 	  "HIWebTab");
		item.setString("title",Translations.translate("Weather",	"lHIWeather"));
		// Only the weather entry carries a url field.
		item.setString("url",	  "http://resort-app.example/weather/");
		item.setString("imagePath", "l/media/black_category_weather.png");

		
		return(list);
	}
	}
