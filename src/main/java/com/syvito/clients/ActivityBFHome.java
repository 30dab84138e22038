/*
 * Builds a home screen of colored tiles, each with an image, that open other tabs when tapped.
 * onCreate makes sure DAB and DABLL exist, binds and hooks up the views, then calls _configureUI
 * to color the tiles and load their images from the "media" store; onPostDatabaseReady runs
 * _configureUI again. Every tile except Contact goes through goTab, which refuses to navigate
 * until DAB.instance reports ready; the Contact tile builds its tab directly. UIBundleHelper
 * writes view state in onSaveInstanceState and reads it back in onCreate.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityBFHome extends AbstractProviderActivity {

    /* ================================================================================================================================================================ *
     *  attrs
     * ================================================================================================================================================================  */

    public static String TAB_ID = "BFHomeTab";

    /* ================================================================================================================================================================ *
     *  Activity
     * ================================================================================================================================================================ */

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // DAB and DABLL are created first because _configureUI, load_image and goTab all reach
        // DAB.instance or DAB.context.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        setContentView(R.layout.bf_activity_home);
        super.onCreate(savedInstanceState);

        AbstractTab.commonActivityIntentSetup(this, getIntent());

        // Binding has to come before _configureUI, which reads the ui* fields; every use of those
        // fields in this class checks for null first.
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        _configureUI();
        // The search area is a plain view rather than a button, so a touch listener stands in for
        // a click handler and calls uiSearchView_onClick with a null button.
        if (uiSearchView != null) {
            uiSearchView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent m) {
                    // Only ACTION_DOWN opens search, so one press calls goTab once rather than
                    // again on move or up events. Returning true for every event consumes the
                    // whole gesture, so the view's own click handling never sees it.
                    int action = MotionEventCompat.getActionMasked(m);
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            uiSearchView_onClick(null);
                            break;
                    }
                    return true;
                }
            });
        }

        UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
        // Paired with PostHelper.onDestroy at the end of onDestroy.
        PostHelper.onCreate(this);
        DAB.analyticsTrackGeneral("Home");
    }

    /** Called when the Activity is paused. */
    @Override
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    /** Called when the Activity is resumed. */
    @Override
    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
    }

    /** Called when the Activity is destroyed. */
    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        // Runs after super.onDestroy, the reverse of onCreate, where PostHelper.onCreate comes
        // after super.onCreate.
        PostHelper.onDestroy(this);
    }

    /** Called to save the state of the Activity. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after super so that outState holds both the superclass's entries and
        // UIBundleHelper's, and both are read back from the same bundle in onCreate.
        UIBundleHelper.saveActivityStateToBundle(this, outState);
    }

    /* ================================================================================================================================================================ *
     *  UI
     * ================================================================================================================================================================ */

    protected void load_image(ImageView imageView, String name) {
        // Each failure (no view, no name, no image in "media") is logged and returns early,
        // leaving whatever drawable the view already had.
        if (imageView == null) {
            LogHelper.error(true, this, "load_image: no view", "name=", name);
            return;
        }
        if (name == null) {
            LogHelper.error(true, this, "load_image: no name", "name=", name);
            return;
        }
        // loadImage's result is cast to Bitmap; null is treated as the file not being found.
        Bitmap b = (Bitmap)DAB.instance.loadImage("media", name);

        if (b == null) {
            LogHelper.error(true, this, "load_image: file not found", "name=", name);
            return;
        }

        Drawable d = new BitmapDrawable(DAB.context.getResources(), b);
        imageView.setImageDrawable(d);
        // FIT_CENTER scales the whole image to fit inside the view while keeping its aspect ratio.
        imageView.setScaleType(ScaleType.FIT_CENTER);
    }
    /**
     * Safe to call more than once: each run sets the same colors and images again, so a second
     * call from onPostDatabaseReady only changes views whose image failed to load the first time.
     */
    protected void _configureUI() {

        if (uiBannerImageView != null) {
            // Unlike load_image, a missing banner image is skipped without logging, and the scale
            // type is left as it was.
            Bitmap b = (Bitmap)DAB.instance.loadImage("media", "home@2x.png");
            if (b != null) {
                Drawable d = new BitmapDrawable(DAB.context.getResources(), b);
                uiBannerImageView.setImageDrawable(d);
            }
        }

        // Each tile container gets its own opaque color (alpha 255); a container missing from the
        // layout is skipped.
        if (uiActivitiesView != null) uiActivitiesView.setBackgroundColor(Color.argb(255,83,175,221));
        if (uiStayView != null) uiStayView.setBackgroundColor(Color.argb(255,141,196,223));
        if (uiRestaurantsView != null) uiRestaurantsView.setBackgroundColor(Color.argb(255,10,167,248));
        if (uiNearbyView != null) uiNearbyView.setBackgroundColor(Color.argb(255,36,84,142));
        if (uiServicesView != null) uiServicesView.setBackgroundColor(Color.argb(255,16,114,197));
        if (uiEventsView != null) uiEventsView.setBackgroundColor(Color.argb(255,23,92,175));
        if (uiContactView != null) uiContactView.setBackgroundColor(Color.argb(255,49,179,246));
        if (uiMyTripView != null) uiMyTripView.setBackgroundColor(Color.argb(255,29,64,106));

        // The search icon uses an @3x file, while the other tiles use plain names; any missing
        // file is logged by load_image.
        load_image(uiActivitiesImageView, "home_activities.png");
        load_image(uiStayImageView, "home_accommodations.png");
        load_image(uiRestaurantsImageView, "home_restaurants.png");
        load_image(uiNearbyImageView, "home_nearby.png");
        load_image(uiServicesImageView, "home_services.png");
        load_image(uiEventsImageView, "home_events.png");
        load_image(uiContactImageView, "home_contact.png");
        load_image(uiMyTripImageView, "home_trip.png");
        load_image(uiSearchIconImageView, "home_search@3x.png");
    }

    /**
     * Runs _configureUI again so that images which returned null before the database was ready get
     * another attempt.
     */
    public void onPostDatabaseReady(Intent intent) {
        LogHelper.debug(true, this, "onPostDatabaseReady", "called");
        _configureUI();
    }

    /**
     * Shared by every tile except Contact. The id selects the tab type, title is its label, and
     * theme is added only when non-null. For example, Activities passes id "ThemesNamedTab", title
     * "Activities" and theme "What to Do".
     */
    private void goTab(String title, String theme, String id) {
        // Tapping before the database is ready shows a toast and does nothing, so the user has to
        // tap again later.
        if (DAB.instance.isReady() == false) {
            UIHelper.showMinorIssueToast(this, "Loading database … try again in a second");
            return;
        }

        ItemJSON d = new ItemJSON();
        d.setString("id", id);
        d.setString("title", title);
        // My Trip, Nearby and Search pass null, so their item has no "theme" key at all rather
        // than an empty one.
        if (theme != null) d.setString("theme", theme);

        // createTab works from the map held by the ItemJSON; a null result means no tab could be
        // built for these values.
        AbstractTab tab = AbstractTab.createTab(d.getD());

        if (tab == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        }
        else {
            tab.startActivity(this);
        }
    }

    public void uiMyTripImageButton_onClick(ImageButton button) {
        goTab("My Trip", null, "FavoritesLocationTab");
    }

    public void uiNearbyImageButton_onClick(ImageButton button) {
        goTab("What's Nearby", null, "TabNearby");
    }

    /**
     * Activities, Restaurants, Stay and Services all open ThemesNamedTab; only the theme string
     * tells them apart.
     */
    public void uiActivitiesImageButton_onClick(ImageButton button) {
        goTab("Activities", "What to Do", "ThemesNamedTab");
    }

    /**
     * Builds its item directly instead of calling goTab, so there is no database readiness check,
     * and it adds a "phone" key that goTab cannot pass.
     */
    public void uiContactImageButton_onClick(ImageButton button) {
        ItemJSON d = new ItemJSON();
        d.setString("id", "PhoneTab");
        d.setString("title", "Contact");
        d.setString("phone", "1-800-555-0100");

        AbstractTab tab = AbstractTab.createTab(d.getD());

        if (tab == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        }
        else {
            tab.startActivity(this);
        }
    }

    public void uiEventsImageButton_onClick(ImageButton button) {
        goTab("Events", "Events", "EventsTab");
    }

    public void uiRestaurantsImageButton_onClick(ImageButton button) {
        goTab("Restaurants", "Where to Eat", "ThemesNamedTab");
    }

    public void uiStayImageButton_onClick(ImageButton button) {
        goTab("Stay", "Where to Stay", "ThemesNamedTab");
    }

    public void uiServicesImageButton_onClick(ImageButton button) {
        goTab("Services", "Services", "ThemesNamedTab");
    }

    /**
     * Also called from the touch listener with a null button; the argument is not used.
     */
    public void uiSearchView_onClick(ImageButton button) {
        goTab("Search", null, "SearchTab");
    }

    /* ================================================================================================================================================================ *
     *  DESIGNER CODE
     * ================================================================================================================================================================ */

    public View uiActivitiesView;
    public ImageView uiActivitiesImageView;
    public ImageButton uiActivitiesImageButton;
    public TextView uiActivitiesTextView;

    public View uiStayView;
    public ImageView uiStayImageView;
    public ImageButton uiStayImageButton;
    public TextView uiStayTextView;

    public View uiRestaurantsView;
    public ImageView uiRestaurantsImageView;
    public ImageButton uiRestaurantsImageButton;
    public TextView uiRestaurantsTextView;

    public View uiNearbyView;
    public ImageView uiNearbyImageView;
    public ImageButton uiNearbyImageButton;
    public TextView uiNearbyTextView;

    public View uiServicesView;
    public ImageView uiServicesImageView;
    public ImageButton uiServicesImageButton;
    public TextView uiServicesTextView;

    public View uiEventsView;
    public ImageView uiEventsImageView;
    public ImageButton uiEventsImageButton;
    public TextView uiEventsTextView;

    public View uiContactView;
    public ImageView uiContactImageView;
    public ImageButton uiContactImageButton;
    public TextView uiContactTextView;

    public View uiMyTripView;
    public ImageView uiMyTripImageView;
    public ImageButton uiMyTripImageButton;
    public TextView uiMyTripTextView;

    public View uiSearchView;
    public ImageView uiSearchIconImageView;

    public ImageView uiBannerImageView;


}
