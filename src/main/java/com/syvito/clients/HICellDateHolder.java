/*
 * Writes one date into a cell's button as two lines, the weekday followed by the day and month,
 * and marks the button selected when asked. configure must run on the cell view before update,
 * because update writes to the button that configure finds.
 */
package com.syvito.clients;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.helper.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HICellDateHolder {

	Button uiDateButton;

	public void configure(Context c, View v) {
		uiDateButton = (Button)v.findViewById(R.id.uiDateButton);
	}

	public void update(Context c, Date d, boolean selected){
		// A null date leaves the button showing whatever it showed before.
		if (d == null) {
			return;
		}

		Locale	locale = DAB.localeLocale();
		if (DateHelper.isEpoch(d)) {
			uiDateButton.setText("All\nDays");
		} else if (locale == Locale.CHINA) {
			SimpleDateFormat u = new SimpleDateFormat("EEE\nMMM d日", locale);
			uiDateButton.setText(u.format(d));
		} else if (locale == Locale.JAPAN) {
			SimpleDateFormat u = new SimpleDateFormat("EEE\nMMM d", locale);
			uiDateButton.setText(u.format(d));
		} else if (locale == Locale.CANADA_FRENCH) {
			SimpleDateFormat u = new SimpleDateFormat("EEE\nMMM d", locale);
			uiDateButton.setText(u.format(d));
		} else {
			uiDateButton.setText(String.format("%s\n%d %s", DateHelper.formatWeekday3(d, locale), DateHelper.getDayOfMonth(d), DateHelper.formatMonth3(d, locale)));
		}

		uiDateButton.setSelected(selected);

	}
}
