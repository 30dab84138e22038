/*
 * Builds a list screen of feed items for the current tab. It takes the CCFeedProvider items whose
 * category matches the tab's, sorts them, and flags the first item of each day so that row gets a
 * date section header. ITTAdapter draws rows from that list, with this activity as its delegate,
 * and CCFeedItemAdapter supplies per-item strings such as the header text and a login-required
 * flag. Tapping a row stores the item on the tab and opens ActivityCCArticle. Post callbacks
 * redraw the rows when items change and show breaking news.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractITAdapter;
import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.FeedItem;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemGeneric;
import com.syvito.common.PostHelper;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class ActivityCCFeed extends AbstractProviderActivity
    implements AdapterView.OnItemClickListener, AbstractITAdapter.Delegate {

    /**
     * Current tab, cast to TabCCFeed. It supplies the category filter and the nav title, and it
     * receives the tapped item so the article screen can reach it.
     */
    private TabCCFeed       tab;

    public TextView uiNavTitle;
    public View     uiNavView;

    @Override public void
    onCreate(Bundle state) {
        // Both DAB stores are created before anything else, and DAB.instance is used later in this
        // method to load the row arrow image.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(state);
        setContentView(R.layout.cc_activity_list);
        PostHelper.onCreate(this);
        UIHelper.bindViews(this);
        AbstractTab.commonActivityIntentSetup(this, getIntent());
        try {
            // Throws ClassCastException if the current tab is another AbstractTab type. Both that
            // case and a null tab end onCreate after the layout is set but before the items and
            // adapters exist.
            this.tab = (TabCCFeed)AbstractTab.getCurrentTab();
            if (this.tab == null) {
                LogHelper.error(true, 
                                this, "onCreate",
                                "this should never happen - almost certainly a programming error",
                                "tab=", this.tab);
                return ;
            }
        }
        catch (ClassCastException anyE) {
            LogHelper.error(true, 
                            this, "onCreate",
                            "this should never happen - almost certainly a programming error",
                            anyE);
            return ;
        }
        this.items = new ArrayList<CCFeedItem>();
        CCFeedProvider provider = CCFeedProvider.instance();
        Iterator<CCFeedItem> iter;
        CCFeedItem           item;
        // Only items whose category equals the tab's are copied, so row positions index this
        // filtered list and not provider.getItems().
        iter = provider.getItems().iterator();
        while (iter.hasNext()) {
            item = iter.next();
            if (StringHelper.isSame(item.getCategory(), 
                                    this.tab.getCategory())) {
                this.items.add(item);
            }
        }
        // Sorting must come before the date pass below, because each item's new_date flag compares
        // it with the item before it in display order.
        Collections.sort(this.items, 
                         new FeedItem.ItemComparitor());
        // flag the first item of each day so it gets a section header
        iter = this.items.iterator();
        // Starts at null so the first item, with nothing before it, is flagged. For items on days
        // A, A and B the flags come out true, false, true.
        String  last_date = null;
        String  date;
        while (iter.hasNext()) {
            item = iter.next();
            date = DateHelper.isoFormatDate(item.getPublished());
            item.new_date = !StringHelper.isSame(date, 
                                                 last_date);
            last_date = date;
        }
        // The list adapter gets the filtered items and this activity as its
        // AbstractITAdapter.Delegate. The item adapter is handed out through getItemAdapter.
        this.itemAdapter = new CCFeedItemAdapter();
        this.itemListAdapter = new ITTAdapter(R.layout.cc_item, this, this.items, this);
        // Row styling shows the icon and the arrow and hides the summary and the distance.
        StandardGraphics gr = new StandardGraphics();
        gr.setIconHidden(false);
        gr.setSummaryHidden(true);
        gr.setDistanceHidden(true);
        gr.setStyled(true);
        gr.setArrowHidden(false);
        this.itemListAdapter.setStandardGraphics(gr);
        // One holder is given to the list adapter, with the locked image as its arrow bitmap.
        CCHolder    h = new CCHolder();
        h.arrowBitmap = (Bitmap)DAB.instance.loadImage("l/media/locked.png");
        this.itemListAdapter.setStandardHolder(h);
        this.itemList = (ListView)this.findViewById(R.id.list);
        this.itemList.setAdapter(this.itemListAdapter);
        this.itemList.setOnItemClickListener(this);
        App.instanceApp.setupBackgroundView(this.findViewById(R.id.page_theme_list));
        App.instanceApp.setupListView(this.itemList);
        // uiNavTitle can be null, so the tab title is set only when the view is present.
        if (this.uiNavTitle != null) {
            this.uiNavTitle.setText(this.tab.getTitle());
        }
    }

    @Override protected void 
    onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        PostHelper.onDestroy(this);
        // The list and its adapter are cleared, so onPostItemsUpdated, which checks for null,
        // skips the redraw once they are gone.
        this.itemList = null;
        this.itemListAdapter = null;
        System.gc();
        super.onDestroy();
    }

    public void
    onItemClick(AdapterView av,
                View        view,
                int         position,
                long        rowid) {
        // A position at or past the end of items is logged and ignored instead of indexing out of
        // range.
        if (position >= items.size()) {
            LogHelper.error(true, 
                            this, "ActivityCCFeed.Adapter.onItemClick",
                            "position=", position, 
                            "items.size=", items.size());
            return ;
        }
        CCFeedItem    item = null;
        item = items.get(position);
        // The item travels through the tab, not the intent. The intent carries only this screen's
        // title, under the AbstractTab.title key.
        this.tab.setFeedItem(item);
        Intent    i = new Intent();
        i.putExtra("AbstractTab.title", getTitle());
        i.setClass(ActivityCCFeed.this, ActivityCCArticle.class);
        startActivity(i);
    }

    @Override public void
    onResume() {
        super.onResume();
        // When AbstractTab reports a pending tab navigation, this screen finishes on resume
        // instead of staying on top.
        if (AbstractTab.hasNavigateToTab()) {
            finish();
        }
    }

    /**
     * The delegate hook is left empty, so rows keep the shared holder and graphics set in
     * onCreate.
     */
    public void
    customizeHolder(StandardHolder holder) {
    }

//--------------------------------------------------------------------------
    public AbstractItemAdapter
    getItemAdapter() {
        return this.itemAdapter;
    }

    public void
    onPostItemsUpdated(Intent intentPostItemsUpdated) {
        // This only redraws the existing rows. The items list is not rebuilt, so items the
        // provider gains after onCreate do not appear here.
        if (this.itemListAdapter != null) {
            this.itemListAdapter.notifyDataSetChanged();
        }
    }

    public void 
    onPostCCBreakingUpdated(Intent intentPostBreakingUpdated) {
        CCBreakingProvider.instance().showBreakingNews(this);
    }

//--------------------------------------------------------------------------
    protected static class
    CCFeedItemAdapter
        implements AbstractItemAdapter {
        /**
         * Wraps each item in an ItemGeneric whose getString answers two extra keys for a
         * CCFeedItem. Every other key, and every item that is not a CCFeedItem, is answered by
         * ItemGeneric.
         */
        public AbstractItem
        adaptItem(final AbstractItem baseItem) {
            ItemGeneric    adaptedItem = new ItemGeneric(baseItem) {
                    public String
                    getString(String key, String defaultValue) {
                        if (!(baseItem instanceof CCFeedItem)) {
                            return super.getString(key, defaultValue);
                        }
                        String            result = defaultValue;
                        CCFeedItem    item = (CCFeedItem)baseItem;
                        // The header text is the published date in DateHelper's Australian format.
                        // It is null, meaning no header, when the item is not the first of its day
                        // or has no published date.
                        if (StringHelper.isSame(key, "_sectionHeader")) {
                            if (item.new_date == false) {
                                result = null;
                            }
                            else {
                                Date    date = item.getPublished();
                                if (date == null) {
                                    result = null;
                                }
                                else {
                                    result = DateHelper.formatDateAustralia(date);
                                }
                            }
                        }
                        else if (StringHelper.isSame(key, "isLoginRequired")) {
                            // Gives "1" when login is needed and the empty string otherwise; the
                            // default value is never used for this key.
                            result = (item.isLoginRequired() == true) ? "1" : "";
                        }
                        else {
                            result = super.getString(key, defaultValue);
                        }
                        return result;
                    }
                };
            return adaptedItem;
        }
    }

//--------------------------------------------------------------------------
    private ArrayList<CCFeedItem> items;
    /**
     * Returned by getItemAdapter. CCFeedItemAdapter has no fields, so this one instance serves
     * every row.
     */
    private AbstractItemAdapter   itemAdapter;
    private ITTAdapter      itemListAdapter;
    private ListView        itemList;
}
