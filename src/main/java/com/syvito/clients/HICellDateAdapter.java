/*
 * Supplies one date cell per entry in a list of dates to an AdapterView, highlighting each cell
 * whose date matches the public selectedDate field. Each cell's views are held in an
 * HICellDateHolder stored as the view's tag, so recycled views skip the lookup.
 */
package com.syvito.clients;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvito.android.R;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HICellDateAdapter extends BaseAdapter {
	List<Date>	items;
	Context context;
	LayoutInflater inflater;

	public HICellDateAdapter(Context c, List<Date> d) {
		// A null list is treated as empty, so getCount returns 0 instead of failing.
		items = d;
		if (items == null) {
			items = Collections.emptyList();
		}
		context = c;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Read on every getView call, so a change shows up once the cells are redrawn.
	 */
	public Date selectedDate;

	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HICellDateHolder h;
		// A new view gets a holder that is configured once and stored as its tag; a recycled view
		// reuses the holder from its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.hi_slider_cell, null);
			h = new HICellDateHolder();
			h.configure(context, view);
			view.setTag(h);
		} else {
			h = (HICellDateHolder)view.getTag();
		}
		if (position < items.size()) {
			Date d = items.get(position);
			LogHelper.debug(false, this, "DATE=", d, "SELCTED=", selectedDate, "SAME=", DateHelper.isSameDate(selectedDate, d));
			h.update(context, d, DateHelper.isSameDate(selectedDate, d));
		}
		return view;
	}
}
