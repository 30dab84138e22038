/*
 * Lets the user pick one of five regions and opens content for the current tab's theme filtered by
 * that region. onCreate picks a layout, runs the base setup, binds views, loads the logo and
 * button images, configures the drawer and sets the nav title from the current tab. Each region
 * button passes a fixed region title to _goRegion. That method looks up both the tab's theme and
 * the region in ThemeManager and builds a theme path. It then starts either a themes list or a
 * locations list, depending on whether subthemes remain.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityThemesList;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManager;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityFKRegions extends AbstractActivityFKDrawerBasic {

	public View uiRegionsView;
	public View uiNavView;
    public TextView uiNavTitle;

	public ImageView uiLogo;

	public ImageButton uiKeyWest;
	public ImageButton uiLowerKeys;
	public ImageButton uiMarathon;
	public ImageButton uiIslamorada;
	public ImageButton uiKeyLargo;

	public AppDrawer appDrawer;

	/*-------------------------------------------------------------------------
	 * lifecycle
	 *-----------------------------------------------------------------------*/

	@Override public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

        // Only small screens get the 320 layout; tablets and all other devices use the 414 layout.
        if (FKHelper.isSmall(this)) {
            setContentView(R.layout.fk_regions_wrapper_320);
        } else if (FKHelper.isTablet(this)) {
            setContentView(R.layout.fk_regions_wrapper_414);
        } else {
            setContentView(R.layout.fk_regions_wrapper_414);
        }

		super.onCreate(savedInstanceState);
        AbstractTab.commonActivityIntentSetup(this, getIntent());

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		_configureData();
		_configureUI();

		appDrawer = App.instanceApp.configureDrawer(this);
		appDrawer.configureData();
		appDrawer.configureUI();
		// The nav title comes from the current tab and is set after the drawer is configured.
		UIHelper.setNavTitle(this, uiNavTitle, AbstractTab.getCurrentTab());

		UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);

		PostHelper.onCreate(this);

		DAB.analyticsTrackGeneral("Regions");
	}

	@Override protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");

		super.onPause();
	}

	@Override protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");

		super.onResume();

		AbstractDAB.recheckForUpdates();
	}

	@Override protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");

		System.gc();

		super.onDestroy();

		PostHelper.onDestroy(this);

	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		UIBundleHelper.saveActivityStateToBundle(this, outState);
	}

	/*-------------------------------------------------------------------------
	 * lifecycle helpers
	 *-----------------------------------------------------------------------*/

	protected void _configureData() {

	}

	protected void _configureUI() {

        // The logo is an ImageView, so it uses loadImageView; the five region buttons use
        // load_image_button.
        FKHelper.loadImageView(uiLogo, "where-in-the-keys.jpg");

        FKHelper.load_image_button(uiKeyWest, "key-west.jpg");
        FKHelper.load_image_button(uiLowerKeys, "lower-keys.jpg");
        FKHelper.load_image_button(uiMarathon, "marathon.jpg");
        FKHelper.load_image_button(uiIslamorada, "islamorada.jpg");
        FKHelper.load_image_button(uiKeyLargo, "key-largo.jpg");

	}

	/*-------------------------------------------------------------------------
	 * listeners
	 *-----------------------------------------------------------------------*/

	public void uiKeyWest_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiKeyWest_onClick", "called");
		// Each region title has to match a theme title known to ThemeManager; otherwise _goRegion
		// logs an error and the click opens nothing.
		_goRegion("Key West");
	}
	public void uiLowerKeys_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiLowerKeys_onClick", "called");
		_goRegion("The Lower Keys");
	}
	public void uiMarathon_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiMarathon_onClick", "called");
		_goRegion("Marathon");
	}
	public void uiIslamorada_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiIslamorada_onClick", "called");
		_goRegion("Islamorada");
	}
	public void uiKeyLargo_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiKeyLargo_onClick", "called");
		_goRegion("Key Largo");
	}

	/*-------------------------------------------------------------------------
	 * helpers
	 *-----------------------------------------------------------------------*/

    private void _goRegion(String regionTitle) {
        // Every early return below logs and leaves the user on this screen: no current tab, a tab
        // without a "theme" string, or a theme or region title that ThemeManager cannot find.
        AbstractTab tab = AbstractTab.getCurrentTab();

        if (tab == null) {
            LogHelper.error(true, this, "_goRegion", "no tab");
            return;
        }

        String themeTitle = tab.getString("theme", null);
        if (themeTitle == null) {
            LogHelper.error(true, this, "_goRegion", "tab does not have a theme?");
            return;
        }

        Theme theme = ThemeManager.instance().getThemeByTitle(themeTitle);

        if (theme == null) {
            LogHelper.error(true, this, "_goRegion", "not found", "theme=", themeTitle);
            return;
        }

        Theme region = ThemeManager.instance().getThemeByTitle(regionTitle);

        if (region == null) {
            LogHelper.error(true, this, "_goRegion", "not found", "region=", regionTitle);
            return;
        }

        LogHelper.debug(true, this, "_goTheme", "regionTitle", regionTitle, "region=", region, "themeTitle", themeTitle, "theme", theme);

        // The path lists the region first and then the tab's theme; getSubthemesUsingSuperthemes
        // receives it as it grows.
        List<Theme> path = new ArrayList<Theme>();
        path.add(region);
        path.add(theme);

        List<Theme> nextSubthemes = theme.getSubthemesUsingSuperthemes(path);
        // Skips one level only: if the theme has exactly one subtheme, e.g. [sub], then sub
        // becomes the theme, the path grows to [region, theme, sub] and its subthemes are looked
        // up; a second single-child level is not skipped.
        if (nextSubthemes.size() == 1) {
            // tunnel past any unneeded levels
            theme = nextSubthemes.get(0);
            path.add(theme);
            nextSubthemes = theme.getSubthemesUsingSuperthemes(path);
        }

        // The chosen theme, path and subthemes are stored on the current tab, and the next screen
        // gets only the title extra.
        AbstractTab.getCurrentTab().setThemeDetails(theme, path, nextSubthemes);

        Intent intent = new Intent();
        intent.putExtra("AbstractTab.title", theme.getTitle());
        // An empty subtheme list means the end of the theme tree, so locations are listed;
        // otherwise the remaining subthemes are shown.
        if (nextSubthemes.size() == 0) {
            intent.setClass(this, ActivityLocationsList.class);
        } else {
            intent.setClass(this, ActivityThemesList.class);
        }
        startActivity(intent);
    }
}
