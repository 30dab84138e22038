package com.syvito.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvito.clients.HICellDateHolder;
import com.syvito.helper.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the horizontal date slider. The first cell is the epoch date, drawn as "All Days",
 * followed by the dates given to setItems. The cell matching selectedDate is drawn selected. A tap
 * only tells the listener, which then calls setSelectedDate.
 */
public class RVAdapter extends RecyclerView.Adapter<RVAdapter.CellHolder> {

	public interface RVDateChangeListener {
		public void onRVDateChange(Date date);
	}

	/**
	 * Today until setSelectedDate is called, or until setItems is given dates that do not include
	 * it.
	 */
	public Date selectedDate = DateHelper.today();

	RVDateChangeListener listener;
	List<Date> items = new ArrayList<Date>();

	public RVAdapter(RVDateChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * A selected date that is not among the new cells moves to the first cell ("All Days").
	 */
	public void setItems(List<Date> dates) {
		items = new ArrayList<Date>();
		items.add(DateHelper.parseIsoDate("1970-01-01")); // local midnight, so isEpoch holds in any time zone
		items.addAll(dates);
		boolean found = false;
		for (Date d : items) {
			if (DateHelper.isSameDate(selectedDate, d)) { found = true; break; }
		}
		if (!found) selectedDate = items.get(0);
		notifyDataSetChanged();
	}

	public void setSelectedDate(Date date) {
		selectedDate = date;
		notifyDataSetChanged();
	}

	@Override
	public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hi_slider_cell, parent, false);
		return new CellHolder(view);
	}

	@Override
	public void onBindViewHolder(CellHolder holder, int position) {
		final Date d = items.get(position);
		holder.cell.update(holder.itemView.getContext(), d, DateHelper.isSameDate(selectedDate, d));
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRVDateChange(d);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Wraps the list version's HICellDateHolder, which draws the cell.
	 */
	static class CellHolder extends RecyclerView.ViewHolder {
		HICellDateHolder cell = new HICellDateHolder();
		View button;

		CellHolder(View view) {
			super(view);
			cell.configure(view.getContext(), view);
			button = view.findViewById(R.id.uiDateButton);
		}
	}
}
