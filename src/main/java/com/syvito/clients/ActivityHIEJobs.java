/*
 * Lists vacant positions as LocationDB rows for the current subtheme of the theme titled
 * THEME_NAME, under a first row that opens a category picker. The chosen subtheme is held by the
 * TabHIEJobs from AbstractTab.getCurrentTab, not by this activity. Every onResume looks up the
 * theme and subthemes again and rebuilds items, adapter and drawer, so the list follows whatever
 * current theme the tab holds at that moment. onDestroy clears the section headers that
 * _updateItems writes onto the location objects.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIEJobs extends AbstractActivityHIDrawerBasic
{
	/**
	 * Title used to find the parent theme; its subthemes are the selectable categories.
	 */
	static String THEME_NAME = "Positions Vacant";

	//////////////////////////////////////////////////////////////////////

	TabHIEJobs tab;
	Theme theme;
	List<Theme> subthemes;

	/**
	 * Rows the adapter shows: the category row at index 0, then locations. It is recreated by each
	 * _configureData and filled by _updateItems.
	 */
	List<AbstractItem> items;

	private ITTAdapter listViewAdapter;

	//////////////////////////////////////////////////////////////////////

	public View uiView;
	public TextView uiUpdateStatus;
	public ListView uiListView;
	public ImageButton uiOpenCloseButton;

	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public View uiNavView;

	//////////////////////////////////////////////////////////////////////
	// called by framework

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(savedInstanceState);

		// The setup uses the launching Intent before the current tab is read below.
		AbstractTab.commonActivityIntentSetup(this, this.getIntent());

		try
		{
			// The tab carries the selected subtheme. A null tab ends onCreate before any layout is
			// set.
			tab = (TabHIEJobs)AbstractTab.getCurrentTab();

			if(tab == null)
			{ LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab); return; }
		}
		catch(ClassCastException e)
		{ LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e); }

		this.setContentView(R.layout.hi_wrapper_list);

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// The update status line is hidden on this screen.
		UIHelper.makeVisible(this.uiUpdateStatus, false);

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

		// Rebuilt on every resume rather than in onCreate, so a changed current theme shows here.
		// The order matters: _configureData finds the theme and subthemes and makes a fresh list,
		// _updateData fills it, and _configureUI makes a new adapter over it.
		this._configureData();
		this._updateData();
		this._configureUI();

		this._configureDrawerData();
		this._configureDrawerUI();

		if(listViewAdapter != null)
		{ listViewAdapter.notifyDataSetChanged(); }

		super.onResume();
	}

	//////////////////////////////////////////////////////////////////////
	// called by framework

	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");

		// _updateItems stores section headers on the LocationDB objects themselves, so they are
		// cleared when this screen is destroyed.
		LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(this.theme));

		System.gc();

		super.onDestroy();

		PostHelper.onDestroy(this);
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		UIBundleHelper.saveActivityStateToBundle(this, outState);
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	protected boolean isOK()
	{
		// Returns false if onCreate got no tab or no theme titled THEME_NAME was found, logging
		// which one.
		if(tab == null)
		{ LogHelper.error(true, this, "isOK", "tab == null"); return false; }

		if(theme == null)
		{ LogHelper.error(true, this, "isOK", "theme == null"); return false; }

		return true;
	}

	//////////////////////////////////////////////////////////////////////
	// listings open their detail page; the 'select category' item opens the category picker

	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

		// Location rows open their listing. ItemJSON rows with any other id are ignored.
		if(_item instanceof Location)
		{ HIHelper.goListing(this, (Location)_item, false); return; }

		if(_item instanceof ItemJSON)
		{
			String item_id = ((ItemJSON)_item).getString("id", null);

			if(StringHelper.isSame(item_id, "HIEJobsSelect"))
			{ Intent req = new Intent(); req.setClass(this, ActivityHIEJobsSelect.class); req.putExtra("IKEY_TITLE", "Select category"); this.startActivity(req); }
		}
	} // uiListView_onItemClick

	//////////////////////////////////////////////////////////////////////

	protected void _configureData()
	{
		// This runs from onResume, so the analytics calls are made on every resume.
		DAB.analyticsTrackGeneral("HIEJobs");

		this._updateTheme();
		DAB.analyticsTrackTheme(this.theme);
		this._updateSubthemes();

		items = new ArrayList<>();
	}

	//////////////////////////////////////////////////////////////////////

	protected void _updateData()
	{
		this._updateLocation();
		this._updateItems();
	}

	//////////////////////////////////////////////////////////////////////

	protected void _updateTheme()
	{
		// A missing theme leaves theme null and shows a long toast. isOK then returns false, and
		// the later steps return early.
		theme = HIHelper.getThemeByTitle(THEME_NAME);
		if(theme == null)
		{ LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", THEME_NAME); Toast.makeText(DAB.context, "No positions are currently advertised", Toast.LENGTH_LONG).show(); }
	}

	//////////////////////////////////////////////////////////////////////

	protected void _updateSubthemes()
	{
		if(theme == null) { return; }

		// Null or empty subthemes leave the tab's current theme unchanged.
		this.subthemes = HIHelper.getSubthemesOfTheme(theme);

		if((subthemes == null) || subthemes.isEmpty())
		{ LogHelper.error(true, this, "_get_locations", "UNEXPECTED MISSING SUBTHEMES=", theme); return; }

		// A current theme that is still among the subthemes is kept, so the choice survives a
		// resume. Otherwise the subtheme titled "All Positions" is used, or the first subtheme if
		// none has that title.
		Theme current_theme = this.tab.getCurrentTheme();
		if((current_theme != null) && this.subthemes.contains(current_theme))
		{ return; }
		current_theme = null;

		for(Theme theme : this.subthemes)
		{
			if(StringHelper.isSame(theme.getTitle(), "All Positions"))
			{ current_theme = theme; break; }
		} // for

		if(current_theme == null)
		{ current_theme = this.subthemes.get(0); }

		tab.setCurrentTheme(current_theme);
	} // _updateSubthemes

	//////////////////////////////////////////////////////////////////////

	protected void _updateLocation()
	{
		// nothing to do here
	}

	//////////////////////////////////////////////////////////////////////

	protected void _updateItems()
	{
		// Returns early when the tab, the theme or the current theme is missing, and the fresh
		// list from _configureData then stays empty.
		if(this.tab == null) { return; }
		if(this.theme == null) { return; }

		Theme current_theme = this.tab.getCurrentTheme();
		if(current_theme == null) { return; }

		this.items.clear();

		// Only the first location gets the "Positions vacant" header. The rest have theirs cleared
		// so headers from an earlier build do not remain.
		boolean first = true;

		for(Location location : HIHelper.getLocationsForTheme(current_theme))
		{
			if(first == true)
			{ ((LocationDB)location).setSectionHeader("Positions vacant"); first = false; }
			else
			{ ((LocationDB)location).setSectionHeader(null); }

			// Each location is cast to LocationDB both to set its header and to store it as a row.
			this.items.add((LocationDB)location);
		} // for

		// The category row is inserted at index 0 after the loop. For example, three locations
		// give four rows with the category row first, titled with the current subtheme's title and
		// headed "Select Category".
		ItemJSON other = new ItemJSON();
		this.items.add(0, other);

		other.setString("id", "HIEJobsSelect");
		other.setString("title", current_theme.getTitle());
		other.setString("_sectionHeader", "Select Category");
	} // _updateItems

	//////////////////////////////////////////////////////////////////////

	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, this.uiView);

		if(this.uiListView == null)
		{ LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null"); return; }
		if(this.theme == null)
		{ LogHelper.error(true, this, "_configureUI", "unexpected theme=null"); return; }
		if(this.items == null)
		{ LogHelper.error(true, this, "_configureUI", "unexpected locations=null"); return; }

		// A new adapter is built on each resume over the items list, using layout hi_item_transit.
		// The settings below hide icons and summaries but show distance.
		this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, this.items, null);

		StandardGraphics standard_graphics = new StandardGraphics();

		standard_graphics.setIconHidden(true);
		standard_graphics.setSummaryHidden(true);
		standard_graphics.setDistanceHidden(false);
		standard_graphics.setStyled(false);

		this.listViewAdapter.setStandardGraphics(standard_graphics);

		HIHolder item_holder = new HIHolder();

		// The default row icon comes from the parent theme, not the current subtheme.
		item_holder.setDefaultIcon(HIHelper.iconForItem(this.theme));

		this.listViewAdapter.setStandardHolder(item_holder);
		// This message appears when the list has no rows.
		this.listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));

		this.uiListView.setAdapter(this.listViewAdapter);

		// The nav title and icon follow the parent theme.
		HIHelper.setNavTitle(this, this.uiNavTitle, this.theme);
		HIHelper.setNavIcon(this, this.uiNavIcon, this.theme);
	} // _configureUI

	//////////////////////////////////////////////////////////////////////

} // ActivityHIEJobs

//////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////
