/*
 * Builds a list screen of offer locations for one fixed theme title. onCreate runs in a set order:
 * it creates the shared helpers, looks up the current tab, sets the layout, binds views, then runs
 * data setup, UI setup, drawer setup and state restore. _configureData finds the theme, drops
 * locations whose end date has passed, and sorts the rest. _configureUI then hands that list to an
 * adapter. A click on a Location row opens its listing.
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
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHISpecialOffers extends AbstractActivityHIDrawerBasic {
    /**
     * Used three ways: as the key for the theme lookup, as the analytics label, and as the
     * fallback text when the nav title is translated.
     */
    public static final String THEME_NAME = "Special Offers";

    public View uiView;
    public ImageView uiNavIcon;
    public TextView uiNavTitle;
    public View uiNavView;
    public ImageButton uiOpenCloseButton;

    public ListView uiListView;

    private ITTAdapter listViewAdapter;

    /**
     * Read from AbstractTab's current tab in onCreate; a null result ends onCreate before any
     * layout is set.
     */
    TabHISpecialOffers tab;
    Theme theme;
    /**
     * Filled by _configureData and stays null if the theme lookup fails; _configureUI then gives
     * the adapter an empty list in its place.
     */
    List<LocationDB> locations;

    @Override
    public void onCreate(Bundle bundle) {
        // Both helpers are created before super.onCreate, so they already exist when the
        // superclass setup and the later steps run.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(bundle);

        AbstractTab.commonActivityIntentSetup(this, this.getIntent());
        try {
            tab = (TabHISpecialOffers) AbstractTab.getCurrentTab();
            if (tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
                return;
            }
        } catch (ClassCastException e) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);
        }

        // The layout must be set before the bind and hookup calls below, which work against the
        // views in this layout.
        setContentView(R.layout.hi_wrapper_list);

        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // Data setup must come before UI setup, because _configureUI reads the theme and locations
        // prepared here.
        _configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();

        // Restore any retained instance state from the bundle
        UIBundleHelper.restoreActivityStateFromBundle(this, bundle);

        PostHelper.onCreate(this);
    }

    @Override
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");

        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The helper's state is added after the superclass has saved its own; onCreate restores it
        // from the same bundle as its last setup step.
        UIBundleHelper.saveActivityStateToBundle(this, bundle);
    }

    /**
     * Only Location items open a listing; any other item type is logged as an error and the click
     * is otherwise ignored.
     */
    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
        if ((_item instanceof Location)) {
            HIHelper.goListing(this, (Location) _item, false);
        } else {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
        }
    }

    protected void _configureData() {
        theme = HIHelper.getThemeByTitle(THEME_NAME);
        if (theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME=", THEME_NAME);
            return;
        }
        DAB.analyticsTrackGeneral(THEME_NAME);
        DAB.analyticsTrackTheme(theme);
        // today and each end date are compared as strings, which only orders them by date if both
        // use the same ISO date text layout.
        String today = DateHelper.isoFormatDate(null);
        locations = new ArrayList<LocationDB>();
        // Skip offers whose end date has already passed
        for (Location location : HIHelper.getLocationsForTheme(theme)) {
            // Non-LocationDB items are skipped because the list is typed to LocationDB and each
            // kept item is cast to it.
            if (!(location instanceof LocationDB)) {
                continue;
            }
            String eventEnd = location.getEventEnd();
            // A missing or empty end date means the offer has no end, so it is always kept. An end
            // date equal to today compares as 0 and is also kept.
            if (StringHelper.isNotEmpty(eventEnd)) {
                if (eventEnd.compareTo(today) < 0) {
                    continue;
                }
            }
            locations.add((LocationDB) location);
        }
        // Sorts the filtered list in place, so the adapter shows it in this order.
        LocationHelper.sortByStartFeaturedDistanceTitle(locations);
    }

    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, uiView);
        HIHelper.setNavIcon(this, uiNavIcon, "");
        // Skipped when the layout supplies no title view.
        if (uiNavTitle != null)
            uiNavTitle.setText(Translations.translate(THEME_NAME, "lHISpecialOffers"));

        // Without a list view there is nothing to attach an adapter to, so the rest of the UI
        // setup is skipped.
        if (uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
            return;
        }

        // Falls back to an empty list when _configureData returned early, so the adapter still has
        // a list and can show its no-results message.
        listViewAdapter = new ITTAdapter(R.layout.hi_item, this, locations == null ? new ArrayList<LocationDB>() : locations, null);

        // Row display settings: the icon is shown, while the summary and the distance are hidden.
        StandardGraphics graphics = new StandardGraphics();
        graphics.setIconHidden(false);
        graphics.setSummaryHidden(true);
        graphics.setDistanceHidden(true);
        graphics.setStyled(false);
        listViewAdapter.setStandardGraphics(graphics);
        listViewAdapter.setStandardHolder(new HIHolder());
        listViewAdapter.setNoResultsMessage(Translations.translate("There are currently no Special Offers", "lHINoSpecialOffers"));

        uiListView.setAdapter(listViewAdapter);

        // Runs after the translated title was set above, so the theme-based nav title is applied
        // last.
        HIHelper.setNavTitle(this, uiNavTitle, theme);
        HIHelper.setNavIcon(this, uiNavIcon, "");
    }
}
