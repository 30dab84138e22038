package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.clients.ActivityCBARegions;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.FKHelper;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

// lists the themes of the current tab (root themes or the subthemes picked so far)
// a pick goes down to its subthemes, or to its locations
public class ActivityThemesList extends AbstractProviderActivity implements AdapterView.OnItemClickListener
{
    // banner ads
    private BannerAdHolder bannerAdHolder = new BannerAdHolder();

    // list view and adapter
    private ITTAdapter topListAdapter;

    // the themes shown, and the theme stack they were reached through. Both are kept, because a
    // deeper pick changes the tab's own before the user comes back here.
    private List<Theme> themes;
    private List<Theme> themeStack;

    // app drawer
    public AppDrawer appDrawer;

    // views bound by UIHelper.bindViews()
    public TextView uiNavTitle;
    public TextView uiTitleView;

    // activity life cycle...

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LogHelper.debug(true, this, "onCreate", "called");

        DAB.createIfNeeded(this);

        DABLL.createIfNeeded(this);

        super.onCreate(savedInstanceState);

        if (App.instanceApp.isFK())
        {
            if (FKHelper.isSmall(this))
                setContentView(R.layout.fk_list_wrapper_320);
            else
                setContentView(R.layout.fk_list_wrapper_414);
        }
        else
        {
            setContentView(R.layout.theme_list);
        }

        // banner ads
        bannerAdHolder.onCreate(this);

        AbstractTab.commonActivityIntentSetup(this, getIntent());

        // current tab
        AbstractTab currentTab = AbstractTab.getCurrentTab();
        if (currentTab == null)
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", currentTab);
            return;
        }

        UIHelper.bindViews(this);

        themes = currentTab.getThemes();
        if (themes == null)
        {
            themes = new ArrayList<Theme>();
        }
        themeStack = currentTab.getThemeStack();

        if (App.instanceApp.isFK())
        {
            topListAdapter = new ITTAdapter(R.layout.fk_itt, this, themes, null);
        }
        else
        {
            topListAdapter = new ITTAdapter(this, themes, null);
        }
        topListAdapter.setNoResultsMessage(currentTab.getNoResultsMessage());

        // configure list
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(topListAdapter);
        listView.setOnItemClickListener(this);

        // background
        App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
        App.instanceApp.setupListView(listView);

        // title: the extra, else the tab's own
        String title = getIntent().getStringExtra("AbstractTab.title");
        if (StringHelper.isEmpty(title))
        {
            title = currentTab.getTitle();
        }
        if (uiTitleView != null)
        {
            uiTitleView.setText(title);
        }
        UIHelper.setNavTitle(this, uiNavTitle, title);

        // drawer
        appDrawer = App.instanceApp.configureDrawer(this);
        appDrawer.configureData();
        appDrawer.configureUI();

        // a pending navigate-to location is used once, as ActivityLocationsList does
        Location location = AbstractTab.getNavigateToTabLocation();
        if (location != null)
        {
            AbstractTab.clearNavigateToTab();
            currentTab.setLocation(location);
            Intent subIntent = new Intent();
            if (App.instanceApp.isFK())
                subIntent.setClass(this, ActivityFKDetail.class);
            else
                subIntent.setClass(this, ActivityLocationTab.class);
            this.startActivity(subIntent);
        }

        // analytics
        DAB.analyticsTrackTheme(currentTab.getTheme());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // banner ads
        bannerAdHolder.onResume(this);

        // When a move to another tab is pending, this list closes itself on return.
        if (AbstractTab.hasNavigateToTab())
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true, this, "onDestroy", "called");

        // banner ads
        bannerAdHolder.onDestroy(this);

        topListAdapter = null;

        System.gc();

        super.onDestroy();
    }

    // view listeners..

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        LogHelper.debug(true, this, "onItemClick", "position=", position);

        // as the "Regions" tab of ActivityCBARegions, the host handles the pick
        if (getParent() instanceof ActivityCBARegions)
        {
            ((ActivityCBARegions) getParent()).onItemClick(adapter, view, position, id);
            return;
        }

        AbstractTab currentTab = AbstractTab.getCurrentTab();
        if (currentTab == null)
        {
            LogHelper.error(true, this, "onItemClick", "this should never happen - almost certainly a programming error", "tab=", currentTab);
            return;
        }

        if (position >= themes.size())
        {
            LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=", position, "themes.size=", themes.size());
            return;
        }

        Theme theme = themes.get(position);

        // the subthemes are narrowed by the themes picked on the way here (e.g., a region)
        List<Theme> subthemes = theme.getSubthemesUsingSuperthemes(themeStack);

        Intent intent = new Intent();
        intent.putExtra("AbstractTab.title", theme.getTitle());
        if (subthemes.size() == 0)
        {
            currentTab.setThemeDetails(theme, themeStack, null);
            if (App.instanceApp.isFK())
                intent.setClass(this, ActivityLocationsList.class);
            else
                intent.setClass(this, ActivityLocationsTab.class);
        }
        else
        {
            currentTab.setThemeDetails(theme, themeStack, subthemes);
            intent.setClass(this, ActivityThemesList.class);
        }
        this.startActivity(intent);
    }
}
