/*
 * Lists the entries of a named theme, which defaults to "Staff Announcements", and opens an
 * entry's listing when tapped. _configureData resolves the theme through the overridable
 * themeName(), keeps only LocationDB entries and sorts them. _configureUI then wraps that list in
 * an adapter that hides icon, summary and distance. Both configure steps run once, in onCreate.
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
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIEAnnouncements
	extends AbstractActivityHIDrawerBasic
{
	public static final String THEME_NAME = "Staff Announcements";

	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public ImageButton uiOpenCloseButton;
	public ListView uiListView;
    private ITTAdapter listViewAdapter;

	List<LocationDB> locations;
	Theme theme;
	/**
	 * A cast failure is only logged and leaves this null; a null tab returns before the layout is
	 * set.
	 */
	TabHIEAnnouncements tab;
	
	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(_savedInstanceState);

		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);

		try
		{
			tab = (TabHIEAnnouncements) AbstractTab.getCurrentTab();
			if (tab == null)
			{
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
		}
		catch (ClassCastException exception)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", exception);
		}

		setContentView(R.layout.hi_wrapper_list);

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// Data must be built first: _configureUI returns early when locations is null.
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

		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle _outState)
	{
		super.onSaveInstanceState(_outState);
		UIBundleHelper.saveActivityStateToBundle(this, _outState);
	}

	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

		// Only Location items can be opened; anything else is logged and ignored.
		if (!(_item instanceof Location))
		{
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
			return;
		}

		Location area = (Location) _item;
		// Opens the tapped entry's listing screen.
		HIHelper.goListing(this, area, false);
	}

	/**
	 * The title of the theme listed; ActivityHIAnnouncements lists the guests' one.
	 */
	protected String themeName()
	{
		return THEME_NAME;
	}

	protected void _configureData()
	{
		// The theme comes from the themeName() hook, so a subclass can change the listed theme
		// without touching this method.
		theme = HIHelper.getThemeByTitle(themeName());
		if (theme == null)
		{
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", themeName());
			return;
		}

		locations = new ArrayList<LocationDB>();

		// Entries that are not LocationDB are skipped, since the list is typed to LocationDB.
		for (Location location : HIHelper.getLocationsForTheme(theme))
		{
			if (!(location instanceof LocationDB))
			{
                continue;
			}
			locations.add((LocationDB) location);
		}

		// The order is set once here; the adapter shows the list as sorted.
		LocationHelper.sortSortDescendingTitle(locations);
	}

	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, uiView);

		if (uiListView == null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}

		if (locations == null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
			return;
		}
		
		// The adapter uses the plain item layout, with no default icon on its holder.
		listViewAdapter = new ITTAdapter(R.layout.hi_item, this, locations, null);
		
		StandardGraphics standardGraphics = new StandardGraphics();
        standardGraphics.setIconHidden(true);
		standardGraphics.setSummaryHidden(true);
		standardGraphics.setDistanceHidden(true);
		standardGraphics.setStyled(false);
		listViewAdapter.setStandardGraphics(standardGraphics);
		
		listViewAdapter.setStandardHolder(new HIHolder());
		// This text shows when the theme has no LocationDB entries.
		listViewAdapter.setNoResultsMessage("There are currently no announcements");
		
		uiListView.setAdapter(listViewAdapter);

		HIHelper.setNavTitle(this, uiNavTitle, theme);
		HIHelper.setNavIcon(this, uiNavIcon, theme);
	}
}
