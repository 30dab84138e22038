/*
 * Shows the What's On listings for the current tab: a horizontal strip of upcoming event dates, a
 * list of schedule items for the selected date or for all dates, and a picker of subthemes. Each
 * resume runs a data chain in order: resolve the What's On theme, sort its subthemes and store a
 * default on the tab, collect the LocationDB entries of that subtheme, gather the slider dates,
 * and rebuild the items list. Choosing a date or a subtheme, or a database-update post, reruns
 * part of this chain and then notifies the adapters. The items and dates lists are cleared and
 * refilled rather than replaced, so the references handed to the adapters remain the lists being
 * rebuilt.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.RVAdapter;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ActivityHIWhatsOn extends AbstractActivityHIDrawerBasic implements RVAdapter.RVDateChangeListener {

    /** time slippage (margin) passed to the event schedule lookups */
    static int SLIPPAGE = 15;

    /**
     * Title used both to look up the theme and as the general analytics name.
     */
    public static final String THEME_NAME = "What's On";

    // UI
    public View uiView;
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;
    public ListView uiListView; // list of listings (actually a mix of schedule/promotion items)


    public View uiSelectThemeLayout, uiBlurArea;
    public ListView uiSelectThemeView; // list of subthemes
    public TextView uiUpdateStatus;

    /**
     * Horizontal date slider; if the layout has no such view, rvAdapter stays null and the item
     * list falls back to the _updateItemsOnDate(null) path.
     */
    RecyclerView rvView;


    Theme whatsOnTheme;
    List<LocationDB> locations;
    List<Theme> subthemes;

    /**
     * Distinct event start dates not earlier than today, sorted ascending, fed to the slider
     * adapter.
     */
    List<Date> dates;
    /**
     * Besides HIScheduleItem entries this can hold plain ItemJSON entries: special events and the
     * category chooser stub.
     */
    List<AbstractItem> items; // list of item or ItemSchedules

    RVAdapter rvAdapter;
    private ITTAdapter listViewAdapter; // of items
    private ITTAdapter selectThemeViewAdapter; // of subthems

    private TabHIWhatsOn tab;
    public String guid;

    /**
     * Slider date saved when a listing is opened and reapplied by _updateSliderDates on return;
     * cleared on back navigation.
     */
    Date resumeSelectedDate;

    @Override
    public void onCreate(Bundle bundle)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(bundle);
        AbstractTab.commonActivityIntentSetup(this, getIntent());
        // The current tab must be a TabHIWhatsOn; on a wrong type or null, setup stops before any
        // content view is set, and onResume repeats the lookup.
        try { tab = (TabHIWhatsOn) AbstractTab.getCurrentTab(); } catch(ClassCastException e) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e); return; }
        if (tab == null) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab); return; }
        setContentView(R.layout.hi_wrapper_whatson);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        _configureDrawerData();
        _configureDrawerUI();
        // Saved state is restored only after the views are bound and hooked up, so it has views to
        // apply to.
        UIBundleHelper.restoreActivityStateFromBundle(this, bundle);
        PostHelper.onCreate(this);
    }
    /**
     * Builds the date slider with a horizontal LinearLayoutManager and a new RVAdapter constructed
     * with this activity, which implements RVDateChangeListener. Because this runs on every
     * resume, each resume replaces rvAdapter and its selected date; resumeSelectedDate is what
     * carries a chosen date across.
     */
    private void _configureRecyclerView() {
        rvView = (RecyclerView)findViewById(R.id.uiSliderHorizontalListView);
        if (rvView == null) return;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvView.setLayoutManager(linearLayoutManager);

// Creating a layout Manager
        RecyclerView.LayoutManager horzLayoutManager =
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
// Setting the layout Manager
        rvView.setLayoutManager(horzLayoutManager);
        rvAdapter = new RVAdapter(this);
        rvView.setAdapter(rvAdapter);
    }
    /**
     * Called with the date picked in the slider: stores it in the adapter, rebuilds items for it
     * and refreshes the list. An epoch date takes the all-dates path in _updateItems; any other
     * date keeps only that day.
     */
    public void onRVDateChange(Date _newDate)
    {
        if(rvAdapter == null){
            return;
        }
        rvAdapter.setSelectedDate(_newDate);
        _updateItems();
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }
    /**
     * Reruns the whole data and UI chain on every resume. The order matters: the theme comes
     * before its subthemes, _configureData comes before _configureUI (which needs locations and
     * items to be non-null), and _updateSliderDates runs a second time after
     * _configureRecyclerView. That second call is what finally gives the new slider its dates and
     * saved date.
     */
    @Override
    protected void onResume()
    {
        LogHelper.debug(true, this, "onResume", "called");
        // tab is still null here if the lookup in onCreate failed.
        if (tab == null)
        {
            try { tab = (TabHIWhatsOn) AbstractTab.getCurrentTab(); } catch(ClassCastException e) { LogHelper.error(true, this, "onResume", "this should never happen - almost certainly a programming error", e); return; }
            if (tab == null) { LogHelper.error(true, this, "onResume", "this should never happen - almost certainly a programming error", "tab=", tab); return; }
        }
        _updateWhatsOnTheme();
        _updateDataSubthemes();
        _configureData();
        _configureUI();
        _configureSelectTheme();
        _configureRecyclerView();
        _updateUpdateStatus();
        // rvAdapter now exists, so this pass pushes the dates, reapplies resumeSelectedDate and
        // rebuilds items for that date.
        _updateSliderDates();
        if(rvAdapter != null){
            rvAdapter.notifyDataSetChanged();
        }
        if(listViewAdapter != null) {
            listViewAdapter.notifyDataSetChanged();
        }
        // The nav title set by _configureUI is kept hidden on this screen.
        UIHelper.makeVisible(uiNavTitle, false);
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc(); // request garbage collection before tearing down
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        UIBundleHelper.saveActivityStateToBundle(this, savedInstanceState);
    }

    @Override
    public void onBackPressed() // back nav
    {
        // Forget the saved slider date so that a later fresh entry starts from the adapter's own
        // default selection.
        resumeSelectedDate = null;
        super.onBackPressed();
    }

    /**
     * Three outcomes. The HIWhatsOnSelect stub opens the subtheme picker. A plain ItemJSON with a
     * non-empty url opens that page. Anything else opens its listing.
     */
    public void uiListView_onItemClick(ListView _listView, Object _item)
    {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
        if (! (_item instanceof AbstractItem)) {LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass()); return; }
        AbstractItem item = (AbstractItem)_item;
        if ((item instanceof ItemJSON) && StringHelper.isSame(((ItemJSON)item).getString("id", null), "HIWhatsOnSelect"))
        {
            UIHelper.makeVisible(uiSelectThemeLayout, true);
            // RenderEffect exists only from Android 12 (API S), so older devices show the picker
            // without the blur; uiSelectThemeView_onItemClick removes the effect under the same
            // check.
            if (uiBlurArea != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                RenderEffect blur = RenderEffect.createBlurEffect(10f, 10f, Shader.TileMode.MIRROR);
                uiBlurArea.setRenderEffect(blur);
            }
            return;
        }
        // Saved before leaving because _configureRecyclerView builds a fresh adapter on resume,
        // which would otherwise lose the selected date.
        resumeSelectedDate = rvAdapter.selectedDate;
        // a special event with its own page opens it, as the listings open theirs
        if ((item instanceof ItemJSON) && !(item instanceof HIScheduleItem) && StringHelper.isNotEmpty(item.getString("url", null))) { HIHelper.goExternalWeb(this, item.getString("url", null)); return; }
        HIHelper.goListing(this, item, true);
    }

    public void onPostStatusUpdated(Intent _intent) { _updateUpdateStatus(); }
    /**
     * A database update rebuilds the data and refreshes the existing list adapter without
     * rerunning _configureUI or recreating any adapter.
     */
    public void onPostDatabaseUpdated(Intent _intent) { LogHelper.debug(true, this, "AUG22.1: onPostDatabaseUpdated: called"); _updateUpdateStatus(); _configureData(); _updateSliderDates(); if (listViewAdapter != null) listViewAdapter.notifyDataSetChanged(); }

    /**
     * Shows the DAB update status text, or hides the view when the status is empty. Does nothing
     * before the view is bound or the DAB instance exists.
     */
    public void _updateUpdateStatus()
    {
        if (uiUpdateStatus == null) return;
        if (AbstractDAB.instance == null) return;
        String status = AbstractDAB.instance.getUpdateStatus();
        if (StringHelper.isEmpty(status)) { UIHelper.makeVisible(uiUpdateStatus, false); }
        else { uiUpdateStatus.setText(status); UIHelper.makeVisible(uiUpdateStatus, true); }
    }
    /**
     * Runs the data chain in dependency order: theme, subthemes (which may set the tab's current
     * theme), locations of that subtheme, slider dates, then items. It runs on every resume,
     * subtheme change and database update. Each run records a general analytics event, plus a
     * theme event when the theme resolved.
     */
    protected void _configureData()
    {
        _updateWhatsOnTheme();
        _updateDataSubthemes();
        _updateLocations();
        _updateSliderDates(); // resets items, doesnt reconfigure ui
        _updateItems(); // indopendent of ui
        DAB.analyticsTrackGeneral(THEME_NAME);
        if(whatsOnTheme != null) {
            DAB.analyticsTrackTheme(whatsOnTheme);
        }
    }

    protected void _updateWhatsOnTheme()
    {
        // When this stays null, _updateDataSubthemes returns early and the locations and items
        // from the previous run are kept.
        whatsOnTheme = HIHelper.getThemeByTitle(THEME_NAME);
        if (whatsOnTheme == null) { LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", THEME_NAME); return; }
    }

    /**
     * Sorts with WhatsOnThemeOrderComparator so that "All (What's On)" comes first. If the tab's
     * current theme is null or not among these subthemes, the entry whose otitle is "All (What's
     * On)" is chosen, or else the first sorted entry. Example: with subthemes Music and Sports, no
     * All entry and no current theme, whichever ranks first by depth, sort and title becomes the
     * tab's theme.
     */
    protected void _updateDataSubthemes()
    {
        if (whatsOnTheme == null) return;
        subthemes = HIHelper.getSubthemesOfTheme(whatsOnTheme);
        Collections.sort(subthemes, new WhatsOnThemeOrderComparator());
        if (subthemes == null || subthemes.isEmpty()) { LogHelper.error(true, this, "_get_locations", "UNEXPECTED MISSING SUBTHEMES=", whatsOnTheme); return; }

        // set default theme if not set
        Theme subtheme = tab.getCurrentTheme();
        if (subtheme == null || !subthemes.contains(subtheme))
        {
            subtheme = null;
            for (Theme t : subthemes) {if (StringHelper.isSame(t.getString("otitle", null), "All (What's On)")) { subtheme = t; break; }}
            if (subtheme == null) subtheme = subthemes.get(0);
            tab.setCurrentTheme(subtheme);
        }

    }

    /**
     * Replaces locations with a new list holding only the LocationDB entries for the current
     * subtheme, because schedules are read from LocationDB only. An empty result gives an empty
     * slider; the per-date path then shows only special events and the chooser stub.
     */
    protected void _updateLocations()
    {
        Theme subtheme = tab.getCurrentTheme();
        if (subtheme == null) return;
        this.locations = new ArrayList<LocationDB>();
        List<Location> tmp = HIHelper.getLocationsForTheme(subtheme);
        for(Location l : tmp) {
            if((l instanceof LocationDB) == false){
               continue;
            }
            this.locations.add((LocationDB)l);
        }
    }
    /**
     * Collects distinct event_start strings across all locations, skipping any that compare below
     * today's ISO date string. The check is a plain string comparison, so a start on today's date
     * is kept and earlier ones are dropped. Strings that fail to parse are also dropped, and the
     * rest are sorted as Dates.
     */
    protected void _updateSliderDates() {
        if(locations == null){
            //possible that we havent initialized the locations yet for some reason
            return;
        }
        String currentDateString = DateHelper.isoFormatDate(null);
        HashSet<String> finalItems = new HashSet<String>();
        for(LocationDB locationDB: locations) {
            for (JSONObject eventObj : HIScheduleItem.getEventSchedule(locationDB, true, SLIPPAGE)) {
                String eventStartTimeString = ItemJSON.getString(eventObj, "event_start", null);
                // dont add if before current date!
                if (currentDateString.compareTo(eventStartTimeString) > 0) {
                    continue;
                }
                finalItems.add(eventStartTimeString);
            }
        }
        // Reused in place rather than replaced, keeping the list passed to rvAdapter.setItems the
        // same object.
        if(dates == null){
            dates = new ArrayList<Date>();
        }
        else{
            dates.clear();
        }
        for(String dateString : finalItems){
            Date d = DateHelper.parseIsoDate(dateString);
            if(d != null){
                dates.add(d);
            }
        }
        Collections.sort(dates);

        // The saved date is applied after setItems, so it is selected among the newly loaded
        // dates.
        if(rvAdapter != null){
            rvAdapter.setItems(this.dates);
            if(this.resumeSelectedDate != null) {
                rvAdapter.setSelectedDate(resumeSelectedDate);
            }
        }
        _updateItems(); // depends on selected date
    }

    /** (RE)CALCULATE the item list based on the location list and the selected date
     * NOTE divided into _updateItems vs _configureUI to allow updating data when not visible
     */
    protected void _updateItems() {
        // Does nothing until locations is set, leaving items as before. Without a slider adapter
        // it takes the null-date path; an epoch selected date lists every date with headers; any
        // other date lists only that day.
        if(this.locations == null){
            //possible that we havent initialized the locations yet for some reason
            return;
        }
        if(this.items == null){
            this.items = new ArrayList<AbstractItem>();
        }
        else{ this.items.clear(); }

        if(rvAdapter == null){
            //possible that we havent initialized the rvAdapter yet for some reason, in this case, we just grab all the items from today
            this._updateItemsOnDate(null);
        }
        else if(DateHelper.isEpoch(rvAdapter.selectedDate)){
            this._updateItemsAllDates();
        }
        else{
            this._updateItemsOnDate(rvAdapter.selectedDate);
        }
    }
    /**
     * Works in two passes. First it gathers the distinct event_start strings and sorts them; ISO
     * strings sort chronologically. Then, for each date string, it builds HIScheduleItems from
     * every location's schedule entries whose event_start matches exactly.
     */
    protected void _updateItemsAllDates() {
        //NOTE:We add all the current items by look for all dates on all schedules and then populate the data this way to associate
        //     them together in a unique way. After that, we build up all the schedules
        HashSet<String> finalItems = new HashSet<String>();
        for (LocationDB locationDB : this.locations) {
            for (JSONObject eventObj : HIScheduleItem.getEventSchedule(locationDB, true, SLIPPAGE)) {
                String eventStartTimeString = ItemJSON.getString(eventObj, "event_start", null);
                finalItems.add(eventStartTimeString);
            }
        }

        List<String> orderedItems = new ArrayList<String>( finalItems );
        Collections.sort(orderedItems);

        for(String dateString : orderedItems) {
            Date d = DateHelper.parseIsoDate(dateString);
            List<AbstractItem> listItems = new ArrayList<AbstractItem>();
            for (LocationDB locationDB : this.locations) {
                int timeSlippage = SLIPPAGE;
                // Passes DateHelper.isToday(d) rather than the constant true used when gathering,
                // so only today's group gets that flag.
                for (JSONObject eventObj : HIScheduleItem.getEventSchedule(locationDB, DateHelper.isToday(d), timeSlippage)) {
                    String eventStartTimeString = ItemJSON.getString(eventObj, "event_start", null);
                    if(StringHelper.isSame(dateString, eventStartTimeString) == false){ continue; }

                    JSONObject eventObject = new JSONObject();
                    // Each item combines the location's data with the single schedule entry.
                    eventObject.putAll( locationDB.getD() );
                    eventObject.putAll( eventObj );
                    HIScheduleItem item = new HIScheduleItem(eventObject);
                    listItems.add(item);
                }
            }
            // Filtering can remove every item, so emptiness is checked only after this call; an
            // empty date gets no header and no rows.
            HIScheduleItem.filterAndSortScheduleItems(listItems, null);
            if(listItems.isEmpty()){continue;}
            // The header uses the abbreviated weekday, month and day in the device's default
            // locale and is set on the group's first item only.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d");
            String dateStr = sdf.format(DateHelper.parseIsoDate(dateString));
            ((HIScheduleItem)listItems.get(0)).sectionHeader = dateStr;
            this.items.addAll( listItems );
        }
    }
    /**
     * Builds the list in this order: special events for the date, then the category chooser stub,
     * then that day's schedule items. The first schedule item carries the current subtheme title
     * as its header and an optional tint colour.
     */
    protected void _updateItemsOnDate(Date givenDate) {
        //NOTE: we are populating each loctation multiple times below, but this is ok based on how the planned UIUX is
        //      a future update would combine them together in a unique way if any issues
        String cmpDateString = DateHelper.isoFormatDate(givenDate);
        for(LocationDB location: locations) {
            int timeSlippage = SLIPPAGE;
            for (JSONObject eventObj : HIScheduleItem.getEventSchedule(location, DateHelper.isToday(givenDate), timeSlippage)) {
                String eventStartTimeString = ItemJSON.getString(eventObj, "event_start", null);
                if(StringHelper.isSame(cmpDateString, eventStartTimeString) == false){ continue; }

                JSONObject eventObject = new JSONObject();
                eventObject.putAll( location.getD() );
                eventObject.putAll( eventObj );
                HIScheduleItem item = new HIScheduleItem(eventObject);
                this.items.add(item);
            }
        }

        HIScheduleItem.filterAndSortScheduleItems(this.items, null);

        // The schedule items are set aside in tmp so that special events and the stub can be
        // placed ahead of them.
        final List<AbstractItem> tmp = new ArrayList<AbstractItem>();
        tmp.addAll(this.items);
        this.items.clear(); // HACK: add in predefined picture/html tiles before
        List<AbstractItem> specialItems = HIHelper.specialEventsForDate(givenDate, DAB.localeLanguage());
        if (specialItems != null && !specialItems.isEmpty())
        {
            boolean first = true;
            for (AbstractItem item : specialItems)
            {
                // Every special event is tagged with id "HIWebTab"; only the first one carries the
                // translated section header.
                item.setString("id", "HIWebTab");
                if (first)
                {
                    item.setString("_sectionHeader", Translations.translate("Special Events Schedule", "lHISpecialEventsSchedule"));
                    first = false;
                }
                String pictureFile = item.getString("image_path", null);
                if (pictureFile != null)
                {
                    AbstractDAB.LoadImageParamaters lip = new AbstractDAB.LoadImageParamaters();
                    lip.anySize = true; // DONT care
                    Bitmap image = (Bitmap)DAB.instance.loadImagePath(DAB.instance.getCurrentFile(pictureFile), lip);
                    if (image != null)
                    {
                        if (item instanceof ItemJSON) {((ItemJSON)item).setImageBitmap(image); }
                        // The title is cleared only when the image actually loaded; if loading
                        // fails, the title text stays.
                        item.setString("title", null); // clear title when an image is shown
                    }
                }

                this.items.add(item);
            }
        }
        // add the category chooser entry after the special events
        ItemJSON stub = new ItemJSON();
        // The click handler looks for id "HIWhatsOnSelect" to open the picker. The stub is added
        // even when the day has no schedule items, so the category can always be changed.
        this.items.add(stub);
        stub.setString("id", "HIWhatsOnSelect");
        stub.setString("title", Translations.translate("Select Activity Category", "lHISelectActivityCategory"));
        stub.setString("indicatorPath", "l/media/chevron_down_white.png");
        stub.setString("backgroundColor", "#58595B");
        stub.setString("titleColor", "#FFFFFF");
        if (!tmp.isEmpty())
        {
            // tmp holds only HIScheduleItems, because items was cleared in _updateItems and filled
            // only with them above, so this cast holds.
            HIScheduleItem first = (HIScheduleItem)tmp.get(0);
            first.sectionHeader = tab.getCurrentTheme().getTitle();
            try
            {
                // The tint is looked up in whatson-colors.json by the subtheme's otitle. A
                // JSONException from loading or reading the colour is swallowed, and the item is
                // left untinted.
                JSONObject d = DABIO.loadJSONObjectFromFile(DAB.instance.getPath("data", "whatson-colors.json"));
                if (d != null)
                {
                    String color = d.getString(tab.getCurrentTheme().getString("otitle", null));
                    if (color != null) first.setString("tintColor", color);
                }
            } catch(JSONException e) { /* ignore missing or malformed colour config */ }
            this.items.addAll(tmp);
        }
    }
    /** UPDATE the ui */
    protected void _configureUI()
    {
        // The list adapter is created once over the items list and kept across resumes; later
        // changes reach it through notifyDataSetChanged. The nav title and icon are refreshed on
        // every call. Returns early when the list view, locations, items or tab is missing.
        HIHelper.setupBackgroundView(this, uiView);
        if (uiListView == null) { LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null"); return; }
        if (locations == null) { LogHelper.error(true, this, "_configureUI", "unexpected locations=null"); return; }
        if (items == null) { LogHelper.error(true, this, "_configureUI", "unexpected items=null"); return; }
        if (tab == null) return;
        if(listViewAdapter == null) {
            listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, items, null);
            final StandardGraphics g = new StandardGraphics();
            g.setIconHidden(true);
            g.setSummaryHidden(true);
            g.setDistanceHidden(false);
            g.setStyled(false);
            listViewAdapter.setStandardGraphics(g);
            final HIHolder h = new HIHolder();
            listViewAdapter.setStandardHolder(h);

            listViewAdapter.setNoResultsMessage( Translations.translate("No listings", "lItemsNoListings") );

            uiListView.setAdapter(listViewAdapter);
        }
        HIHelper.setNavTitle(this, uiNavTitle, tab.getCurrentTheme().getTitle());
        HIHelper.setNavIcon(this, uiNavIcon, whatsOnTheme);
    }

    /**
     * Orders subthemes with "All (What's On)" first, then by depth, then by sort value, then by
     * title ignoring case. Example: two themes with equal depth and sort titled "Music" and "art"
     * put "art" first.
     */
    public static class WhatsOnThemeOrderComparator implements Comparator
    {
        /** @override {@link Comparator} */
        public int compare(Object _o1, Object _o2)
        {
            Theme n1 = (Theme)_o1;
            Theme n2 = (Theme)_o2;
            String s1 = n1.getString("otitle", null);
            String s2 = n2.getString("otitle", null);
            if (StringHelper.isSame(s1, "All (What's On)")) return -1;
            if (StringHelper.isSame(s2, "All (What's On)")) return 1;
            int v;
            if ((v = n1.getDepth() - n2.getDepth()) != 0) return v;
            if ((v = n1.getSort() - n2.getSort()) != 0) return v;
            return StringHelper.compareToIgnoreCase(n1.getTitle(), n2.getTitle());
        }
        /** @override {@link Comparator} */
        public boolean equals(Object _o) { return (_o instanceof WhatsOnThemeOrderComparator); }
    }

    /** CALLBACK generated by nav view list items */
    public void uiSelectThemeView_onItemClick(ListView _listView, Object _item)
    {
        // Hides the picker and its blur, stores the chosen subtheme on the tab, then reruns
        // _configureData so that locations, dates and items follow it. The nav title is not
        // refreshed until _configureUI runs on the next resume.
        if (!(_item instanceof Theme)) { LogHelper.error(true, this, "unexpected item type", "_item=", _item); return; }
        if (tab == null) return;
        UIHelper.makeVisible(uiSelectThemeLayout, false);
        if (uiBlurArea != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            uiBlurArea.setRenderEffect(null);
        }
        tab.setCurrentTheme((Theme)_item);

        // NOTE since UI parts configure themselves off of locations, we need to update it here
        _configureData();
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilt on every resume over the sorted subthemes. Icons are shown and distance is hidden,
     * unlike the listings adapter.
     */
    protected void _configureSelectTheme()
    {
        if (uiSelectThemeView == null) { LogHelper.error(true, this, "_configureSelectTheme", "unexpected uiSelectThemeView=null"); return; }
        if (subthemes == null) { LogHelper.error(true, this, "_configureSelectTheme", "unexpected subthemes=null"); return; }
        selectThemeViewAdapter = new ITTAdapter(R.layout.hi_item, this, subthemes, null);
        final StandardGraphics g = new StandardGraphics();
        g.setIconHidden(false);
        g.setSummaryHidden(true);
        g.setDistanceHidden(true);
        g.setStyled(false);
        selectThemeViewAdapter.setStandardGraphics(g);
        final HIHolder h = new HIHolder();
        selectThemeViewAdapter.setStandardHolder(h);
        uiSelectThemeView.setAdapter(selectThemeViewAdapter);
    }

}
