/*
 * Shows a text summary of the current tab's location under its title: address with distance,
 * phone, web, menu, booking and PDF addresses. onCreate makes sure a ProviderHelper exists before
 * the superclass onCreate runs, then fetches the current tab, its location and the two text views.
 * Any of these being null ends setup after logging, leaving the layout unfilled. Each section is
 * appended only when its value is non-empty, so an empty location yields empty body text. Tapping
 * the text opens the options menu, and the banner ad follows the activity lifecycle.
 */
package com.syvito.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

public class ActivityLocationAttributes extends AbstractProviderActivity implements View.OnClickListener {

    boolean IS_DEBUG = true;

    private BannerAdHolder bannerAdHolder = new BannerAdHolder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        // The inherited helper is created with argument 3 only when none exists yet, and always
        // before super.onCreate is called.
        if (providerHelper == null) {
            providerHelper = new ProviderHelper(3);
            providerHelper.onCreate();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_attr);

        bannerAdHolder.onCreate(this);

        AbstractTab tab = AbstractTab.getCurrentTab();
        if (tab == null) {
            LogHelper.error(true, this, "onCreate",
                    "this should never happen - almost certainly a programming error",
                    "tab=", tab);
            return;
        }

        Location location = tab.getLocation();
        if (location == null) {
            LogHelper.error(true, this, "onCreate",      "this should never happen - almost certainly a programming error",
            "location=", location);
            return;
        }

        TextView textView = (TextView) findViewById(R.id.attrTextView);
        if (textView == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error",
                    "textview=", textView,
                    "R.id.attrTextView=", R.id.attrTextView);
            return;
        }

        TextView title = (TextView) findViewById(R.id.title);
        if (title == null) {
            LogHelper.error(true, this, "onCreate",      "this should never happen - almost certainly a programming error",
                    "title=", title,
                    "R.id.title=", R.id.title);
            return;
        }

        // Every section ends in "\n\n", so sections are separated by one blank line.
        StringBuffer buf = new StringBuffer();

        // Address lines are joined with newlines; an empty address drops the whole block,
        // including the distance.
        String addr = location.getAddressLong("\n");
        if (StringHelper.isNotEmpty(addr)) {
            // For this destination the title of the first region theme goes between address and
            // distance, e.g. "Address:\nA\nB\nRegion\n2 mi\n\n"; null themes are skipped, and with
            // no region the text matches the default branch.
            if (App.isDestination_nshawaii()) {
                // show the first region theme of the location below the address
                Theme region = null;
                for (Theme theme: location.getThemes()) {
                    if (theme != null && theme.isRegion()) {
                        region = theme;
                        break;
                    }
                }
                if (region != null) {
                    buf.append("Address:\n" + addr + "\n" + region.getTitle() + "\n" + location.getDistanceToUserAsString() + "\n\n");
                } else {
                    buf.append("Address:\n" + addr + "\n" + location.getDistanceToUserAsString() + "\n\n");
                }
            } else {
                buf.append("Address:\n" + addr + "\n" + location.getDistanceToUserAsString() + "\n\n");
            }
        }

        String phone = location.getPhone();
        if (StringHelper.isNotEmpty(phone)) {
            buf.append("Phone:\n" + phone + "\n\n");
        }

        String url = location.getURL();
        if (StringHelper.isNotEmpty(url)) {
            buf.append("Web:\n" + url + "\n\n");
        }

        String menuurl = location.getMenuURL();
        if (StringHelper.isNotEmpty(menuurl)) {
            buf.append("Menu:\n" + menuurl + "\n\n");
        }

        String bookingurl = location.getBookingURL();
        if (StringHelper.isNotEmpty(bookingurl)) {
            buf.append("Booking:\n" + bookingurl + "\n\n");
        }

        String pdfurl = location.getPDFURL();
        if (StringHelper.isNotEmpty(pdfurl)) {
            buf.append("PDF:\n" + pdfurl + "\n\n");
        }

        // setText takes any CharSequence, so the buffer is passed without converting it.
        textView.setText(buf);
        title.setText(location.getTitle());


        App.instanceApp.setupBackgroundView(findViewById(R.id.page_location_detail));

        // Both title and body use the app's title color so they read against the background set
        // above.
        title.setTextColor(App.instanceApp.getTitleColor());
        textView.setTextColor(App.instanceApp.getTitleColor());
        textView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner ad is resumed each time the screen returns to the foreground.
        bannerAdHolder.onResume(this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");

        // Releases the banner ad attached in onCreate.
        bannerAdHolder.onDestroy(this);
        System.gc();
        super.onDestroy();
    }

    public void onClick(View view) {
            LogHelper.debug(true, this, "onClick", "called");
                // A tap anywhere on the attribute text opens the options menu; the tapped section
                // is not examined.
                openOptionsMenu() ;
    }
}
