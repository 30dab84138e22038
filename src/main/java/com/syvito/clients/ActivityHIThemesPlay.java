/*
 * Play variant of the subtheme list. After the base subthemes, it appends one location found by a
 * fixed title, then merges in the play add-ons for the current locale language. Clicks open
 * themes, location listings, or the url of a JSON item.
 */
package com.syvito.clients;

import android.os.Bundle;
import android.widget.ListView;

import com.syvito.android.DAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

public class ActivityHIThemesPlay extends ActivityHIThemes {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogHelper.debug(true, this, "ActivityHIThemesPlay CALLED");
    }

    @Override
    protected void _configureData() {
        super._configureData();
        if (themes == null) return;

        // Golf Club
        Location golfClub = HIHelper.getLocationByTitle("Hamilton Island Golf Club");
        // When no location has this title, it is left out and the list goes on without it.
        if (golfClub != null) themes.add(golfClub);

        // The merge runs after the location is appended, so it works on the list with the
        // subthemes and that location already in it.
        HIHelper.mergeAddons(themes, HIHelper.playAddonsForDate(DAB.localeLanguage()), Translations.translate("Play", "lHIPlay"));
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
            // A missing or empty url makes the click do nothing.
            if (StringHelper.isEmpty(url)) return;
            HIHelper.goExternalWeb(this, url);
        } else {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
        }
    }
}
