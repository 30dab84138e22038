/*
 * Builds the home screen as a fixed list of menu entries, each an ItemJSON whose "id" picks what a
 * tap opens, shown through an ITTAdapter. onCreate creates DAB and DABLL before the superclass
 * runs. It then builds the list data, then the list and drawer UI, then restores saved state and
 * registers with PostHelper. onPostVersionAvailable only sets the static flag show_new_version,
 * and the next onResume shows the download dialog through checkShowNewVersion. onPostDatabaseReady
 * reloads the banner image, which may have been missing when the UI was first built.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.MyFirebaseMessagingService;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIEHome extends AbstractActivityHIDrawerBasic
{
	public static String TAB_ID = "HIEMainTab";

	//////////////////////////////////////////////////////////////////////

	protected List<AbstractItem> items;

	private ITTAdapter listViewAdapter;

	private TabHIMain tab;

	//////////////////////////////////////////////////////////////////////

	public ListView uiListView;
	public ImageView uiBannerImageView;

	/**
	 * Title and icon are set in _configureUI, the title from the launching Intent's IKEY_TITLE
	 * extra.
	 */
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public View uiNavView;

	public View uiView;

	//////////////////////////////////////////////////////////////////////
	// called by framework

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Created before super.onCreate runs, so they exist for the superclass and for every step
		// below.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(savedInstanceState);

		// The layout must be set before bindViews and the hookup calls, which work on the views it
		// inflates.
		this.setContentView(R.layout.hie_wrapper_home);

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// Data comes first: _configureUI builds the adapter from items and only logs an error if
		// items is still null.
		this._configureData();
		this._configureUI();

		this._configureDrawerData();
		this._configureDrawerUI();

		// State is restored after the UI is built, so it is applied to views that already exist.
		UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);

		PostHelper.onCreate(this);
	}

	//////////////////////////////////////////////////////////////////////
	// called by framework

	@Override
	protected void onPause()
	{
		LogHelper.debug(true, this, "onPause", "called");

		super.onPause();
	}

	//////////////////////////////////////////////////////////////////////
	// called by framework

	@Override
	protected void onResume()
	{
		LogHelper.debug(true, this, "onResume", "called");

		super.onResume();

		// Each resume asks AbstractDAB to recheck for updates, shows the new-version dialog if a
		// newer version was flagged, then hands this activity to displayPushMessage.
		AbstractDAB.recheckForUpdates();

		checkShowNewVersion();
		MyFirebaseMessagingService.displayPushMessage(this);
	}

	//////////////////////////////////////////////////////////////////////
	// called by framework

	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");

		System.gc();

		super.onDestroy();

		// Pairs with PostHelper.onCreate in onCreate and runs after super.onDestroy.
		PostHelper.onDestroy(this);
	}

	//////////////////////////////////////////////////////////////////////

	public void onPostPushMessage(Intent req)
	{
		// Forwards the received Intent to MyFirebaseMessagingService for display on this screen.
		MyFirebaseMessagingService.displayPushMessage(this, req);
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Superclass state is saved first, then UIBundleHelper adds this activity's own state,
		// which onCreate reads back with restoreActivityStateFromBundle.
		UIBundleHelper.saveActivityStateToBundle(this, outState);
	}

	//////////////////////////////////////////////////////////////////////

	static boolean show_new_version = false;

	//////////////////////////////////////////////////////////////////////

	static boolean version_once = false;

	//////////////////////////////////////////////////////////////////////

	private void checkShowNewVersion()
	{
		// The flag is static, so it outlives any one activity instance. It is set only by
		// onPostVersionAvailable and cleared here before the dialog is built, so each flag raise
		// shows the dialog at most once.
		if(show_new_version == false)
		{ return; }

		LogHelper.marker(true);
		LogHelper.debug(true, this, "checkShowNewVersion");
		LogHelper.marker(true);

		show_new_version = false;

		AlertDialog dialog = new AlertDialog.Builder(this).create();

		dialog.setTitle("New Version");

		dialog.setMessage("A new version of the Staff App is available");

		// The OK handler is empty because an AlertDialog button click dismisses the dialog by
		// itself.
		dialog.setButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// just close the dialog box
				}
			}
		);

		// setButton2 fills the dialog's second (negative) button slot with Download.
		dialog.setButton2("Download", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Opens the download page outside the app through HIHelper.goExternalWeb.
					HIHelper.goExternalWeb(ActivityHIEHome.this, "http://www.resort.example/staff-app");
				} // onClick
			}
		);

		dialog.show();
	}

	//////////////////////////////////////////////////////////////////////

	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		// _configureData builds only ItemJSON entries, so any other type is logged and ignored.
		if(_item instanceof ItemJSON == false)
		{ LogHelper.error(true, this, "unexpected item type", "_item=", _item); return; }
		ItemJSON item = (ItemJSON)_item;

		String item_id = item.getString("id", null);

		// Feedback has no tab to open, so it is matched by id before tab creation and handled
		// directly.
		if(StringHelper.isSame(item_id, "HIEFeedback"))
		{
			HIHelper.sendStaffAppFeedback(this);
			return;
		}

		// Other entries hand their data, with id, title and any url, to AbstractTab.createTab. A
		// null result shows a toast instead of opening anything.
		AbstractTab tab = AbstractTab.createTab(item.getD());

		if(tab == null)
		{ UIHelper.showMinorIssueToast(this, "sorry - could not show this"); return; }

		tab.startActivity(this);
	}

	//////////////////////////////////////////////////////////////////////

	protected void _configureData()
	{
		// The guard keeps the list built once per instance. A second call, for example after a
		// restore, leaves it unchanged.
		if(items != null)
		{ return; }

		// There are eleven entries in the order added. Five share the id HIWebTab and differ only
		// by title, url and openLinksInBrowser.
		items = new ArrayList<>();

		// what's on

		{
			ItemJSON item = new ItemJSON();
			items.add(item);

			item.setString("id", "HIEWhatsOnTab");
			// Translations.translate takes default text and a key. Entries that skip it, such as
			// Announcements and Map, always show fixed English titles.
			item.setString("title", Translations.translate("What's On", "lHIEWhatsOn"));
		}

		// bus

		{
			ItemJSON item = new ItemJSON();
			items.add(item);

			item.setString("id", "HIBusTab");
			item.setString("title", Translations.translate("Today\u2019s Island Shuttle Timetable", "lHIFreeIslandShuttleInfo"));
		}

		// ferry

		{
			ItemJSON item = new ItemJSON();
			items.add(item);

			item.setString("id", "HIFerryTab");
			item.setString("title", Translations.translate("Today\u2019s Ferry Timetable", "lHIFerrySchedule"));
		}

		// airport arrivals

		{
			ItemJSON item = new ItemJSON();
			items.add(item);

			item.setString("id", "HIWebTab");
			item.setString("title", Translations.translate("Airport Arrival and Departures", "lHIAirportArrivalsAndDepartures"));
			// openLinksInBrowser is set to 1 here and on the vacancies entry only.
			item.setInt("openLinksInBrowser", 1);

			// The url follows the locale language: "jp" and "zh" each get their own page, and any
			// other value, for example "fr", gets the default page.
			String _locale = DAB.localeLanguage();

			if(StringHelper.isSame(_locale, "jp"))
			{ item.setString("url", "https://www.resort.example/jp/airport/arrivals-and-departures"); }
			else if(StringHelper.isSame(_locale, "zh"))
			{ item.setString("url", "https://www.resort.example/chs/airport/arrivals-and-departures"); }
			else
			{ item.setString("url", "https://www.resort.example/airport/arrivals-and-departures"); }
		}

		// announcements

		{
			ItemJSON item = new ItemJSON();
			items.add(item);

			item.setString("id", "HIEAnnouncementsTab");
			item.setString("title", "Announcements");
		}

		// weather

		{
			ItemJSON item = new ItemJSON();
			items.add(item);

			item.setString("id", "HIWebTab");
			item.setString("title", Translations.translate("Weather", "lHIWeather"));
			item.setString("url", "http://app.resort.example/en/weather/");
		}

		// live music

		{
			ItemJSON item = new ItemJSON();
			items.add(item);

			item.setString("id", "HIWebTab");
			item.setString("title", "Live Music");
			item.setString("url", "http://staff.resort.example/images/c/hie/pdfs/Entertainment-Guide.en.html");
		}

		// vacancies

		{
			ItemJSON item = new ItemJSON();
			items.add(item);

			item.setString("id", "HIWebTab");
			item.setString("title", "Positions Vacant");
			item.setString("url", "https://phh.tbe.taleo.net/phh04/ats/careers/v2/jobSearch?act=redirectCwsV2&cws=42&org=HAMILTONISLAND");
			item.setInt("openLinksInBrowser", 1);
		}

		// social media

		{
			ItemJSON item = new ItemJSON();
			items.add(item);

			item.setString("id", "HIWebTab");
			item.setString("title", Translations.translate("Social Media", "lHISocialMedia"));
			item.setString("url", "http://app.resort.example/social_media");
		}

		// staff app feedback

		{
			ItemJSON item = new ItemJSON();
			items.add(item);

			// This id has no tab behind it; uiListView_onItemClick intercepts it and sends
			// feedback instead.
			item.setString("id", "HIEFeedback");
			item.setString("title", "Staff App Feedback");
		}

		// map

		{
			ItemJSON item = new ItemJSON();
			items.add(item);

			item.setString("id", "HIMapTab");
			item.setString("title", "Map");
		}
	} // _configureData

	//////////////////////////////////////////////////////////////////////

	protected void _configureUI()
	{
		// The background is set before the null checks, so it applies even when the list cannot be
		// built.
		HIHelper.setupBackgroundView(this, this.uiView);

		if(this.uiListView == null)
		{ LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null"); return; }
		if(this.items == null)
		{ LogHelper.error(true, this, "_configureUI", "unexpected items=null"); return; }

		// Rows use layout hi_item. The settings below show icons, hide summaries and distances,
		// and turn styling off.
		this.listViewAdapter = new ITTAdapter(R.layout.hi_item, this, this.items, null);

		StandardGraphics standard_graphics = new StandardGraphics();

		standard_graphics.setIconHidden(false);
		standard_graphics.setSummaryHidden(true);
		standard_graphics.setDistanceHidden(true);
		standard_graphics.setStyled(false);

		this.listViewAdapter.setStandardGraphics(standard_graphics);

		HIHolder item_holder = new HIHolder();
		this.listViewAdapter.setStandardHolder(item_holder);

		this.uiListView.setAdapter(this.listViewAdapter);

		// An empty icon name is passed for the nav icon.
		HIHelper.setNavTitle(this, this.uiNavTitle, getIntent().getStringExtra("IKEY_TITLE"));
		HIHelper.setNavIcon(this, this.uiNavIcon, "");

		// Called here and again from onPostDatabaseReady.
		_configureBannerImageView();
	}

	//////////////////////////////////////////////////////////////////////

	protected void _configureBannerImageView()
	{
		// Returns when the layout has no banner view. The image is loaded from "media" under a
		// fixed key. If it comes back null, the view keeps its current image until
		// onPostDatabaseReady retries.
		if(this.uiBannerImageView == null) { return; }

		String image_key = "front-page-logo@2x.jpg";

		Bitmap bitmap = (android.graphics.Bitmap)DAB.instance.loadImage("media", image_key);
		if(bitmap != null)
		{ this.uiBannerImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap)); }
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	public void onPostDatabaseReady(Intent req)
	{
		super.onPostDatabaseReady(req);

		LogHelper.debug(true, this, "onPostDatabaseReady", "called");

		// The database is now ready, so the banner image can be loaded this time.
		_configureBannerImageView();
	}

	//////////////////////////////////////////////////////////////////////

	public void onPostVersionAvailable(Intent req)
	{
		// The new version code arrives as IKEY_VALUE_INTEGER, defaulting to 0. An invalid value is
		// only logged. With a positive installed version code, the comparison below then returns.
		int new_version = req.getIntExtra("IKEY_VALUE_INTEGER", 0);
		if(new_version <= 0)
		{ LogHelper.debug(true, this, "onPostVersionAvailable", "new_version INVALID"); }

		if(DAB.instance == null)
		{ LogHelper.debug(true, this, "onPostVersionAvailable", "no DAB.instance?"); return; }

		// version_once is static and is set before the comparison. Only the first call that finds
		// DAB.instance does a check; later calls return even if that check found nothing newer.
		if(version_once == true)
		{ return; }

		version_once = true;

		int old_version = DAB.instance.getPackageVersionCode();
		if(old_version <= 0)
		{ LogHelper.debug(true, this, "onPostVersionAvailable", "old_version INVALID"); }

		LogHelper.debug(true, this, "onPostVersionAvailable", "called", "new_version=", new_version, "old_version=", old_version);

		// For example, new 42 against old 41 raises the flag, while new 41 against old 41 returns
		// here.
		if(new_version <= old_version)
		{ return; }

		LogHelper.marker(true);
		LogHelper.debug(true, this, "onPostVersionAvailable", "NEW VERSION AVAILABLE");
		LogHelper.marker(true);

		// Only marks the dialog as due; checkShowNewVersion shows it on the next onResume.
		show_new_version = true;
	}

	//////////////////////////////////////////////////////////////////////

} // ActivityHIEHome

//////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////
