package com.syvito.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.clients.ActivityBFDetail;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityOceansideDetail;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.clients.FKHelper;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.Location;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.PostHelper;
import com.syvito.common.ThemeSearch;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.List;

// provides a list of Locations for one of our tabs (e.g., Hotels)
// also has a text box for typing search terms
public class ActivityLocationsList extends AbstractProviderActivity implements AdapterView.OnItemClickListener, TextWatcher, AbstractITAdapter.Delegate
{
    // banner ads
    private BannerAdHolder bannerAdHolder = new BannerAdHolder();

    // search box
    private EditText searchEditText;

    // dialog...
    private ProgressDialog progressDialog = null;

    // item adapter
    private AbstractItemAdapter locationsListItemAdpater;

    // list view and adapter
    private ITTAdapter topListAdapter;

    // app drawer
    public AppDrawer appDrawer;

    // views bound by UIHelper.bindViews()
    public ImageView uiBannerImageView;
    public ImageButton uiInfoImageButton;
    public TextView uiNavTitle;
    public TextView uiTitleView;

    // search yes/no
    private boolean isSearch = false;

    // search index is being rebuilt
    private boolean isSearchIndexUpdating = false;

    // activity life cycle...

    @Override
    // Called when the activity is first created.
    public void onCreate(Bundle savedInstanceState)
    {
        LogHelper.debug(true, this, "onCreate", "called");

        // Both createIfNeeded calls run before super.onCreate, so this setup comes before the
        // parent's onCreate. Keep that order.
        DAB.createIfNeeded(this);

        DABLL.createIfNeeded(this);

        // call our parent
        super.onCreate(savedInstanceState);

        // this is what we do around here
        if (App.instanceApp.isFK())
        {
            // Every layout chosen here must provide R.id.list and R.id.page_theme_list, because
            // both are looked up below and the list is used without a null check.
            if (FKHelper.isSmall(this))
                setContentView(R.layout.fk_list_wrapper_320);
            else
                setContentView(R.layout.fk_list_wrapper_414);
        }
        else if (App.instanceApp.isRT()) {
            setContentView(R.layout.rt_list);
        } else {
            setContentView(R.layout.theme_list);
        }

        // This list is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        PostHelper.onCreate(this);

        // banner ads
        bannerAdHolder.onCreate(this);

        // current tab
        AbstractTab currentTab = AbstractTab.getCurrentTab();
        // Without a current tab nothing below can be built, so the activity is left with a bare
        // layout and no adapter.
        if (currentTab == null)
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", currentTab);
            return;
        }

        // this is how we split between - tab and list
        Intent intent = this.getIntent();
        // ActivityLocationsTab forwards this flag from its own intent. It turns on the search box
        // and the index rebuild, and it hides the ads and the banner.
        isSearch = intent.getBooleanExtra("AbstractTab.is_search", false);

        // do the bind and hook up buttons
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // TODO hide album etc icons?

        // item adapter
        locationsListItemAdpater = currentTab.getLocationsListItemAdpater();

        // instantiate the adapter and bind it to the list view
        // TODO - really should be localized to the app
        if (App.instanceApp.isFK())
        {
            // Only the FK branch passes an explicit row layout. The other branch uses the shorter
            // constructor and attaches a StandardGraphics.
            topListAdapter = new ITTAdapter(R.layout.fk_itt, this, currentTab.getLocations(), this);
        }
        else
        {
            topListAdapter = new ITTAdapter(this, currentTab.getLocations(), this);
            StandardGraphics sg = new StandardGraphics("ActivityLocationsList");
            topListAdapter.setStandardGraphics(sg);
        }

        // show a message when there are no results...
        topListAdapter.setNoResultsMessage(currentTab.getNoResultsMessage());

        // configure list
        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter and onItemClick both read currentTab.getLocations(), so a click position
        // indexes the same list the rows were drawn from.
        listView.setAdapter(topListAdapter);
        listView.setOnItemClickListener(this);

        // background
        App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
        App.instanceApp.setupListView(listView);

        // title
        String title = intent.getStringExtra("AbstractTab.title");
        // A non-empty title extra wins. A missing or empty one falls back to the tab's own title.
        if (StringHelper.isEmpty(title))
        {
            title = currentTab.getTitle();
        }

        // title
        if (uiTitleView != null)
        {
            uiTitleView.setText(title);
        }

        // title
        UIHelper.setNavTitle(this, uiNavTitle, title);

        // drawer
        appDrawer = App.instanceApp.configureDrawer(this);
        appDrawer.configureData();
        appDrawer.configureUI();

        if (isSearch)
        {
            // shortcut into editText
            searchEditText = (EditText) findViewById(R.id.search);
            if (searchEditText != null)
            {
                searchEditText.setVisibility(View.VISIBLE);
                searchEditText.addTextChangedListener(this);
            }

            // make sure the search index is built...
            isSearchIndexUpdating = true;
            LogHelper.marker(true);
            LogHelper.debug(true, this, "call fullTextUpdate");
            // The rebuild is only requested here. Progress is reported through
            // onPostSearchIndexUpdating and completion through onPostSearchIndexUpdated.
            LocationManagerDB.instance().requestFullTextUpdate();
            LogHelper.debug(true, this, "end fullTextUpdate");
        }

        // hide ads (e.g., for search)
        if (isSearch)
            bannerAdHolder.setActivated(false);

        // Icons/images for title bar...
        if (App.instanceApp.isRT())
        {
            // banner
            if (uiBannerImageView != null)
            {
                // The banner file name comes from the tab's client_1 string. If the name is
                // missing or the image does not load, the banner is left as laid out.
                String bannerName = currentTab.getString("client_1", null);
                if (bannerName != null)
                {
                    Bitmap bitmap = (Bitmap) DAB.instance.loadImagePath(DAB.instance.getCurrentFile(bannerName));
                    if (bitmap != null)
                    {
                        uiBannerImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
                    }
                }

                if (isSearch)
                    uiBannerImageView.setVisibility(View.GONE);
            }

            // info button
            String tabTitle = "About "+currentTab.getTitle();
            // The info tab is found by the title "About " + tab title with "WelcomeTab".
            // uiInfoImageButton_onClick repeats the same lookup, so keep the two in step.
            AbstractTab abstractTab_Info = AbstractTab.createTab(App.instanceApp.getTabByTitleId(tabTitle, "WelcomeTab"));
            if (abstractTab_Info == null)
            {
                UIHelper.makeVisible(uiInfoImageButton, false);
            }

            if (uiInfoImageButton != null)
            {
                Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media", "icon-info@2x.png");
                if (bitmap != null)
                {
                    uiInfoImageButton.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
                    uiInfoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        }

        // start the given sub-tab, if any...
        // TODO - may interfere with back button?
        Location location = AbstractTab.getNavigateToTabLocation();
        // A pending navigate-to location is used once. It is cleared before the sub-tab starts, so
        // a later create does not open that sub-tab again.
        if (location != null)
        {
            AbstractTab.clearNavigateToTab(); // clear it now - only do it once!
            currentTab.setLocation(location); // set it current tab
            Intent subIntent = new Intent();  // start the new activity, based on the location
            subIntent.setClass(this, ActivityLocationTab.class);
            this.startActivity(subIntent);
        }

        // analytics
        DAB.analyticsTrackTheme(currentTab.getTheme());
    }

    @Override
    public void onResume()
    {
        LogHelper.debug(true, this, "onResume", "called");

        // call our parent
        super.onResume();

        // banner ads
        bannerAdHolder.onResume(this);

        // dialog...
        if (isSearch)
        {
            if (isSearchIndexUpdating && progressDialog == null)
            {
                LogHelper.debug(true, this, "onResume", "creating ProgressDialog");
                // The dialog is indeterminate (true) and not cancelable (false). It stays up until
                // onPostSearchIndexUpdated or onDestroy dismisses it.
                progressDialog = ProgressDialog.show(this, "Updating Search Index...", "Please wait a few seconds", true, false);
            }
        }

        // clear up anything from tabs (e.g., if they are playing audio etc)
        try {
            // Any failure while clearing the media player is swallowed, so the resume always
            // completes.
            ActivityLocationDetail.clearMediaPlayer();
        } catch (Exception error)
        {
        }
    }

    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true, this, "onDestroy", "called");

        // commonly done for all activity levels
        PostHelper.onDestroy(this);

        // banner ads
        bannerAdHolder.onDestroy(this);

        // dialog...
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // clear adapter - try and make memory cleanup easier on these big activities
        topListAdapter = null;

        // clear up memory
        System.gc();

        // call parent
        super.onDestroy();
    }

    // this is called when the orientation is changed between landscape mode and portrait mode
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    // view listeners..

    @Override
    // this is what gets called
    // note: the position parameter corresponds directly to the item in the list, see next...
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        LogHelper.debug(true, this, "onItemClick", "position=", position);

        // current tab
        AbstractTab currentTab = AbstractTab.getCurrentTab();
        if (currentTab == null)
        {
            LogHelper.error(true, this, "onItemClick", "this should never happen - almost certainly a programming error", "tab=", currentTab);
            return;
        }

        // what we clicked on
        List<Location> locations = currentTab.getLocations();

        // validity check
        if (position < locations.size())
        {
            // get the current tab, set it with our current location, pass it into the entry point that shows a list...
            Location location = locations.get(position);
            // The intent below carries no extras. The selected location reaches the detail screen
            // only through currentTab.setLocation.
            currentTab.setLocation(location);

            // start activity...
            Intent intent = new Intent();
            // The app flags are checked in this order and the first match picks the detail screen.
            // If none match, ActivityLocationTab is used.
            if (App.instanceApp.isBF())
            {
                intent.setClass(this, ActivityBFDetail.class);
            }
            else if (App.instanceApp.isOceanside())
            {
                intent.setClass(this, ActivityOceansideDetail.class);
            }
            else if (App.instanceApp.isFK())
            {
                intent.setClass(this, ActivityFKDetail.class);
            }
            else if (App.instanceApp.isRT())
            {
                intent.setClass(this, ActivityRTDetail.class);
            }
            else
            {
                intent.setClass(this, ActivityLocationTab.class);
            }
            this.startActivity(intent);
        }
        else
        {
            // A position at or past the end of the locations list is logged and ignored.
            LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=", position, "locations.size=", locations.size());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    // detect carriage returns in the search box, do our own version of ".. on change .."
    public void afterTextChanged(Editable s)
    {
        String sequence = s.toString();

        // Everything from the first newline to the end is removed, so "abc\ndef" becomes "abc",
        // and then the keyboard is hidden. The replace fires this watcher again, and that second
        // pass finds no newline, so it stops.
        int n = sequence.indexOf("\n");
        if (n > -1) // note: can happen if they paste; so not technically an error!!
        {
            s.replace(n, sequence.length(), "", 0, 0);
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // searchEditText is non-null here, because the watcher is only added when the view was
            // found.
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    @Override
    // note: this modifies the adapters notion of the current search string,
    // and then merely causes the list to be repainted
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        LogHelper.debug(false, this, "onTextChanged", "search=", s);

        // search box
        if (searchEditText == null)
        {
            LogHelper.error(true, this, "onTextChanged", "this should never happen - almost certainly a programming error", "searchEditText=", searchEditText);
            return;
        }

        // current tab
        AbstractTab currentTab = AbstractTab.getCurrentTab();
        if (currentTab == null)
        {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", currentTab);
            return;
        }

        // get the theme, and set search
        ThemeSearch theme = (ThemeSearch) currentTab.getTheme();
        // The cast requires the search tab's theme to be a ThemeSearch. The filter string lives in
        // the theme, and notifyDataSetChanged only redraws the list with it.
        theme.setSearch(s.toString());

        // repaint the list
        topListAdapter.notifyDataSetChanged();
    }



    // independent parts...

    @Override
    public AbstractItemAdapter getItemAdapter()
    {
        return this.locationsListItemAdpater;
    }

    public void onPostItemsUpdated(Intent intent)
    {
        // The adapter is null after onDestroy, so a late post does nothing.
        if (this.topListAdapter != null)
        {
            this.topListAdapter.notifyDataSetChanged();
        }
    }

    public void onPostSearchIndexUpdating(Intent intent)
    {
        if (progressDialog == null)
        {
            return;
        }
        if (intent == null)
        {
            return;
        }
        // Progress text arrives in the IKEY_VALUE_STRING extra. It is ignored when no dialog is
        // showing or the intent is null.
        String value = intent.getStringExtra("IKEY_VALUE_STRING");
        LogHelper.debug(true, this, "onPostSearchIndexUpdating", "value=", value);
        String string = "Updating: " + value;
        progressDialog.setMessage(string);
    }

    public void onPostSearchIndexUpdated(Intent intent)
    {
        LogHelper.debug(true, this, "onPostSearchIndexUpdated");
        // The flag is cleared before the dialog check, so a later onResume will not show the
        // dialog again, even if none was open.
        isSearchIndexUpdating = false;
        if (progressDialog == null)
        {
            return;
        }
        LogHelper.debug(true, this, "onPostSearchIndexUpdated", "dismissing ProgressDialog");
        progressDialog.dismiss();
        progressDialog = null;
    }

    public void uiInfoImageButton_onClick(ImageButton button)
    {
        LogHelper.debug(true, this, "uiInfoImageButton_onClick");

        // compute the tab specification to launch
        AbstractTab abstractTab = AbstractTab.getCurrentTab();
        if (abstractTab == null) return; // should never happen
        String sequence = abstractTab.getTitle();

        sequence = "About "+sequence;

        // This must match the lookup in onCreate that hides the button. If no tab is found, a
        // toast is shown instead of the info screen.
        AbstractTab abstractTab_Info = AbstractTab.createTab(App.instanceApp.getTabByTitleId(sequence, "WelcomeTab"));
        if (abstractTab_Info == null)
        {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
            return;
        }

        // show it!
        abstractTab_Info.startActivity(this);
    }

    @Override
    public void customizeHolder(StandardHolder holder)
    {
        // Rows are left exactly as the adapter builds them.
        return;
    }
}
