/*
 * Lists the subthemes of the jobs theme in the HI list layout and hands the tapped one back to the
 * current TabHIEJobs. onCreate checks the tab, sets the layout, binds and hooks up views, then
 * builds data before UI, because _configureUI reads the theme and subthemes that _configureData
 * fills. A tap sets the tab's current theme and finishes.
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
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

/**
 * Category picker for ActivityHIEJobs: the subthemes of "Positions Vacant". A pick becomes the
 * current theme of the TabHIEJobs and closes this screen; ActivityHIEJobs rebuilds on resume.
 */
public class ActivityHIEJobsSelect extends AbstractActivityHIDrawerBasic
{
	/**
	 * Public so UIHelper.bindViews can fill them from the layout; uiListView_onItemClick is the
	 * handler named after uiListView.
	 */
	public View uiView;
	public View uiNavView;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public ImageButton uiOpenCloseButton;
	public ListView uiListView;
	private ITTAdapter listViewAdapter;

	TabHIEJobs tab;
	Theme theme;
	List<Theme> subthemes;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		AbstractTab.commonActivityIntentSetup(this, getIntent());

		// A current tab of another type is logged here and leaves tab null, so the check below
		// returns before any layout is set.
		try
		{ tab = (TabHIEJobs)AbstractTab.getCurrentTab(); }
		catch(ClassCastException e)
		{ LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e); }
		if(tab == null)
		{ LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab); return; }

		setContentView(R.layout.hi_wrapper_list);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		_configureData();
		_configureUI();
		_configureDrawerData();
		_configureDrawerUI();

		// Saved state is restored only after the adapter is in place.
		UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
		PostHelper.onCreate(this);
	}

	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		super.onDestroy();
		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		UIBundleHelper.saveActivityStateToBundle(this, outState);
	}

	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
		if(!(_item instanceof Theme))
		{ LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass()); return; }

		tab.setCurrentTheme((Theme)_item);
		// Nothing is returned to the caller; the choice travels only through the tab.
		finish();
	}

	protected void _configureData()
	{
		// When the theme is missing, subthemes stays null, so _configureUI logs and leaves the
		// list without an adapter.
		theme = HIHelper.getThemeByTitle(TabHIEJobs.THEME_NAME);
		if(theme == null)
		{ LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", TabHIEJobs.THEME_NAME); return; }

		subthemes = HIHelper.getSubthemesOfTheme(theme);
	}

	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this, uiView);
		if(uiListView == null)
		{ LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null"); return; }
		if(subthemes == null)
		{ LogHelper.error(true, this, "_configureUI", "unexpected subthemes=null"); return; }

		// Rows use the hi_item layout with HIHolder, and hide icon, summary and distance;
		// ActivityHIFavourites sets up its rows the same way.
		listViewAdapter = new ITTAdapter(R.layout.hi_item, this, subthemes, null);
		StandardGraphics standard_graphics = new StandardGraphics();
		standard_graphics.setIconHidden(true);
		standard_graphics.setSummaryHidden(true);
		standard_graphics.setDistanceHidden(true);
		standard_graphics.setStyled(false);
		listViewAdapter.setStandardGraphics(standard_graphics);
		listViewAdapter.setStandardHolder(new HIHolder());
		uiListView.setAdapter(listViewAdapter);

		// The title comes from the intent's "IKEY_TITLE" extra, and the icon from the parent jobs
		// theme.
		HIHelper.setNavTitle(this, uiNavTitle, getIntent().getStringExtra("IKEY_TITLE"));
		HIHelper.setNavIcon(this, uiNavIcon, theme);
	}
}
