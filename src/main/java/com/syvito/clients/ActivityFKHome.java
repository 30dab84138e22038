/*
 * Builds the home screen: a grid of image buttons, each opening a named section of the app, plus
 * the shared navigation drawer. onCreate picks a layout by screen size, runs the base class setup,
 * binds and wires the views, loads each button's image, then configures the drawer and restores
 * saved state. Each button handler logs the click and hands a fixed tab title to FKHelper.goToTab.
 * The button images are loaded again when the database reports ready, and pending push messages
 * are shown on resume, on database ready and when a push arrives.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.MyFirebaseMessagingService;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityFKHome extends AbstractActivityFKDrawerBasic {

	public static String TAB_ID = "FKMainTab";

	public View uiHomeView;
	public View uiNavView;
	public TextView uiNavTitle;

	public ImageButton uiStay;
	public ImageButton uiDiveSnorkel;
	public ImageButton uiFish;
	public ImageButton uiEatDrink;
	public ImageButton uiArtsCulture;
	public ImageButton uiTours;

	public ImageButton uiWhichKeyIsForMe;
	public ImageButton uiWebcams;
	public ImageButton ui360Video;
	public ImageButton uiLetsGetSocial;
	public ImageButton uiNews;
	public ImageButton uiEvents;
	public ImageButton uiGreenTravel;
	public ImageButton uiHangLikeALocal;
	public ImageButton uiWeather;
	public ImageButton uiGettingHere;

	public ImageButton uiWhatsNearby;
	public ImageButton uiCoupons;
	public ImageButton uiFavorites;
	public ImageButton uiFeedback;

	public ImageButton uiEcoExperience;
	public ImageButton uiLobsterSeason;

	public AppDrawer appDrawer;

	/*-------------------------------------------------------------------------
	 * lifecycle
	 *-----------------------------------------------------------------------*/

	@Override public void onCreate(Bundle savedInstanceState) {
		// DAB and DABLL are set up first, ahead of the layout and the superclass onCreate, so they
		// exist before any later step in this method.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

        // Only small screens get the 320 layout; every other device, tablet or not, gets the 414
        // layout.
        if (FKHelper.isSmall(this)) {
            setContentView(R.layout.fk_home_wrapper_320);
        } else if (FKHelper.isTablet(this)) {
            setContentView(R.layout.fk_home_wrapper_414);
        } else {
            setContentView(R.layout.fk_home_wrapper_414);
        }

		// super.onCreate runs after setContentView, so the base class starts with this screen's
		// layout already in place.
		super.onCreate(savedInstanceState);
        AbstractTab.commonActivityIntentSetup(this, getIntent());

		// Binding and hookup have to follow setContentView, since the views they work on come from
		// that layout; the uiX_onClick methods below are never called from this class and each
		// pairs by name with one button field.
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// _configureData is empty here, so the real work is _configureUI putting images on the
		// buttons that were just bound.
		_configureData();
		_configureUI();

		// The drawer is configured after the screen's own UI, with its data set up before its UI.
		appDrawer = App.instanceApp.configureDrawer(this);
		appDrawer.configureData();
		appDrawer.configureUI();

		// Saved state is restored only after the UI and drawer are configured, so those setup
		// calls run before anything restored from the bundle.
		UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);

		// Paired with PostHelper.onDestroy in onDestroy.
		PostHelper.onCreate(this);

		DAB.analyticsTrackGeneral("Home");

	}

	@Override protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");

		super.onPause();
	}

	@Override protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");

		super.onResume();

        // Both calls run on every resume, not only at creation, so the update check and any
        // pending push message repeat each time the screen comes back to the foreground.
        AbstractDAB.recheckForUpdates();

        MyFirebaseMessagingService.displayPushMessage(this);
	}

	@Override protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");

		System.gc();

		super.onDestroy();

		// Runs after super.onDestroy, closing what PostHelper.onCreate opened in onCreate.
		PostHelper.onDestroy(this);

	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The superclass writes its state first; this screen's state then goes into the same
		// bundle, which onCreate hands to restoreActivityStateFromBundle.
		UIBundleHelper.saveActivityStateToBundle(this, outState);
	}

	/*-------------------------------------------------------------------------
	 * activity management
	 *-----------------------------------------------------------------------*/

	@Override public void recreateThisActivity() {
        // n/a
	}

	/*-------------------------------------------------------------------------
	 * lifecycle helpers
	 *-----------------------------------------------------------------------*/

	protected void _configureData() {

	}

	/**
	 * Loads 22 buttons, each from a fixed asset name; this runs from onCreate and again from
	 * onPostDatabaseReady, so every load here repeats when the database reports ready.
	 */
	protected void _configureUI() {

        FKHelper.load_image_button(uiStay, "stay.jpg");
        FKHelper.load_image_button(uiDiveSnorkel, "dive-snorkel.jpg");
        FKHelper.load_image_button(uiFish, "fish.jpg");
        FKHelper.load_image_button(uiEatDrink, "eat-drink.jpg");
        FKHelper.load_image_button(uiArtsCulture, "arts-culture.jpg");
        FKHelper.load_image_button(uiTours, "driving-tours.jpg");

        FKHelper.load_image_button(uiWhichKeyIsForMe, "which-key-is-for-me.jpg");
        FKHelper.load_image_button(uiWebcams, "webcams.jpg");
        FKHelper.load_image_button(ui360Video, "360-video.jpg");
        FKHelper.load_image_button(uiLetsGetSocial, "lets-get-social.jpg");
        FKHelper.load_image_button(uiNews, "news.jpg");
        FKHelper.load_image_button(uiEvents, "events.jpg");
        FKHelper.load_image_button(uiGreenTravel, "green-travel.jpg");
        FKHelper.load_image_button(uiHangLikeALocal, "hang-like-a-local.jpg");
        FKHelper.load_image_button(uiWeather, "weather.jpg");
        FKHelper.load_image_button(uiGettingHere, "getting-here.jpg");

        // These four buttons load .png assets while all the others load .jpg, so the extension
        // must match the asset exactly.
        FKHelper.load_image_button(uiWhatsNearby, "whats-nearby.png");
        FKHelper.load_image_button(uiCoupons, "coupons.png");
        FKHelper.load_image_button(uiFavorites, "favorites.png");
        FKHelper.load_image_button(uiFeedback, "feedback.png");

        FKHelper.load_image_button(uiEcoExperience, "eco-experience.jpg");
        FKHelper.load_image_button(uiLobsterSeason, "lobster-season.jpg");

	}

	/*-------------------------------------------------------------------------
	 * callbacks
	 *-----------------------------------------------------------------------*/

	@Override public void onPostDatabaseReady(Intent intent) {

		// After the superclass handling, the button images are loaded again and any pending push
		// message is shown now that the database is ready.
		super.onPostDatabaseReady(intent);

		_configureUI();
		MyFirebaseMessagingService.displayPushMessage(this);
	}

	public void onPostPushMessage(Intent intent) {

		// Unlike onResume and onPostDatabaseReady, this passes the incoming intent along with the
		// push message call.
		MyFirebaseMessagingService.displayPushMessage(this, intent);
	}

	/*-------------------------------------------------------------------------
	 * helpers
	 *-----------------------------------------------------------------------*/

	private void goListings(String title, String theme, String id) {
		// Builds an ItemJSON carrying id, title and theme and passes its getD() to
		// AbstractTab.createTab; a null tab shows a toast, otherwise the tab starts its activity
		// from this one.
		ItemJSON intent = new ItemJSON();

		intent.setString("id", id);
		intent.setString("title", title);
		intent.setString("theme", theme);

		AbstractTab tab = AbstractTab.createTab(intent.getD());
		if (tab == null) {
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		} else {
			tab.startActivity(this);
		}

	}

	/*-------------------------------------------------------------------------
	 * listeners
	 *-----------------------------------------------------------------------*/

	public void uiStay_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiStay_onClick", "called");
        // The title string is passed exactly as written and need not equal the button's field
        // name: uiTours sends "Driving Tours", uiFavorites sends "My Favorites" and uiFeedback
        // sends "Send us feedback".
        FKHelper.goToTab(this, "Stay");
	}
	public void uiDiveSnorkel_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiDiveSnorkel_onClick", "called");
        FKHelper.goToTab(this, "Dive + Snorkel");
	}
	public void uiFish_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiFish_onClick", "called");
        FKHelper.goToTab(this, "Fish");
	}
	public void uiEatDrink_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiEatDrink_onClick", "called");
        FKHelper.goToTab(this, "Eat + Drink");
	}
	public void uiArtsCulture_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiArtsCulture_onClick", "called");
        FKHelper.goToTab(this, "Arts + Culture");
	}
	public void uiTours_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiTours_onClick", "called");
        FKHelper.goToTab(this, "Driving Tours");
	}

	public void uiWhichKeyIsForMe_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiWhichKeyIsForMe_onClick", "called");
        FKHelper.goToTab(this, "Which Key is for me?");
	}
	public void uiWebcams_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiWebcams_onClick", "called");
        FKHelper.goToTab(this, "Webcams");
	}
	public void ui360Video_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "ui360Video_onClick", "called");
        // This title contains a degree sign, so the source file's encoding has to keep that
        // character intact for goToTab to receive the same string.
        FKHelper.goToTab(this, "360° Video");
	}
	public void uiLetsGetSocial_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiLetsGetSocial_onClick", "called");
        FKHelper.goToTab(this, "Let's Get Social");
	}
	public void uiNews_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiNews_onClick", "called");
        FKHelper.goToTab(this, "News");
	}
	public void uiEvents_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiEvents_onClick", "called");
        FKHelper.goToTab(this, "Events");
	}
	public void uiGreenTravel_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiGreenTravel_onClick", "called");
        FKHelper.goToTab(this, "Green Travel");
	}
	public void uiHangLikeALocal_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiHangLikeALocal_onClick", "called");
        FKHelper.goToTab(this, "Hang Like a Local");
	}
	public void uiWeather_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiWeather_onClick", "called");
        FKHelper.goToTab(this, "Weather");
	}
	public void uiGettingHere_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiGettingHere_onClick", "called");
        FKHelper.goToTab(this, "Getting Here");
	}

	public void uiWhatsNearby_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiWhatsNearby_onClick", "called");
        FKHelper.goToTab(this, "What's Nearby");
	}
	public void uiCoupons_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiCoupons_onClick", "called");
        FKHelper.goToTab(this, "Coupons");
	}
	public void uiFavorites_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiFavorites_onClick", "called");
        FKHelper.goToTab(this, "My Favorites");
	}
	public void uiFeedback_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiFeedback_onClick", "called");
        FKHelper.goToTab(this, "Send us feedback");
	}

	public void uiEcoExperience_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiEcoExperience_onClick", "called");
        FKHelper.goToTab(this, "Eco-Experience Trail");
	}
	public void uiLobsterSeason_onClick(ImageButton ui) {
		LogHelper.debug(true, this, "uiLobsterSeason_onClick", "called");
		FKHelper.goToTab(this, "Keys Lobster Season");
	}


}
