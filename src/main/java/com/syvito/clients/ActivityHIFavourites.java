/*
 * Lists favourite places in the HI list layout, sorted by title. onCreate only sets the layout,
 * binds views, hooks up handlers and builds the drawer; the favourites theme, its locations and
 * the adapter are all made in onResume, before super.onResume. A tap hands the place to
 * HIHelper.goListing.
 */
package com.syvito.clients;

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
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeFavorites;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

/**
 * Lists the places marked favourite, by title. The list is rebuilt on every resume, so a place
 * removed on its detail page is gone on return. A tap opens the place.
 */
public class ActivityHIFavourites extends AbstractActivityHIDrawerBasic
{
	/**
	 * Filled by UIHelper.bindViews; uiListView_onItemClick is the handler named after uiListView.
	 */
	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public ImageButton uiOpenCloseButton;
	public ListView uiListView;
	private ITTAdapter listViewAdapter;

	Theme theme;
	List<Location> locations;

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(_savedInstanceState);
		AbstractTab.commonActivityIntentSetup(this, getIntent());

		setContentView(R.layout.hi_wrapper_list);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		_configureDrawerData();
		_configureDrawerUI();

		// State is restored here, before the first onResume has given the list an adapter.
		UIBundleHelper.restoreActivityStateFromBundle(this, _savedInstanceState);
		PostHelper.onCreate(this);
	}

	@Override
	protected void onResume()
	{
		LogHelper.debug(true, this, "onResume", "called");
		// Data comes before UI because _configureUI reads locations and theme, which
		// _configureData sets.
		_configureData();
		_configureUI();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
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
		if (!(_item instanceof Location))
		{
			// A non-Location item is only logged; nothing opens.
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
			return;
		}
		HIHelper.goListing(this, (Location) _item, false);
	}

	protected void _configureData()
	{
		// Runs on each resume, so every return to the screen counts as another visit.
		DAB.analyticsTrackGeneral("Favourites");
		// ThemeFavorites collects the favourite places when it is made.
		theme = new ThemeFavorites();
		locations = theme.getLocations();
		// Sorts the list in place by title before the adapter is built on it.
		LocationHelper.sortTitle(locations);
	}

	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, uiView);
		if (uiListView == null)
		{
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}

		// A new adapter on each resume, built on the list just read.
		listViewAdapter = new ITTAdapter(R.layout.hi_item, this, locations, null);
		StandardGraphics standardGraphics = new StandardGraphics();
		standardGraphics.setIconHidden(true);
		standardGraphics.setSummaryHidden(true);
		standardGraphics.setDistanceHidden(true);
		standardGraphics.setStyled(false);
		listViewAdapter.setStandardGraphics(standardGraphics);
		listViewAdapter.setStandardHolder(new HIHolder());
		// Shown when the theme has no favourite places.
		listViewAdapter.setNoResultsMessage(Translations.translate("No favourites yet", "lHINoFavourites"));
		uiListView.setAdapter(listViewAdapter);

		HIHelper.setNavTitle(this, uiNavTitle, Translations.translate("Favourites", "lHIFavourites"));
		// The icon comes from the ThemeFavorites instance made in _configureData.
		HIHelper.setNavIcon(this, uiNavIcon, theme);
	}
}
