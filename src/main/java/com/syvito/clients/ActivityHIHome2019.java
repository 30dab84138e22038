/*
 * Builds and runs a home screen of image tiles, each of which opens another tab, a web page or an
 * external viewer when tapped. onCreate binds views and hooks up buttons through UIHelper, then
 * sizes each tile into a two-column grid and loads its localized bitmap. onPostDatabaseReady
 * repeats that tile setup once content is ready. The onPost callbacks refresh the announcement
 * badge, record a pending new-version notice or announcement clear for onResume to act on, and
 * register a push topic when the user's location crosses a fixed radius. Static flags carry the
 * version and location state across instances of the activity within one process.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.MyFirebaseMessagingService;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.LLProvider;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIHome2019 extends AbstractActivityHIDrawerBasic {
    /**
     * Set by onPostVersionAvailable when a newer package version is reported, and reset by
     * checkShowNewVersion on the next resume. Because it is static, it survives across activity
     * instances in the same process.
     */
    static boolean show_new_version = false;
    /**
     * Once set, later version reports are ignored for the rest of the process, so at most one
     * new-version notice is queued.
     */
    static boolean version_once = false;

    public static String TAB_ID = "HIMainTab";

    /// Button designators
    static int NORMAL;
    /**
     * NORMAL keeps Java's default of 0. The three values only select the width and height
     * multipliers in _makeButton.
     */
    static int TALL = 1;
    static int WIDE = 2;

    /// UI controls
    public View uiHomeView;
    public ImageButton uiOpenCloseButton;
    public GridView uiHomeGridView;
    public ImageButton uiAudioToursImageButton;
    public ImageButton uiBusImageButton;
    public ImageButton uiGettingAroundImageButton;
    public ImageButton uiPlayImageButton;
    public ImageButton uiWhatsOnImageButton;
    public ImageButton uiWhereAmIImageButton;
    public ImageButton uiCOVIDImageButton;
    public ImageButton uiPointsOfInterestImageButton;
    public ImageButton uiSocialMediaImageButton;
    public ImageButton uiFoodAndWineImageButton;
    public ImageButton uiWeatherImageButton;
    public ImageButton uiVirtualRealityImageButton;
    public ImageButton uiStayImageButton;
    public ImageView uiNavIcon;
    public TextView uiNavTitle;
    public View uiNavView;
    public View uiTouchView;

    /**
     * Small icons that _makeButton places over the top right corner of their tiles.
     * uiCOVIDOverlayImage also serves as the announcement badge that onPostHIAnnouncements
     * switches.
     */
    public ImageView uiWhereAmIOverlayImage;
    public ImageView uiWhatsOnOverlayImage;
    public ImageView uiCOVIDOverlayImage;

    /**
     * Recursively logs every descendant of a view, tagging each as depth:index with its ID in hex.
     * Anything that is not a ViewGroup ends the recursion. Called with level 0, the second child
     * of the root's first child logs as 1:1.
     */
    protected void _dump (View view, int level) {
        if (!(view instanceof ViewGroup))
            return;
        ViewGroup parent = (ViewGroup) view;
        for (int index = 0; index < parent.getChildCount(); index++) {
            View child = parent.getChildAt(index);
            LogHelper.debug(true, this, String.valueOf(level) + ":" + String.valueOf(index), "child=",
                    child, "ID=", String.format("%x", child.getId()));
            _dump(child, level+1);
        }
    }

    /**
     * Order matters here. The layout is set before super.onCreate so it exists when the superclass
     * runs, and views must be bound before _configureUI reads the ui fields. Saved state is
     * restored only after tiles and drawer are configured, so it is applied on top of the
     * configured UI.
     */
    @Override
    /**
     * Our entry point.
     * @param savedInstanceState the bundle to restore from
     */
    public void onCreate (Bundle savedInstanceState) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        setContentView(R.layout.hi_wrapper_home2019_320);
        super.onCreate(savedInstanceState);
        AbstractTab.commonActivityIntentSetup(this, getIntent());
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        /// initialize our data and models
        _configureData();
        // Any ui field left null by binding is reported by _makeButton and skipped rather than
        // dereferenced.
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();
        UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);

        // Paired with PostHelper.onDestroy in onDestroy.
        PostHelper.onCreate(this);

        HIHelper.setupBackgroundView(this, uiHomeView);
        MyFirebaseMessagingService.promptForNotifications(this);

        /// report view to analytics package
        DAB.analyticsTrackGeneral("Home");
    }

    @Override
    /**
     * Pause our application...
     */
    protected void onPause () {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    @Override
    /**
     * Resume our application...
     * Rechecks for updates, shows pending messages and refreshes the announcement count
     */
    protected void onResume () {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
        AbstractDAB.recheckForUpdates();
        // checkShowNewVersion shows the dialog queued by an earlier onPostVersionAvailable call,
        // since that callback only sets a flag.
        checkShowNewVersion();
        MyFirebaseMessagingService.displayPushMessage(this);
        LLProvider.requestAccessToLocation(this);

        // A set clear_announcements is reset here, so only the next resume clears the unseen
        // count. The clear comes before update so the refreshed count reflects it.
        if (clear_announcements) {
            clear_announcements = false;
            HICountProvider.instance().clearUnseen();
        }
        HICountProvider.instance().update();
    }

    @Override
    protected void onDestroy () {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        // PostHelper.onDestroy runs after super.onDestroy, closing the pairing begun in onCreate.
        PostHelper.onDestroy(this);
    }

    @Override
    /**
     * Save the activity state into savedInstanceState
     * @param savedInstanceState
     */
    protected void onSaveInstanceState (Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        UIBundleHelper.saveActivityStateToBundle(this, savedInstanceState);
    }

    protected void _configureData () {
    }

    /**
     * Hands out the ImageButton objects themselves as grid cells. getView ignores convertView, so
     * no view is recycled, and getItem and getItemId return null and 0 for every position. The
     * list starts empty, so the adapter reports no cells until buttons are added.
     */
    public class GridAdapter extends BaseAdapter {
        public List<ImageButton> buttons = new ArrayList<>();

        @Override
        public int getCount() {
            return(buttons.size());
        }

        @Override
        public Object getItem (int position) {
            return(null);
        }

        @Override
        public long getItemId (int position) {
            return(0);
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            return(buttons.get(position));
        }
    }

    /**
     * Loads a tile's bitmap, resizes the tile into its grid cell and, when one is given, positions
     * its overlay icon. A null button is logged and skipped. The button's layout params are cast
     * to AbsoluteLayout params and changed in place, so the tile must sit in an AbsoluteLayout.
     */
    private void _makeButton (ImageButton button, String name, int size, ImageView overlay) {
        if (button == null) {
            LogHelper.error(true, this, "_makeButton", "button not found???", "name=", name);
            return;
        }

        String language = DAB.localeLanguage();
        Bitmap drawable = null;
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Screens with at least 320 horizontal dpi get the 3x art; all others get 2x.
        String scale = (metrics.xdpi >= 320) ? "3x" : "2x";
        LogHelper.debug(false, this, "xdpi=", metrics.xdpi, "size=" + scale);

        AbstractDAB d = DAB.instance;
        drawable = (Bitmap) d.loadImage("media", name + "." + language + "@" + scale + ".jpg");
        if (drawable == null)
            drawable = (Bitmap) d.loadImage("media", name + "." + language + "@" + scale + ".png");
        if (drawable == null) {
            LogHelper.error(true, this, "_makeButton", "image not found???", "name=", name);
        } else {
            button.setImageBitmap(drawable);
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // tiles are laid out in a two-column grid sized from the screen width
        Point size_wh = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size_wh);
        // Each cell is half the screen width wide and 155/207 of that tall. On a 1080 pixel wide
        // screen the width is 540, and the height is 1080*155 = 167400, then /207 = 808, then /2 =
        // 404 in integer steps.
        int width = size_wh.x / 2;
        int height = size_wh.x * 155 / 207 / 2;
        AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) button.getLayoutParams();
        // The layout's x and y only flag column and row: zero stays 0 and any other value becomes
        // 1. The values written back are 0 or one cell size, so running this again, as
        // onPostDatabaseReady does, gives the same placement.
        int xcolumn = (layout.x == 0) ? 0 : 1;
        int yrow = (layout.y == 0) ? 0 : 1;
        // WIDE doubles the width and TALL doubles the height. With the numbers above, a TALL tile
        // is 540 by 808 and a WIDE one is 1080 by 404.
        int mult_h = 1, mult_rows = 1;
        if (size == WIDE) mult_h = 2;
        if (size == TALL) mult_rows = 2;
        layout.width = mult_h * width;
        layout.height = mult_rows * height;
        layout.x = xcolumn * width;
        layout.y = yrow * height;
        button.setLayoutParams(layout);

        if (overlay != null) {
            // place the overlay icon in the top right corner of the tile
            int owidth = layout.height / 10;

            // The overlay is a square whose side is one tenth of the tile height, set half its
            // side in from the tile's top and right edges. For a NORMAL tile in column 1, row 1 on
            // a 1080 pixel screen: side 40, margin 20, x = 1080 - 60 = 1020, y = 404 + 20 = 424.
            AbsoluteLayout.LayoutParams player = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
            int centeringMargin = owidth / 2;
            player.x = (xcolumn + 1) * width - (owidth + centeringMargin);
            player.y = (yrow) * height + centeringMargin;
            player.width = owidth;
            player.height = owidth;
            LogHelper.debug(false, this, "LAYOUT", "name=", name,
                    "size=", size_wh.x, "x=", player.x, "y=", player.y,
                    "width=", player.width, "height=", player.height);
            overlay.setLayoutParams(player);
        }
    }

    /**
     * Lay out the home screen tiles
     */
    protected void _configureUI () {
        // Each call resizes one tile in place. The order of calls does not affect placement, since
        // each tile's column and row come from its own layout position.
        _makeButton(uiFoodAndWineImageButton, "home2019-food-and-wine", TALL, null);
        _makeButton(uiPlayImageButton, "home2019-play", NORMAL, null);
        _makeButton(uiWhatsOnImageButton, "home2019-whats-on", NORMAL, uiWhatsOnOverlayImage);
        _makeButton(uiWhereAmIImageButton, "home2021-where-am-i", NORMAL, uiWhereAmIOverlayImage);
        _makeButton(uiCOVIDImageButton, "home2022-announcements", NORMAL, uiCOVIDOverlayImage);
        _makeButton(uiBusImageButton, "home2019-bus", NORMAL, null);
        _makeButton(uiStayImageButton, "home2019-stay", TALL, null);
        _makeButton(uiPointsOfInterestImageButton, "home2019-points-of-interest", NORMAL, null);
        _makeButton(uiSocialMediaImageButton, "home2019-social-media", WIDE, null);
        _makeButton(uiGettingAroundImageButton, "home2019-getting-around", TALL, null);
        _makeButton(uiWeatherImageButton, "home2019-weather", NORMAL, null);
        _makeButton(uiAudioToursImageButton, "home2019-walking-trails", NORMAL, null);
        _makeButton(uiVirtualRealityImageButton, "home2019-360-experience", WIDE, null);
    }

    /**
     * Builds an options tab description and starts it, or shows a short notice when createTab
     * returns null.
     */
    public void uiOpenCloseButton_onClickOLD (ImageButton button) {
        ItemJSON tabData = new ItemJSON();
        tabData.setString("id", "HIMainOptionsTab");
        tabData.setString("title", Translations.translate("Options",
                "lHIOpenClose"));
        AbstractTab source = AbstractTab.createTab(tabData.getD());
        if (source == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        } else {
            source.startActivity(this);
        }
    }

    /**
     * Runs after the content is ready. It refreshes the drawer if its adapter exists and reapplies
     * tile setup so tile images are loaded again. It then starts the download provider and
     * refreshes the announcement count before showing any pending push message.
     */
    @Override
    /**
     * Called when all of our simpler underlying controllers have completed
     * their disk management activities, and the app is ready to run....
     * @param intent the intent being handled (not used)
     */
    public void onPostDatabaseReady (Intent intent) {
        super.onPostDatabaseReady(intent);
        if (drawerListViewAdapter != null)
            drawerListViewAdapter.notifyDataSetChanged();
        _configureUI();
        HIDownloadProvider.instance().start();
        HICountProvider.instance().update();
        MyFirebaseMessagingService.displayPushMessage(this);
    }

    @Override
    /**
     * Called every time that the local content has been modified
     * @param intent the dispatch intent for this notification
     */
    public void onPostDatabaseUpdated (Intent intent) {
        // Content changes only refresh the announcement count; the tiles are not rebuilt.
        HICountProvider.instance().update();
    }

    /**
     * Switches the badge to the red icon when the count is above zero and back to the plain icon
     * at zero. Nothing happens if the overlay was not bound.
     */
    public void onPostHIAnnouncements (Intent intent) {
         LogHelper.debug(true, this, "onPostHIAnnouncements", "called");
        if (uiCOVIDOverlayImage != null) {
            if (HICountProvider.instance().count() > 0)
                uiCOVIDOverlayImage.setImageResource(R.drawable.tile_icon_announcements_red);
            else
                uiCOVIDOverlayImage.setImageResource(R.drawable.tile_icon_announcements);
        }
    }

    /**
     * Set by onPostHIClearAnnouncements and consumed by the next onResume, so the clear is
     * deferred rather than done when the notification arrives.
     */
    boolean clear_announcements = false;
    public void onPostHIClearAnnouncements (Intent intent) {
        LogHelper.debug(true, this, "onPostHIClearAnnouncements", "called");
        clear_announcements = true;
    }

    /**
     * Respond to notifications of "push" messages from the network
     * @param intent the dispatch intent for this notification
     */
    public void onPostPushMessage (Intent intent) {
        MyFirebaseMessagingService.displayPushMessage(this, intent);
    }

    /**
     * Builds a tab description from id, title and theme and starts it. The translated title is
     * shown, while the untranslated type is stored as the theme. The two tour types also set
     * audio_tours to 1. If createTab returns null, a short notice is shown instead.
     */
    private void goListings (String title, String type, String id) {
        ItemJSON bus = new ItemJSON();
        bus.setString("id", id);
        bus.setString("title", title);
        bus.setString("theme", type);
        if (StringHelper.isSame(type, "Audio Tours")) {
            bus.setInt("audio_tours", 1);
        }
        if (StringHelper.isSame(type, "Self Guided Tours")) {
            bus.setInt("audio_tours", 1);
        }
        AbstractTab source = AbstractTab.createTab(bus.getD());
        if (source == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        } else {
            source.startActivity(this);
        }
    }

    public void uiAudioToursImageButton_onClick (ImageButton button) {
        String language = DAB.localeLanguage();
        // The locale codes jp and zh each pick their own localized page; every other language gets
        // the default page.
        if (StringHelper.isSame(language, "jp"))
            HIHelper.goExternalWeb(this, "https://www.island-resort.example/jp/nature-and-wildlife/Bushwalking");
        else if (StringHelper.isSame(language, "zh"))
            HIHelper.goExternalWeb(this, "https://www.island-resort.example/chs/nature-and-wildlife/Bushwalking");
        else
            HIHelper.goExternalWeb(this, "https://www.island-resort.example/nature-and-wildlife/bushwalking");
    }

    /**
     * Opens the map tab, or shows a notice when no tab can be created.
     */
    public void uiWhereAmIImageButton_onClick (ImageButton button) {
        ItemJSON map = new ItemJSON();
        map.setString("id", "HIMapTab");
        map.setString("title", Translations.translate("Map", "lHIMap"));
        AbstractTab source = AbstractTab.createTab(map.getD());
        if (source == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        } else {
            source.startActivity(this);
        }
    }

    /**
     * Opens the announcements tab with its own header image path, with the same null handling as
     * the other tab tiles.
     */
    public void uiCOVIDImageButton_onClick (ImageButton button) {
        ItemJSON announcements = new ItemJSON();
        announcements.setString("id", "HIAnnouncementsTab");
        announcements.setString("title", Translations.translate("Announcements", "lHIAnnouncements"));
        announcements.setString("imagePath", "l/media/black_section_star.png");
        AbstractTab source = AbstractTab.createTab(announcements.getD());
        if (source == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        } else {
            source.startActivity(this);
        }
    }

    public void uiBusImageButton_onClick (ImageButton button) {
        goListings(Translations.translate("Bus Schedule", "lHIBusSchedule"), "Bus Schedule", "HIBusTab");
    }

    public void uiFoodAndWineImageButton_onClick (ImageButton button) {
        goListings(Translations.translate("Food and Wine", "lHIFoodAndWine"), "Food and Wine", "HIListingsTab");
    }


    public void uiGettingAroundImageButton_onClick (ImageButton button) {
        goListings(Translations.translate("Getting Around", "lHIGettingAround"), "Getting Around", "HIMainTransportationTab");
    }

    public void uiPlayImageButton_onClick (ImageButton button) {
        goListings(Translations.translate("Play", "lHIPlay"), "Play", "HIListingsTab");
    }

    public void uiPointsOfInterestImageButton_onClick (ImageButton button) {
        goListings(Translations.translate("Points of Interest", "lHIPointsOfInterest"), "Points of Interest", "HIListingsTab");
    }

    /**
     * Social media and weather both reuse the web tab and differ only in title and URL.
     */
    public void uiSocialMediaImageButton_onClick (ImageButton button) {
        ItemJSON webview = new ItemJSON();
        webview.setString("id", "HIWebTab");
        webview.setString("title", Translations.translate("Social Media", "lHISocialMedia"));
        webview.setString("url", "http://content2015.example/social_media");
        AbstractTab source = AbstractTab.createTab(webview.getD());
        if (source == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        } else {
            source.startActivity(this);
        }
    }

    public void uiStayImageButton_onClick (ImageButton button) {
        goListings(Translations.translate("Sleep", "lHISleep"), "Sleep", "HIListingsTab");
    }

    public void uiWeatherImageButton_onClick (ImageButton button) {
        ItemJSON webview = new ItemJSON();
        webview.setString("id", "HIWebTab");
        webview.setString("title", Translations.translate("Weather", "lHIWeather"));
        // The current locale language is embedded as a path segment of the weather URL.
        webview.setString("url", "http://content2014.example/" + DAB.localeLanguage() + "/weather/");
        AbstractTab source = AbstractTab.createTab(webview.getD());
        if (source == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        } else {
            source.startActivity(this);
        }
    }

    public void uiWhatsOnImageButton_onClick (ImageButton button) {
        goListings(Translations.translate("What's On", "lHIWhatsOn"), "What's On", "HIWhatsOnTab");
    }

    /**
     * Asks the system to view a YouTube URI. If no installed app handles it, startActivity throws
     * ActivityNotFoundException and a translated alert asks the user to install the app.
     */
    public void uiVirtualRealityImageButton_onClick (ImageButton button) {
        String source = "vnd.youtube:lTA9cLJ0J9U";
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(source));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            String title = Translations.translate("YouTube Required", "lHIYouTubeRequired");
            String message = Translations.translate("The YouTube App must be installed to use this feature. Please install from your App Store.", "lHIYouTubeRequiredPleaseInstall");

            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        // The button only closes the dialog; nothing else runs.
                        @Override
                        public void onClick (DialogInterface dialog, int which) {
                            return;
                        }
                    });
            alert.show();
        }
    }


    /**
     * Estimates the diagonal in inches from pixels and dpi on each axis and treats 6.5 or more as
     * a tablet. For example, 1080 by 1920 pixels at 440 dpi gives about 2.45 by 4.36 inches, a
     * diagonal near 5.0, so the result is false.
     */
    private boolean isTablet () {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels / dm.xdpi;
        float screenHeight = dm.heightPixels / dm.ydpi;
        return (Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) >= 6.5D);
    }

    /**
     * Does nothing unless a newer version was flagged. The flag is cleared before the dialog is
     * built, so each flag shows the dialog at most once.
     */
    private void checkShowNewVersion() {
        if (!show_new_version) return;
        LogHelper.marker(true);
        LogHelper.debug(true, this, "checkShowNewVersion");
        LogHelper.marker(true);
        show_new_version = false;
        String title = Translations.translate("New Version Available", "lHINewVersionTitle");
        String description = Translations.translate("There is a newer version available for download! Please update the app by visiting the App Store.", "lHINewVersionDescription");
        String update = Translations.translate("Update", "lHINewVersionUpdate");
        String cancel = Translations.translate("Cancel", "lHINewVersionCancel");

        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(title);
        alert.setMessage(description);
        alert.setButton(cancel,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                return;
            }
        });

        // The cancel button only closes the dialog, while the update button opens the update page
        // through HIHelper.goExternalWeb.
        alert.setButton2(update,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        HIHelper.goExternalWeb(ActivityHIHome2019.this, "https://play.google.com/store/apps/details?id=YOUR_APP_PACKAGE");
                    }
                });
        alert.show();
    }

    /**
     * Compares the version code carried in the intent with the installed package's code. A missing
     * or non-positive value, whose default is 0, ends the check. version_once is set before the
     * installed code is read, so even a report that fails the later checks uses up the single
     * check for this process. A report of 42 against an installed 41 sets show_new_version; 41
     * against 41 does not.
     */
    public void onPostVersionAvailable (Intent intent) {
        int new_version = intent.getIntExtra("IKEY_VALUE_INTEGER", 0);
        if (new_version <= 0) {
            LogHelper.debug(true, this, "onPostVersionAvailable", "new_version INVALID");
            return;
        }
        if (DAB.instance == null) {
            LogHelper.debug(true, this, "onPostVersionAvailable", "no DAB.instance?");
            return;
        }

        if (version_once) {
            LogHelper.debug(true, this, "onPostVersionAvailable", "version message already shown");
            return;
        }
        version_once = true;

        int old_version = DAB.instance.getPackageVersionCode();
        if (old_version <= 0) {
            LogHelper.debug(true, this, "onPostVersionAvailable", "old_version INVALID");
            return;
        }

        LogHelper.debug(true, this, "onPostVersionAvailable", "called", "new_version=", new_version, "old_version=", old_version);
        if (new_version <= old_version) return;
        LogHelper.marker(true);
        LogHelper.debug(true, this, "onPostVersionAvailable", "NEW VERSION AVAILABLE");
        LogHelper.marker(true);
        show_new_version = true;
    }

    /**
     * Last known inside/outside state, -1 before the first valid location, so the first location
     * always counts as a change and registers a topic. Because it is static, the state is shared
     * across instances.
     */
    static int is_in = -1;

    /**
     * Registers the push topic in or out when the user crosses a fixed radius around a fixed
     * point. It does so only when the side changes, so repeated fixes on the same side send
     * nothing. It returns early until push is ready and a location is known.
     */
    public void onPostLocationUpdated (Intent intent) {
        if (DAB.instance == null) return;
        DAB center = (DAB) DAB.instance;
        if (!center.push_ready) {
            LogHelper.debug(true, this, "onPostLocationUpdated", "push not ready");
            return;
        }
        LL ll = LL.getUserLocation();
        if (ll == null) {
            LogHelper.debug(true, this, "onPostLocationUpdated", "no location");
            return;
        }
        double distance = ll.computeDistance(new LL(-20.35358, 148.950455));
        LogHelper.debug(false, this, "onPostLocationUpdated", "distance=", distance,
                "ll.latitude=", ll.latitude, "ll.longitude=", ll.longitude);
        // Inside means a computed distance under 40000, in whatever unit computeDistance returns.
        // For example, 39999 gives 1 and 40000 gives 0.
        boolean in_destination_bool = (distance < 40000);
        int in_destination = in_destination_bool ? 1 : 0;
        if (in_destination == is_in) {
            LogHelper.debug(false, this, "onPostLocationUpdated", "no change in location");
            return;
        }
        // Updated before the topic call, so the next fix on the same side returns early.
        is_in = in_destination;
        LogHelper.debug(true, this, "onPostLocationUpdated", "location changed", "in_destination=", in_destination);
        center.onToken_TopicRegister(
                intent,
                (in_destination == 1) ? "in" : "out");
    }

    /**
     * Left empty, so requests to recreate this activity have no effect here.
     */
    @Override
    public void recreateThisActivity() {
    }
}
