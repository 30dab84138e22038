package com.syvito.clients;

import android.widget.ListView;

import com.syvito.android.DAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

/**
 * The theme list plus the listings add-ons of the "Points of Interest" theme for the device
 * language.
 */
public class ActivityHIThemesPOI extends ActivityHIThemes {

    @Override
    protected void _configureData() {
        // super creates themes; it is still null when the base found no theme.
        super._configureData();
        if (themes == null) return;

        HIHelper.mergeAddons(themes, HIHelper.listingsAddons(DAB.localeLanguage(), theme.getString("otitle", null)), Translations.translate("Points of Interest", "lHIPointsOfInterest"));
    }

    @Override
    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
        if ((_item instanceof Theme)) {
            HIHelper.goTheme(this, (Theme) _item);
        } else if ((_item instanceof Location)) {
            HIHelper.goListing(this, (Location) _item, false);
        } else if ((_item instanceof ItemJSON)) {
            String url = ((ItemJSON) _item).getString("url", null);
            if (StringHelper.isEmpty(url)) return;
            HIHelper.goExternalWeb(this, url);
        } else {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
        }
    }
}
