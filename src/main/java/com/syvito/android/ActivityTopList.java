/*
 * Builds and runs the app's home screen. Tab definitions come from the app's tab JSON, filtered by
 * their "verify" lists, and are either grouped into sub-tab containers or marked with section
 * headers. A repeating one-second Handler loop refreshes the update-status text and runs, one per
 * tick, any list reloads queued through the static doReloadList counter. goToTab launches a tab
 * once the database is ready, polling every 250 ms and showing a progress dialog while it waits.
 * Screen on/off broadcasts adjust a shared counter read by isScreenOn. Splash, logo and brand
 * images and an hourly-throttled upgrade prompt are handled on lifecycle and post events.
 */
package com.syvito.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvito.clients.CCBreakingProvider;
import com.syvito.clients.CCFeedProvider;
import com.syvito.common.AbstractDAB;
import com.syvito.common.DABUpdateDB;
import com.syvito.common.ImageManager;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

import java.util.HashMap;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Delayed work is posted through Handler instances made with the no-argument constructor, so each
 * runs on the looper of the thread that posted it.
 */
public class ActivityTopList extends ActivityTabs
//============================================
{
    public static boolean IS_DEBUG = false;

    /**
     * Left true, so reload tracing is logged even when IS_DEBUG is off.
     */
    private static boolean IS_DEBUG_RELOAD_LIST = true;

    private BannerAdHolder bannerAdHolder = new BannerAdHolder();

    /**
     * True from the end of onResume to the end of onPause; onPostDatabaseUpdated uses it to choose
     * between reloading at once and deferring through pendingDatabaseUpdated.
     */
    private boolean is_active = false;
    /**
     * Read by the one-second status loop, which stops reposting itself once this is true.
     */
    private boolean is_destroyed = false;
    /**
     * Only goToTab consumes this flag; onResume does not.
     */
    boolean pendingDatabaseUpdated = false;


    /**
     * screen_on starts at 1, so one SCREEN_OFF gives 0 (false) and a following SCREEN_ON gives 1
     * again (true).
     */
    public static boolean isScreenOn() { return screen_on > 0; }
    /**
     * Static, so receivers registered by every instance that ran onCreate all move the same
     * counter.
     */
    private static int screen_on = 1;


    /**
     * Each receiver is unregistered in its own try. The field is set before registerReceiver runs,
     * so a receiver whose registration threw is still non-null here; the resulting exception is
     * swallowed and the other two are still released.
     */
    @Override
    public void onDestroy()
    //---------------------
    {
        if (brUserPresent != null)
        {
        	try
        	{
	            DAB.context.unregisterReceiver(brUserPresent);
        	}
        	catch (Exception x)
        	{
        	    // ignore
        	}
        }

        if (brScreenOff != null)
        {
        	try
        	{
                DAB.context.unregisterReceiver(brScreenOff);
        	}
        	catch (Exception x)
        	{
        	    // ignore
        	}
        }

        if (brScreenOn != null)
        {
        	try
        	{
                DAB.context.unregisterReceiver(brScreenOn);
        	}
        	catch (Exception x)
        	{
        	    // ignore
        	}
        }

        // Set before super.onDestroy so the next tick of the status loop sees it and ends the
        // loop.
        is_destroyed = true;

        PostHelper.onDestroy(this);

        bannerAdHolder.onDestroy(this);

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    //----------------------------------------------
    {
        // Static reference to the most recently created instance; nothing in this class clears it.
        topListActivitySingleton = this;

        // Runs before the receivers below, which register through DAB.context, and before the tab
        // and readiness checks that use DAB.instance.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        PostHelper.onCreate(this);

        // Window features must be requested before the layout is installed, which happens in
        // super.onCreate further down.
        try { requestWindowFeature(Window.FEATURE_NO_TITLE); } catch(Exception x)
        { LogHelper.error(true, this,"ActivityTabs","can't do FEATURE_NO_TITLE","x=",x); }

        try
        {
            brUserPresent = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Only logs; this broadcast changes no state.
                    LogHelper.debug(IS_DEBUG,this,"ActivityTopList.BroadcastReceiver","ACTION_USER_PRESENT!");
                }
            };
            DAB.context.registerReceiver(brUserPresent,new IntentFilter(Intent.ACTION_USER_PRESENT), Context.RECEIVER_NOT_EXPORTED);
        }
        catch (Exception x)
        {
            LogHelper.error(true, this, "ActivityTopList: can't registerReceiver for ACTION_USER_PRESENT","x=",x);
        }
        
        try
        {
            brScreenOff = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    LogHelper.debug(IS_DEBUG,this,"ActivityTopList.BroadcastReceiver","ACTION_SCREEN_OFF!");
                    // Pairs with the increment in the SCREEN_ON receiver to keep isScreenOn in
                    // step.
                    screen_on -= 1;
                }
            };
            DAB.context.registerReceiver(brScreenOff,new IntentFilter(Intent.ACTION_SCREEN_OFF), Context.RECEIVER_NOT_EXPORTED);
        }
        catch (Exception x)
        {
            LogHelper.error(true, this, "ActivityTopList: can't registerReceiver for ACTION_SCREEN_OFF","x=",x);
        }
        
        try
        {
            brScreenOn = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    LogHelper.debug(IS_DEBUG,this,"ActivityTopList.BroadcastReceiver","ACTION_SCREEN_ON!");
                    screen_on += 1;
                }
            };
            DAB.context.registerReceiver(brScreenOn,new IntentFilter(Intent.ACTION_SCREEN_ON), Context.RECEIVER_NOT_EXPORTED);
        }
        catch (Exception x)
        {
            LogHelper.error(true, this, "ActivityTopList: can't registerReceiver for ACTION_SCREEN_ON","x=",x);
        }


        // CC builds use their own layout; the choice is kept in the static splash_topr and passed
        // to the superclass, which builds the view from it.
        splash_topr = R.layout.splash_list;
        if (App.instanceApp.isCC())
        { splash_topr = R.layout.cc_activity_top; }

        super.onCreate(savedInstanceState,splash_topr);

        // No line of this class assigns uiSplashImageButton, uiNavLogoImageView, uiBrandImageView
        // or uiNavView; each use below checks for null first.
        UIHelper.bindViews(this);
        UIHelper.hookupImageButtons(this);

        // Only logs the splash button at present.
        configureSplashImage();
        
        bannerAdHolder.onCreate(this);

        //=================
        // set up tabs
        //=================

        boolean useSections = App.instanceApp.getBoolean("droid.ActivityTopList.useSections",false);
        // Sections default to off and the slideshow to on when the app settings give no value.
        boolean useSlideshow = App.instanceApp.getBoolean("droid.ActivityTopList.useSlideshow",true);

        slide_overlay = (ImageView) findViewById(R.id.overlay);
        slide_0 = (ImageView) findViewById(R.id.slide_1);
        slide_1 = (ImageView) findViewById(R.id.slide_2);

        // The two layouts need not contain all three slide views, so each one is null-checked
        // before it is hidden.
        if (useSlideshow)
        { slideshow = new AnimationAlphaTimer(this); }
        else
        {
            slideshow = null;
            if (slide_overlay != null)
                slide_overlay.setVisibility(View.GONE);
            if (slide_0 != null)
                slide_0.setVisibility(View.GONE);
            if (slide_1 != null)
                slide_1.setVisibility(View.GONE);
        }

        try
        {
            // With no tab array the error is logged and the tab list is left as the superclass
            // built it.
            JSONArray app_tabs = App.instanceApp.getAppTabs();
            if (null == app_tabs)
            {
                LogHelper.error(true,this,"onCreate","app_tabs=",app_tabs);
            }
            else
            {
                // Maps a group title to its container, so all tabs sharing a group end up in one
                // TabSubtabs placed where the group's first tab appeared.
                HashMap<String,TabSubtabs> groups = new HashMap<String,TabSubtabs>();

                String lastSection = null;

                for (int i=0; i<app_tabs.length(); i++)
                {
                    JSONObject json_tab = app_tabs.getJSONObject(i);

                    // Tabs without an "enabled" key count as enabled.
                    if (ItemJSON.getBoolean(json_tab,"enabled",true))
                    {
                        // A tab with a "verify" array is kept only if every entry equals
                        // "android"; ["android","ios"] drops it and an empty array keeps it.
                        JSONArray verify1 = ItemJSON.getJSONArray(json_tab,"verify");
                        if (verify1 != null)
                        {
                            boolean ok = true;
                            for (int j=0; j<verify1.length(); j++)
                            {
                                String one_v = ItemJSON.getString(verify1,j,null);
                                if (!StringHelper.isSame(one_v,"android"))
                                    ok = false;
                            }
                            if (!ok)
                                continue;
                        }

                        // A tab with a "verify_false" array is dropped if any entry equals
                        // "android".
                        JSONArray verify2 = ItemJSON.getJSONArray(json_tab,"verify_false");
                        if (verify2 != null)
                        {
                            boolean ok = true;
                            for (int j=0; j<verify2.length(); j++)
                            {
                                String one_v = ItemJSON.getString(verify2,j,null);
                                if (StringHelper.isSame(one_v,"android"))
                                    ok = false;
                            }
                            if (!ok)
                                continue;
                        }


                        // createTab may return null, and such tabs are silently skipped.
                        AbstractTab tab = AbstractTab.createTab(json_tab);
                        if (tab != null)
                        {
                            String s = ItemJSON.getString(json_tab,"group",null);

                            String group = null;

                            // In section mode group stays null, so every tab is added flat and
                            // only gets a header when its group differs from the previous tab's;
                            // groups A,A,B,A put headers on the first, third and fourth tabs.
                            if (useSections)
                            {
                                if (!StringHelper.isSame(s,lastSection))
                                {
                                    tab.setString("_sectionHeader",s);
                                    lastSection = s;
                                }
                            }
                            else
                            {
                                group = s;
                            }


                            if (null == group)
                            {
                                tabs.add(tab);
                            }
                            else
                            {
                                TabSubtabs tabSubtabs = groups.get(group);
                                if (null == tabSubtabs)
                                {
                                    // The container's JSON is synthetic: id "group", the group
                                    // name as title, and the icon of the group's first tab only.
                                    JSONObject group_json = new JSONObject();
                                    group_json.put("id","group");
                                    group_json.put("title",group);

                                    String s_group_icon = ItemJSON.getString(json_tab,"groupIconImage",null);
                                    if (StringHelper.isNotEmpty(s_group_icon))
                                    {
                                        group_json.put("iconImage",s_group_icon);
                                    }

                                    tabSubtabs = new TabSubtabs(group_json);
                                    tabs.add(tabSubtabs);
                                    groups.put(group,tabSubtabs);
                                }

                                // Later tabs of an existing group join it; their own
                                // groupIconImage values are ignored.
                                tabSubtabs.items.add(tab);
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException x)
        {
            LogHelper.error(true,this,"ActivityTopList: BIG ERROR creating tabs","x=",x);
        }

        computeTabsOK();

        // Queues a reload for the status loop, whose reloadList shows the "Loading database"
        // dialog while unpacking continues.
        if (DAB.instance.isUnpacking())
            doReloadList();

        // When the database is already usable, the splash and any dialog are cleared at once
        // instead of waiting for a reload.
        if (DAB.instance.isReady())
        {
    		requestClearSplashImage();
        	clearProgressDialog();
        }

        if (App.instanceApp.isCC())
        {
            updateSplashImage();

            CCBreakingProvider.instance(this);
            CCFeedProvider.instance(this);

            _updateNavLogo();
        }

        _updateBrand();


        // Must run only once per instance: each call starts a self-reposting chain, so a second
        // call would double the tick rate.
        scheduledUpdateUpdateStatus();
    }


    @Override
    public void onPause()
    //-------------------
    {
        LogHelper.debug(IS_DEBUG, this, "onPause", "called");

        // The goToTab retry loop keeps running while paused and can show a fresh dialog through
        // displayProgressDialog.
        clearProgressDialog();

        super.onPause();

        is_active = false;
    }

    @Override
    public void onResume()
    //--------------------
    {
        LogHelper.debug(IS_DEBUG, this, "onResume", "called");

        super.onResume();

        is_active = true;

        // The slideshow loads once, on the first resume or reload that finds it unloaded; isLoaded
        // stops it being relaunched.
        if (slideshow != null)
        {
            if (!slideshow.isLoaded())
            {
                slideshow.loadImages();
                slideshow.launch();
            }
        }

        // The pending target is read and cleared before goToTab runs, so the next resume does not
        // replay it.
        if (AbstractTab.hasNavigateToTab())
        {
            AbstractTab nextTab = AbstractTab.getNavigateToTab();
            Location    nextLocation = AbstractTab.getNavigateToTabLocation();
            AbstractTab.clearNavigateToTab();

            LogHelper.debug(false, this, "onResume", "nextTab=",nextTab, "nextLocation=",nextLocation);

            goToTab(nextTab,nextLocation);
        }

        AbstractDAB.recheckForUpdates();

        bannerAdHolder.onResume(this);

        MyFirebaseMessagingService.displayPushMessage(this);

        // Runs on every resume but returns early unless an hour has passed since the last prompt.
        _checkObsolete();
    }


    public void onPostPushMessage(Intent intent)
    //-----------------------------------------
    {
        MyFirebaseMessagingService.displayPushMessage(this,intent);
    }


    /**
     * Shared by every dialog path; null means none is shown, and clearProgressDialog sets it back
     * to null.
     */
    private ProgressDialog progressDialog = null;


    /**
     * Creation is delayed 100 ms and the field is checked again inside the handler, so two calls
     * in that window still produce a single dialog.
     */
    private void displayProgressDialog()
    //----------------------------------
    {
        if (progressDialog != null)
            return;

        new Handler()
        {
            public void handleMessage(Message msg)
            {
                synchronized(ActivityTopList.this)
                {
                    if (progressDialog == null)
                    {
                        // Indeterminate and not cancelable, so it stays until clearProgressDialog
                        // dismisses it.
                        progressDialog = ProgressDialog.show(ActivityTopList.this,"Loading...","Please wait a few seconds",true,false);
                    }
                }
            }
        }.sendEmptyMessageDelayed(0,100);
    }


    /**
     * When active, the database reloads now and a dialog is shown; when not, the flag defers the
     * reload to the next goToTab.
     */
    public void onPostDatabaseUpdated(Intent intent)
    //----------------------------------------------
    {
        LogHelper.marker(true);
        LogHelper.debug(true,this,"doPostDatabaseUpdated","called");

        pendingDatabaseUpdated = true;

        if (is_active)
        {
            DAB.instance.reloadDatabase();
            pendingDatabaseUpdated = false;

            displayProgressDialog();
        }
    }


    /**
     * The pending navigation target lives in fields so the retry handler re-reads them; a newer
     * goToTab call replaces them and the retry then goes to the newer target.
     */
    private AbstractTab  goToTab = null;
    private Location     goToLocation = null;

    /**
     * Precondition: tab must be non-null whenever the database is not ready, since needsDB is
     * called on it. A tab that needs no database opens at once; otherwise a dialog shows and this
     * method retries every 250 ms until isReady.
     */
    @Override
    protected void goToTab(AbstractTab tab, Location location)
    //--------------------------------------------------------
    {
        this.goToTab = tab;
        this.goToLocation = location;

        if (pendingDatabaseUpdated)
        {
            pendingDatabaseUpdated = false;
            DAB.instance.reloadDatabase();
        }

        if (DAB.instance.isReady())
            finishGoToTab();
        else if (!goToTab.needsDB())
            finishGoToTab();
        else
        {
            displayProgressDialog();

            // retry until the database is ready
            new Handler()
                {
                    public void handleMessage(Message msg)
                    {
                        goToTab(goToTab,goToLocation);
                    }
                }.sendEmptyMessageDelayed(0,250);
        }
    }


    /**
     * Clearing both fields after launching means a later call, such as one from an overlapping
     * retry chain, only tidies the dialog. When a dialog exists, the splash is hidden after 25 ms
     * and the dialog dismissed after 50 ms, in that order.
     */
    protected void finishGoToTab()
    //----------------------------
    {
        if (goToTab != null)
        {
            goToTab.handleGoToTab(goToLocation);

            goToTab.startActivity(this);

            goToTab = null;
            goToLocation = null;
        }

        if (progressDialog != null)
        {
            if (uiSplashImageButton != null)
            {
                new Handler()
                {
                    public void handleMessage(Message msg)
                    {
                        try { clearSplashImage(); }
                        catch(Exception x)
                        { LogHelper.error(true,this,"finishGoToTab","unexpected exception - ignoring but hope Dialog is gone","x=",x); }
                    }
                }.sendEmptyMessageDelayed(0,25);
            }

            new Handler()
            {
                public void handleMessage(Message msg)
                {
                    try { clearProgressDialog(); }
                    catch(Exception x)
                    { LogHelper.error(true,this,"finishGoToTab","unexpected exception - ignoring but hope Dialog is gone","x=",x); }
                }
            }.sendEmptyMessageDelayed(0,50);
        }
    }

    /**
     * Static so callers need no instance; each call adds one to the queue, and the status loop
     * runs at most one reload per second, so three calls spread over three ticks.
     */
    public static void doReloadList()
    //-------------------------------
    {
        LogHelper.debug(IS_DEBUG_RELOAD_LIST,ActivityTopList.class, "reloadList: called");

        shouldReloadList++;
    }

    static int shouldReloadList = 0;

    /**
     * While unpacking, the dialog is shown directly rather than through the delayed
     * displayProgressDialog. It stays until a later call finds the database ready, a navigation
     * finishes, or the activity pauses.
     */
    protected void reloadList()
    //-------------------------
    {
        LogHelper.debug(IS_DEBUG_RELOAD_LIST,this, "doReloadList: called");

        if (DAB.instance.isUnpacking())
        {
            if (progressDialog == null)
            {
                try
                {
                    progressDialog = ProgressDialog.show(this,"Working...","Loading database",true,false);
                }
                catch (Exception x)
                {
                    // ignore
                }
            }
        }

        LogHelper.debug(IS_DEBUG_RELOAD_LIST,this, "doReloadList: checking Ready");


        if (DAB.instance.isReady())
        {
            LogHelper.debug(IS_DEBUG_RELOAD_LIST,this, "doReloadList: calling computeTabsOK");
    
            computeTabsOK();
    
            requestClearSplashImage();
            clearProgressDialog();
    
            // Redraws the list after computeTabsOK has recomputed which tabs are usable.
            topListAdapter.notifyDataSetChanged();
    
            // The banner provider is reset on every ready reload; the holder is refreshed only
            // while this screen is in front.
            BannerAdProvider.instance().reset();
            if (is_active) bannerAdHolder.onResume(this); // a paused home leaves the banner to the screen in front
        }

        // Unpacked is checked separately from ready, so the slideshow can start as soon as images
        // are available.
        if (DAB.instance.isUnpacked())
        {
            if (slideshow != null)
            {
                if (!slideshow.isLoaded())
                {
                    slideshow.loadImages();
                    slideshow.launch();
                }
            }
        }


        _checkObsolete();
    }

    private void scheduledUpdateUpdateStatus()
    //----------------------------------------
    {
        // Reposts itself every 1000 ms until the activity is destroyed. Rescheduling comes
        // before the reload so the one-second pace holds. At most one queued reload runs per tick.
        new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (is_destroyed)
                    return;

                updateUpdateStatus();
                scheduledUpdateUpdateStatus();

                if (shouldReloadList > 0)
                {
                    ActivityTopList.this.reloadList();
                    shouldReloadList--;
                }
            }
        }.sendEmptyMessageDelayed(0,1000);
    }

    /**
     * Runs every second from the status loop; an empty status hides the view and clears its text.
     */
    private void updateUpdateStatus()
    //-------------------------------
    {
        TextView ui = (TextView) findViewById(R.id.updateStatus);
        if (ui == null)
            return;

        String status = DAB.instance.getUpdateStatus();

        if (StringHelper.isEmpty(status))
        {
            ui.setVisibility(View.GONE);
            ui.setText("");
        }
        else
        {
            ui.setVisibility(View.VISIBLE);
            ui.setText(status);
        }

        // This posts a new clear timer on every tick while ready; with an ad URL the first timer
        // hides the splash 10 s after readiness and later ones only hide it again.
        if (DAB.instance.isReady())
        {
    		requestClearSplashImage();
        }
    }


    //================
    // Splash Image
    //================

    protected ImageView slide_overlay;
    protected ImageView slide_0;
    protected ImageView slide_1;


    /**
     * Null when the slideshow is disabled in settings; every use checks for that.
     */
    private AnimationAlphaTimer slideshow;

    /**
     * Static layout id chosen in onCreate: the CC layout or the plain splash list.
     */
    static int splash_topr;


    public ImageButton uiSplashImageButton;
    public ImageView uiNavLogoImageView;
    public View uiNavView;

    private AnimationDrawable animationDrawable;


    /**
     * Only logs the current splash button.
     */
    private void configureSplashImage()
    //---------------------------------
    {
        LogHelper.debug(true,this,"OCT30:configureSplashImage","uiSplashImageButton=",uiSplashImageButton);
    }

    /**
     * Called only for CC builds from onCreate; it leaves the splash unchanged when the view is
     * missing, the ad URL is empty or no bitmap is returned.
     */
    private void updateSplashImage()
    //-----------------------------
    {
        LogHelper.debug(true,this,"OCT30:updateSplashImage","uiSplashImageButton=",uiSplashImageButton);
        
        if (uiSplashImageButton == null)
        {
            return;
        }

        String adURL = App.instanceApp.ccAdURL();
        LogHelper.debug(true,this,"OCT30:updateSplashImage","adURL=",adURL);

        if (StringHelper.isEmpty(adURL))
            return;

        Bitmap bm = ImageManager.getImageBitmapForURL(adURL);
        if (bm != null)
            uiSplashImageButton.setImageBitmap(bm);
    }



    /**
     * Runs the same lookup as updateSplashImage, so an ad image that becomes available after
     * onCreate still reaches the splash button.
     */
    public void onPostImageUpdated(Intent intent)
    //-------------------------------------------
    {
        LogHelper.debug(true,this,"OCT30:onPostImageUpdated");

        if (uiSplashImageButton == null)
            return;

        String adURL = App.instanceApp.ccAdURL();
        if (StringHelper.isEmpty(adURL))
            return;

        Bitmap bm = ImageManager.getImageBitmapForURL(adURL);
        if (bm == null)
        {
            return;
        }

        uiSplashImageButton.setImageBitmap(bm);
    }






    /**
     * The delay is 1 ms with no ad URL and 10 × 1000 = 10 000 ms with one, so an ad splash stays
     * visible ten seconds.
     */
    private void requestClearSplashImage()
    //------------------------------------
    {
        if (uiSplashImageButton == null)
            return;

        long dt = 1;
        if (!StringHelper.isEmpty(App.instanceApp.ccAdURL()))
            dt = 10 * 1000;

        new Handler()
        {
            public void handleMessage(Message msg)
            {
                clearSplashImage();
            }
        }.sendEmptyMessageDelayed(0,dt);
    }


    private void clearSplashImage()
    //-----------------------------
    {
        if (uiSplashImageButton == null)
            return;

        uiSplashImageButton.setVisibility(View.GONE);
    }


    /**
     * A tap hides the splash at once, before any pending timer fires.
     */
    public void uiSplashImageButton_onClick(ImageButton imagebutton)
    //--------------------------------------------------------------
    {
        clearSplashImage();
    }


    //=======
    // misc
    //=======


    private void clearProgressDialog()
    //--------------------------------
    {
        if (progressDialog == null)
            return;

        try
        {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached; both catches only log.
            progressDialog.dismiss();
        }
        catch (java.lang.IllegalArgumentException x)
        {
            LogHelper.error(true,this,"finishGoToTab","unexpected exception - ignoring but hope Dialog is gone","x=",x);
        }
        catch (Exception x)
        {
            LogHelper.error(true,this,"finishGoToTab","unexpected exception - ignoring but hope Dialog is gone","x=",x);
        }

        progressDialog = null;
    }


    @Override
    public void onDataChanged()
    //-------------------------
    {
        LogHelper.marker(true);
        LogHelper.debug(true,ActivityTopList.class, "onDataChanged");

        // Only queues a reload; the status loop performs it on its next tick.
        ActivityTopList.doReloadList();
    }


    private static ActivityTopList topListActivitySingleton;


    /**
     * Every tab is painted #000000, then the current one #999999, once now and again on each tab
     * change. The tab widget must have a child at the current tab index.
     */
    public static void configureTabActivity(final TabHost _tabHost)
    //-------------------------------------------------------------
    {
        final int tabColorSelected = Color.parseColor("#999999");
        final int tabColorUnselected = Color.parseColor("#000000");

        for(int i=0;i<_tabHost.getTabWidget().getChildCount();i++)
        {
            _tabHost.getTabWidget().getChildAt(i)
                .setBackgroundColor(tabColorUnselected);
        }
        _tabHost.getTabWidget().getChildAt(
            _tabHost.getCurrentTab()).setBackgroundColor(tabColorSelected);
        _tabHost.setOnTabChangedListener(
            new TabHost.OnTabChangeListener()
            {
                public void onTabChanged(String tabId)
                {
                    for(int i=0;i<_tabHost.getTabWidget().getChildCount();i++)
                    {
                        _tabHost.getTabWidget().getChildAt(i)
                            .setBackgroundColor(tabColorUnselected);
                    }
                    _tabHost.getTabWidget().getChildAt(
                        _tabHost.getCurrentTab()).setBackgroundColor(
                            tabColorSelected);
                }
            });
    }


    /**
     * Starting at 0 lets the first check pass; the gap is 60 × 60 × 1000 = 3 600 000 ms.
     */
    private long t_lastCheckObsolete = 0;
    private long t_lastCheckObsoleteDelta = 1 * 60 * 60 * 1000;  // 1 hour

    private void _checkObsolete()
    //---------------------------
    {
        // The timestamp is set only when an upgrade is offered, so checks that find no newer
        // version run again on every call.
        if (System.currentTimeMillis() < t_lastCheckObsolete + t_lastCheckObsoleteDelta)
        {
            LogHelper.debug(false,this,"Too Soon To Check");
            return;
        }

        // don't check for updates while a navigation is pending

        if (AbstractTab.hasNavigateToTab())
            return;



        // DAB.instance must be a DAB for this cast to succeed.
        final DABUpdateDB.AndroidMarketVersion androidMarketVersion =
            ((DAB) DAB.instance).getAndroidMarketVersion();

        LogHelper.marker(false);
        LogHelper.debug(false,this,"androidMarketVersion=" + androidMarketVersion);

        if (androidMarketVersion == null)
        {
            LogHelper.debug(false,this,"no androidMarketVersion");
            return;
        }


        int currentVersionCode = DAB.instance.getPackageVersionCode();
        // A negative code means the installed version is unknown, so no comparison is made.
        if (currentVersionCode < 0)
        {
            LogHelper.debug(false,this,"no current PackageVersionCode");
            return;
        }

        // With installed code 41 and market code 42 the prompt shows; with 42 against 42 it
        // returns here.
        if (currentVersionCode >= androidMarketVersion.code)
        {
            LogHelper.debug(false,this,"not out of date","this-version=",Integer.valueOf(currentVersionCode),"market-version=",Integer.valueOf(androidMarketVersion.code));
            return;
        }

        LogHelper.debug(true,this,"UPGRADE UPGRADE UPGRADE!");

        // Stamped before the dialog shows, so resumes within the next hour do not prompt again.
        t_lastCheckObsolete = System.currentTimeMillis();

        //===============================
        // display AlertDialog to upgrade
        //===============================

        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("New Version Available!");
        // The first placeholder is filled with the button label "Upgrade", the second with the
        // market version text.
        alertDialog.setMessage(String.format("Press %1$s to go to the Android Market for version %2$s","Upgrade",androidMarketVersion.version));
        // setButton and setButton2 fill the positive and negative buttons; Cancel has an empty
        // listener because the click alone dismisses the dialog.
        alertDialog.setButton("Upgrade", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Opens the market URL with whatever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidMarketVersion.url));
                startActivity(intent);
            }
        });
        alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        alertDialog.show();
    }


    public void onPostCCFeedUpdated(Intent intent)
    //--------------------------------------------
    {
        LogHelper.marker(true);
        LogHelper.debug(true,this,"onPostCCFeedUpdated","categories=",CCFeedProvider.instance().getCategories());

        // Routes a feed change into the same queued reload as any other data change.
        onDataChanged();
    }

    /**
     * Logos load from the database, so they are refreshed once it reports ready as well as in
     * onCreate.
     */
    public void onPostDatabaseReady(Intent intent)
    //--------------------------------------------
    {
        _updateNavLogo();
        _updateBrand();
    }


    public ImageView uiBrandImageView;

    private void _updateNavLogo()
    //---------------------------
    {
        // Only CC builds have a nav logo; others return silently, while a missing view in CC
        // builds is logged.
        if (!App.instanceApp.isCC())
            return;

        if (uiNavLogoImageView == null)
        {
            LogHelper.error(true,this,"this.uiNavLogoImageView == null");
            return;
        }

        // loadImage returns an Object that is cast to Bitmap; the path is relative to the
        // database's content.
        Bitmap bitmapLogo = (Bitmap) DAB.instance.loadImage("l/media/logo.png");
        if (bitmapLogo == null)
        {
            LogHelper.error(true,this,"l/media/logo not found");
            return;
        }

        uiNavLogoImageView.setImageBitmap(bitmapLogo);
    }


    private void _updateBrand()
    //-------------------------
    {
        if (uiBrandImageView == null)
        {
            LogHelper.error(true,this,"this.uiBrandImageView == null");
            return;
        }

        // No configured brand image leaves the view unchanged without logging, unlike a missing
        // view or an image that cannot be loaded.
        String destinationBrandImage = App.instanceApp.getString("destinationBrandImage",null);

        if (StringHelper.isEmpty(destinationBrandImage))
            return;

        Bitmap bitmapLogo = (Bitmap) DAB.instance.loadImage(destinationBrandImage);
        if (bitmapLogo == null)
        {
            LogHelper.error(true,this,"destinationBrandImage not found",destinationBrandImage);
            return;
        }

        uiBrandImageView.setImageBitmap(bitmapLogo);
    }



    /**
     * Created and registered in onCreate, released in onDestroy.
     */
    private BroadcastReceiver brUserPresent; 
    private BroadcastReceiver brScreenOff; 
    private BroadcastReceiver brScreenOn; 
}
