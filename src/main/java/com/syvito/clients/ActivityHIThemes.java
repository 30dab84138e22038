/*
 * Shows the subthemes of a theme, which is chosen by a GUID taken from the launching intent;
 * clicking a subtheme opens it. onCreate keeps a fixed order of helper creation, tab check,
 * layout, view binding, data, UI and drawer setup, then state restore. The data fields guid, theme
 * and themes are filled in that order, and isOK and _configureUI check them. In onResume a nonzero
 * audio_tours value on the tab leads to reading the download counts. The two dialog methods use
 * session flags so each message is shown only once. Subclasses override _configureData to add more
 * items to themes, and override the click handler to open them.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.Session;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIThemes extends AbstractActivityHIDrawerBasic {
    public View uiView;
    public ImageView uiNavIcon;
    public TextView uiNavTitle;
    public View uiNavView;
    public ImageButton uiOpenCloseButton;

    public ListView uiListView;

    /**
     * Protected so subclasses can reach the adapter and the tab.
     */
    protected ITTAdapter listViewAdapter;
    protected TabHIListings tab;

    /**
     * The theme GUID read from the IKEY_THEME_GUID intent extra; it is null when the extra is
     * absent.
     */
    public String guid;
    /**
     * Typed as AbstractItem so subclasses can add locations and other item types alongside
     * subthemes.
     */
    List<AbstractItem> themes;
    Theme theme;

    protected Session session;

    @Override
    public void onCreate(Bundle bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(bundle);

        // Created once per instance with a fixed name; the dialog methods keep their shown-once
        // flags in it.
        if (session == null) session = new Session(DAB.context, "ActivityHIThemes");

        AbstractTab.commonActivityIntentSetup(this, this.getIntent());
        try {
            tab = (TabHIListings) AbstractTab.getCurrentTab();
            if (tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
                return;
            }
        } catch (ClassCastException e) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);
            // A tab of the wrong type also ends onCreate before any layout is set.
            return;
        }

        setContentView(R.layout.hi_wrapper_list);

        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        _configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();

        // Restore any retained instance state from the bundle
        UIBundleHelper.restoreActivityStateFromBundle(this, bundle);

        PostHelper.onCreate(this);
    }

    @Override
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();

        // tab stays null when onCreate stopped early, so this guard avoids reading from a missing
        // tab.
        if (tab == null) return;
        // Defaults to 0 when the tab holds no audio_tours value, in which case no download check
        // runs.
        int audio_tours = tab.getInt("audio_tours", 0);

        if (audio_tours != 0) {
            _do_audio_dialogs();
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");

        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        UIBundleHelper.saveActivityStateToBundle(this, bundle);
    }

    @Override
    protected boolean isOK() {
        if (guid == null) {
            LogHelper.error(true, this, "isOK", "guid == null");
			return false;
        }
		if (theme == null) {
			LogHelper.error(true, this, "isOK", "theme == null");
			return false;
		}
        if (themes == null) {
            LogHelper.error(true, this, "isOK", "locations == null");
            return false;
        }
        return true;
    }

    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
        if (_item instanceof Theme) {
            HIHelper.goTheme(this, (Theme) _item);
        } else {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
        }
    }

    /**
     * Reads the available and downloaded counts from the shared provider instance and logs them.
     */
    private void _do_audio_dialogs() {
        HIDownloadProvider downloadProvider = HIDownloadProvider.instance();
        int items_available = downloadProvider.available();
        int items_downloaded = downloadProvider.downloaded();
        LogHelper.debug(true, this, "_do_audio_dialogs", "available=", items_available, "downloaded=", items_downloaded);
    }

    /**
     * Returns at once if the flag is already set. The flag is stored before the dialog is shown,
     * so this message appears at most once for this session store.
     */
    void _do_dialog_downloaded() {
        if (session.getBoolean("audio_downloaded_message", false) == true) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Self Guided Tours Downloaded");
        dialog.setMessage("All the Self Guided Tours have been downloaded and are available even when you do not have a network connection.");
        // The OK handler does nothing extra; the positive button only closes the dialog.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* ignore OK */
            }
        });
        session.set("audio_downloaded_message", true);
        dialog.show();
    }

    /**
     * Uses the same show-once pattern as the downloaded dialog, but with its own session flag, so
     * each message is tracked separately.
     */
    void _do_dialog_downloading() {
        if (session.getBoolean("audio_downloading_message", false) == true) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Downloading Self Guided Tours");
        dialog.setMessage("We are downloading Self Guided Tours so they can be played without a network connection. We only download while connected via WiFi.");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* ignore OK */
            }
        });
        session.set("audio_downloading_message", true);
        dialog.show();
    }

    protected void _configureData() {
        guid = getIntent().getStringExtra("IKEY_THEME_GUID");
        if (guid == null) {
            // A missing GUID is only logged; the lookup below still runs with it.
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "IKEY_THEME_GUID=", guid);
        }

        theme = HIHelper.getThemeByGUID(guid);
        if (theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME");
            // Returning here leaves themes null, which _configureUI, isOK and the subclasses all
            // check for.
            return;
        }
        DAB.analyticsTrackTheme(theme);

		// Subthemes are copied into a new list that subclasses can then append to.
		themes = new ArrayList<AbstractItem>();
		for (Theme subtheme : HIHelper.getSubthemesOfTheme(theme)) {
			themes.add(subtheme);
		}
    }

    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, uiView);

        if (uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
            return;
        }
        // themes is null when the theme lookup in _configureData failed.
        if (themes == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected themes=null");
            return;
        }
        if (theme == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
            return;
        }
        listViewAdapter = new ITTAdapter(R.layout.hi_item, this, themes, null);
        StandardGraphics graphics = new StandardGraphics();
        graphics.setIconHidden(false);
        graphics.setSummaryHidden(true);
        graphics.setDistanceHidden(true);
        graphics.setStyled(false);
        listViewAdapter.setStandardGraphics(graphics);
        listViewAdapter.setStandardHolder(new HIHolder());
		// The no-results text here is a fixed string and is not translated.
		listViewAdapter.setNoResultsMessage("No themes");

        uiListView.setAdapter(listViewAdapter);

        if (uiNavTitle != null) {
            // Sets the raw theme title first; setNavTitle is then applied with the same theme.
            uiNavTitle.setText(theme.getTitle());
        }
        HIHelper.setNavTitle(this, uiNavTitle, theme);

        // The nav icon comes from the theme here, while the special offers screen passes an empty
        // string instead.
        HIHelper.setNavIcon(this, uiNavIcon, theme);
    }
}
