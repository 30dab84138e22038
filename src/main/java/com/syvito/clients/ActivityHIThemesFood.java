/*
 * Adds food add-on items for the current locale language to the base subtheme list, under a
 * translated section title. It also extends the click handler: themes open as themes, locations
 * open their listing, and JSON items open their url in an external web page.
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

public class ActivityHIThemesFood extends ActivityHIThemes {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogHelper.debug(true, this, "ActivityHIThemesFood CALLED");
    }

    @Override
    protected void _configureData() {
        super._configureData();
        // themes is null when the base theme lookup failed, so no add-ons are merged.
        if (themes == null) return;

        HIHelper.mergeAddons(themes, HIHelper.foodAddonsForDate(DAB.localeLanguage()), Translations.translate("Food and Wine", "lHIFoodAndWine"));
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
