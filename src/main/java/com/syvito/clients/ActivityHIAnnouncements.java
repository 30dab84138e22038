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
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of the announcements theme, newest first by a descending sort. A tap opens the
 * item's listing. Opening the screen asks the home to mark the announcements seen, which clears
 * its badge when it resumes.
 */
public class ActivityHIAnnouncements extends AbstractActivityHIDrawerBasic
{
	/**
	 * The same title HICountProvider counts.
	 */
	public static final String THEME_NAME = "Announcements";

	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public ImageButton uiOpenCloseButton;
	public ListView uiListView;
	private ITTAdapter listViewAdapter;

	List<LocationDB> locations;
	Theme theme;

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

		_configureData();
		_configureUI();
		_configureDrawerData();
		_configureDrawerUI();

		UIBundleHelper.restoreActivityStateFromBundle(this, _savedInstanceState);
		PostHelper.onCreate(this);

		// ActivityHIHome2019 clears the unseen count on its next resume.
		PostHelper.post(this, "HIClearAnnouncements");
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
		UIBundleHelper.saveActivityStateToBundle(this, _outState);
	}

	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
		if (!(_item instanceof Location))
		{
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
			return;
		}
		HIHelper.goListing(this, (Location) _item, false);
	}

	protected void _configureData()
	{
		theme = HIHelper.getThemeByTitle(THEME_NAME);
		if (theme == null)
		{
			LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", THEME_NAME);
			return;
		}
		DAB.analyticsTrackTheme(theme);

		locations = new ArrayList<LocationDB>();
		for (Location location : HIHelper.getLocationsForTheme(theme))
		{
			if (location instanceof LocationDB) locations.add((LocationDB) location);
		}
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

		listViewAdapter = new ITTAdapter(R.layout.hi_item, this, locations, null);
		StandardGraphics standardGraphics = new StandardGraphics();
		standardGraphics.setIconHidden(true);
		standardGraphics.setSummaryHidden(true);
		standardGraphics.setDistanceHidden(true);
		standardGraphics.setStyled(false);
		listViewAdapter.setStandardGraphics(standardGraphics);
		listViewAdapter.setStandardHolder(new HIHolder());
		listViewAdapter.setNoResultsMessage("There are currently no announcements");
		uiListView.setAdapter(listViewAdapter);

		HIHelper.setNavTitle(this, uiNavTitle, theme);
		HIHelper.setNavIcon(this, uiNavIcon, theme);
	}
}
