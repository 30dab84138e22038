/*
 * Base list adapter that inflates rows from a layout id and binds each AbstractItem through a
 * holder and a Delegate-supplied item adapter. When the list is empty and a no-results message is
 * set, getCount and getView both switch to a single placeholder row showing that message. Each row
 * view keeps its holder as a tag, so recycled views skip findViews. Every bound row is then passed
 * to App.instanceApp for an optional background and further customization.
 */
package com.syvito.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemAdapterNull;
import com.syvito.common.ItemGeneric;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractITAdapter extends BaseAdapter {
    protected StandardGraphics standardGraphics = new StandardGraphics();
    protected int layoutId = 0;
    private Delegate delegate = null;
    protected List<? extends AbstractItem> items = null;
    protected final LayoutInflater inflater;
    private StandardHolder standardHolder = null;
    private StandardGraphics noResultsGraphics = null;
    private String noResultsMessage = "No Results";
    public boolean enabled = true;

    private AbstractITAdapter() {
        this.inflater = null;
    }

    public AbstractITAdapter(int layout_id, Context context, List<? extends AbstractItem> itemList, Delegate d) {
        this.layoutId = layout_id;
        // A null delegate falls back to StandardDelegate, and a null list becomes an empty one, so
        // later size and get calls never meet null items.
        this.delegate = d == null ? new StandardDelegate() : d;
        this.items = itemList;
        if (this.items == null) {
            LogHelper.error(this, "AbstractITAdatper: SANITY FAIL: items is null - applying patch");
            this.items = new ArrayList<>();
        }
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    public int getCount() {
        // The placeholder reports exactly one row even though items is empty; getItem would fail
        // for it.
        if (displayNoResults()) {
            return 1;
        }
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public void setStandardGraphics(StandardGraphics stdGraphics) {
        this.standardGraphics = stdGraphics;
    }

    public void setStandardHolder(StandardHolder holder) {
        this.standardHolder = holder;
    }

    public void setNoResultsMessage(String noResultsMessage2) {
        this.noResultsMessage = noResultsMessage2;
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int pos, View v, ViewGroup parent) {
        StandardHolder holder;
        if (v == null) {
            v = this.inflater.inflate(this.layoutId, (ViewGroup) null);
            if (this.standardHolder == null) {
                this.standardHolder = StandardHolder.instance();
            }
            // Each new row gets its own clone of the shared prototype holder, then the delegate
            // may adjust it before it is stored on the view.
            holder = this.standardHolder.clone();
            holder.findViews(v);
            this.delegate.customizeHolder(holder);
            v.setTag(holder);
        } else {
            holder = (StandardHolder) v.getTag();
        }
        if (displayNoResults()) {
            ItemGeneric ni = new ItemGeneric();
            ni.title = this.noResultsMessage;
            // The placeholder graphics are copied once from standardGraphics with icon and summary
            // hidden; a later setStandardGraphics call does not reach this cached copy.
            if (this.noResultsGraphics == null) {
                this.noResultsGraphics = new StandardGraphics(this.standardGraphics);
                this.noResultsGraphics.iconHidden = true;
                this.noResultsGraphics.summaryHidden = true;
            }
            holder.bind(ni, this.noResultsGraphics);
        } else {
            AbstractItem item = this.items.get(pos);
            // The delegate is asked for an item adapter on every bind; StandardDelegate returns a
            // new ItemAdapterNull each time.
            AbstractItemAdapter ad = this.delegate.getItemAdapter();
            holder.bind(ad.adaptItem(item), this.standardGraphics);
        }
        Drawable d = App.instanceApp.getListBackgroundDrawable();
        if (d != null) {
            v.setBackgroundDrawable(d);
        }
        App.instanceApp.customizeListView(pos, v, parent);
        return v;
    }

    /**
     * One flag enables or disables every row, whatever its position.
     */
    public boolean isEnabled(int i) {
        return this.enabled;
    }

    public boolean displayNoResults() {
        // An empty or null message turns the placeholder off, so an empty list then yields a count
        // of 0.
        return !StringHelper.isEmpty(this.noResultsMessage) && (this.items == null || this.items.size() == 0);
    }

    public interface Delegate {
        void customizeHolder(StandardHolder standardHolder);

        AbstractItemAdapter getItemAdapter();
    }

    /**
     * Default delegate: leaves holders unchanged and adapts items with ItemAdapterNull.
     */
    public class StandardDelegate implements Delegate {
        public StandardDelegate() {
        }

        @Override
        public AbstractItemAdapter getItemAdapter() {
            return new ItemAdapterNull();
        }

        @Override
        public void customizeHolder(StandardHolder holder) {
        }
    }

    public static class ImageUpdateWatcher extends AbstractITAdapter {
    }
}
