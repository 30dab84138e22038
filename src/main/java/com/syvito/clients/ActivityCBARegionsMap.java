/*
 * Shows a region map as a local HTML page in a WebView and turns link clicks in that page into
 * region navigation. PhotosWebViewClient cuts the region title out of each clicked URL, finds the
 * location with that exact title, and calls goCBARegion. goCBARegion stores the location on the
 * current tab as its location and CBA region, then starts ActivityCBARegion. The WebView itself
 * never follows a link.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ActivityCBARegionsMap extends AbstractProviderActivity {

    /* ================================================================================================================================================================ *
     *  Activity
     * ================================================================================================================================================================ */

    @Override public void onCreate(Bundle savedInstanceState) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        // Created before super.onCreate only when null, like the other provider activities in this
        // package.
        if (providerHelper == null) {
            providerHelper = new ProviderHelper(3);
            providerHelper.onCreate();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_photos);

        // Reuses the location_photos layout only for its webview; R.id.webview is expected to be
        // there.
        webview = (WebView)findViewById(R.id.webview);
        webview.setWebViewClient(new PhotosWebViewClient());
        // JavaScript is turned on for the local page, so scripts in region-map.html can run.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setBackgroundColor(App.instanceApp.getBackgroundColor());

        String url = "file://" + DAB.instance.getPath("media", "region-map.html");
        if (url != null) { LogHelper.debug(true, this, "onCreate", "url=",url); webview.loadUrl(url); }
    }

    /**
     * Takes the same steps as ActivityCBARegions.onItemClick once it has a location: both the
     * tab's location and its CBA region are set before ActivityCBARegion starts, since that
     * activity reads the region on resume.
     */
    void goCBARegion(Location l) {
        if (l == null) {
            LogHelper.error(true, this, "onCBARegion", "this should never happen - almost certainly a programming error","l=",l);
            return;
        }

        AbstractTab tab = AbstractTab.getCurrentTab();
        if (tab == null) {
            LogHelper.error(true, this, "onCBARegion", "this should never happen - almost certainly a programming error","tab=",tab);
            return;
        }

        tab.setLocation(l);
        tab.setCBARegion(l);

        Intent i = new Intent();
        i.putExtra("AbstractTab.title", l.getTitle());
        i.setClass(this, ActivityCBARegion.class);
        startActivity(i);
    }

    private class PhotosWebViewClient extends WebViewClient {
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String region;

            // the region title is the last path segment of the clicked link
            region=url.replaceFirst(".*/([^/?]+).*", "$1");
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run; URLDecoder also turns '+' into a space.
            try { region = URLDecoder.decode(region, "utf-8"); } catch (UnsupportedEncodingException e) { return true; }

            // For example, ".../North%20Coast%20Artisans?x=1" gives the segment
            // "North%20Coast%20Artisans", which decodes to "North Coast Artisans" and then becomes
            // "North Coast". A name without the suffix is left as it is.
            region = region.replaceFirst("(.*) Artisans$", "$1");
            LogHelper.debug(true, this, "shouldOverrideUrlLoading", "url=",url, "region=",region);

            // The first location whose title matches exactly is used; the search stops once it is
            // found.
            for (Location l : LocationManager.instance().getLocations()) {
                if (StringHelper.isSame(l.getTitle(), region)) {
                    goCBARegion(l);
                    return true;
                }
            }

            // Region not found - not really an error, but should not happen
            LogHelper.debug(true, this, "shouldOverrideUrlLoading", "REGION NOT FOUND", "region=",region);
            // Every path returns true, so a clicked link never loads in the WebView, whether or
            // not a region matched.
            return true;
        }
    }

    /* ================================================================================================================================================================ *
     *  DESIGNER CODE
     * ================================================================================================================================================================ */

    private WebView webview;
}
